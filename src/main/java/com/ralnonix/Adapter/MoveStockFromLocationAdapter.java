/*
 * Shows the cart of the move-stock-from-location screen as RecyclerView rows and turns each row's
 * edits into calls on the MoveStockFromLocationFragment given to the constructor. Each bind fills
 * name, code and quantity from a ModelCart, then looks the product code up in three DatabaseHelper
 * tables to choose a type icon. The plus and minus buttons and the quantity field all report the
 * new quantity as a string through updateProductInCart. The delete button calls deleteProduct with
 * the row index only after the user confirms. The list is read directly on every bind and event,
 * so a change to it shows only after the adapter is notified.
 */
package com.ralnonix.Adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralnonix.Database.DatabaseHelper;
import com.ralnonix.Fragments.MoveStockFromLocationFragment;
import com.ralnonix.Model.ModelCart;
import com.ralnonix.Model.Product;
import com.ralnonix.R;

import java.util.ArrayList;

public class MoveStockFromLocationAdapter extends RecyclerView.Adapter<MoveStockFromLocationAdapter.MyViewHolder> {
    Context context;
    /**
     * Rows indexed by adapter position; getItemCount returns its size and every listener fetches
     * its ModelCart from here rather than keeping one.
     */
    ArrayList<ModelCart> modelCartProductList;
    /**
     * Overwritten by each bind, so their contents always belong to the row bound last; they only
     * decide the icon and are not read afterwards.
     */
    ArrayList<Product> subBoxArrayList, singleUnitArrayList, productDataArrayList;
    DatabaseHelper databaseHelper;
    /**
     * Row of the most recent bind; the listeners declare their own local ModelCart, so they never
     * read this field.
     */
    ModelCart modelCart;
    /**
     * Scratch value shared by the plus and minus listeners of all rows; each click parses it fresh
     * from its own field before use.
     */
    int qty;
    MoveStockFromLocationFragment moveStockFromLocationFragment;

    public MoveStockFromLocationAdapter(Context context, ArrayList<ModelCart> modelCartProductList, MoveStockFromLocationFragment moveStockFromLocationFragment)
    {
        this.context = context;
        this.modelCartProductList = modelCartProductList;
        this.moveStockFromLocationFragment = moveStockFromLocationFragment;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row view to the parent itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_products_list, parent, false);
        return new MyViewHolder(view);
    }

    /**
     * Fills one row and wires its controls. The click listeners hold this bind's position and fetch
     * the row's ModelCart by that index on each event; the quantity watcher reads the holder's
     * current position.
     */
    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder holder, final int position) {

        // A fresh helper per bind, used only for the three code lookups below.
        databaseHelper = new DatabaseHelper(context);

        modelCart = modelCartProductList.get(position);

        holder.txtProductName.setText(modelCart.getProductName());
        holder.txtCodeValue.setText(modelCart.getProductCode());
        // The watcher of this holder's previous row goes before the text is set, so the quantity
        // is not sent to that row.
        holder.etQty.removeTextChangedListener(holder.qtyWatcher);
        holder.etQty.setText(modelCart.getProductQty());

        productDataArrayList = new ArrayList<>();
        subBoxArrayList = new ArrayList<>();
        singleUnitArrayList = new ArrayList<>();

        // All three lookups use the same product code; only whether each result list is empty
        // matters below.
        productDataArrayList = databaseHelper.getProductByEANCode(modelCart.getProductCode());
        subBoxArrayList = databaseHelper.getSubBoxByCode(modelCart.getProductCode());
        singleUnitArrayList = databaseHelper.getSingleUnitByCode(modelCart.getProductCode());

        // Product wins over sub box, and sub box over single unit, when a code is found in several
        // tables. With no match, the icon is cleared.
        if (productDataArrayList.size() != 0)
        {
            holder.imgPType.setImageResource(R.drawable.black_box);
        }
        else if (subBoxArrayList.size() != 0)
        {
            holder.imgPType.setImageResource(R.drawable.black);
        }
        else if (singleUnitArrayList.size() != 0)
        {
            holder.imgPType.setImageResource(R.drawable.wine_icon_black);
        }
        else
        {
            holder.imgPType.setImageDrawable(null);
        }
        Log.e("TAG", "onBindViewHolder: " + modelCart.getProductQty());

        //Increment Quantity of product when click on plus.
        holder.ibPlus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ModelCart modelCart = modelCartProductList.get(position);
                String qtyText = holder.etQty.getText().toString();
                // An empty field counts as 0, so plus on an empty field gives 1 and on "4" gives
                // 5.
                qty = qtyText.isEmpty() ? 0 : Integer.parseInt(qtyText);
                qty++;
                // setText also fires this holder's quantity watcher, so the fragment gets the new
                // value from that watcher as well as from the direct call below.
                holder.etQty.setText("" + qty);
                // The text is read back after setText, so it equals String.valueOf(qty), e.g. "5".
                moveStockFromLocationFragment.updateProductInCart(modelCart.getProductId(),modelCart.getProductName(),modelCart.getProductCode(),
                        holder.etQty.getText().toString());

            }
        });

        // Kept on the holder so the next bind of the same holder can detach it before setting the
        // new row's text.
        holder.qtyWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // getAdapterPosition returns NO_POSITION (-1) while the holder is not tied to a
                // row; the edit is then dropped instead of indexing the list with -1.
                int row = holder.getAdapterPosition();
                if (row == RecyclerView.NO_POSITION) return;
                // matches("") is true only for the empty string, so any other text, e.g. "12", is
                // sent to the fragment as typed.
                if (!holder.etQty.getText().toString().matches("")) {
                    ModelCart modelCart = modelCartProductList.get(row);
                    moveStockFromLocationFragment.updateProductInCart(modelCart.getProductId(),modelCart.getProductName(),modelCart.getProductCode(),
                            holder.etQty.getText().toString());

                }else if (holder.etQty.getText().toString().matches("")){

                    // A cleared field warns the user and records "0" for the row, so the cart
                    // holds zero until a number is typed again.
                    Toast.makeText(context, "Please Enter the valid quantity.", Toast.LENGTH_SHORT).show();
                    ModelCart modelCart = modelCartProductList.get(row);
                    moveStockFromLocationFragment.updateProductInCart(modelCart.getProductId(),modelCart.getProductName(),modelCart.getProductCode(),
                            "0");
                    Log.e("tag","edtqty13435445");
                }
            }
        };
        holder.etQty.addTextChangedListener(holder.qtyWatcher);

        //Decrement Quantity of product when click on minus.
        holder.ibMinus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ModelCart modelCart = modelCartProductList.get(position);
                String qtyText = holder.etQty.getText().toString();
                qty = qtyText.isEmpty() ? 0 : Integer.parseInt(qtyText);
                // Minus stops at zero: "1" becomes "0", while "0" or an empty field stays
                // unchanged and sends no update.
                if (qty > 0) {
                    qty--;
                    holder.etQty.setText("" + qty);
                    moveStockFromLocationFragment.updateProductInCart(modelCart.getProductId(),modelCart.getProductName(),modelCart.getProductCode(),
                            holder.etQty.getText().toString());
                }
            }
        });

        //Delete product from cart
        holder.ibDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder deleteAlert = new AlertDialog.Builder(context, R.style.yourDialog);
                deleteAlert.setMessage(R.string.delete_product);
                deleteAlert.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Uses the index captured when this row was bound, not the holder's
                        // current adapter position.
                        moveStockFromLocationFragment.deleteProduct(position);
                    }
                });
                deleteAlert.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.cancel();
                    }
                });
                deleteAlert.show();

            }
        });
    }

    @Override
    public int getItemCount() {
        return modelCartProductList.size();
    }

    /**
     * Finds each row view once when the holder is made, so binds only set values and listeners.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView txtProductName, txtCodeValue;
        ImageButton ibPlus, ibMinus, ibDelete;
        EditText etQty;
        ImageView imgPType;
        /**
         * Watcher last attached to etQty by onBindViewHolder; null before the holder's first bind.
         */
        TextWatcher qtyWatcher;

        public MyViewHolder(View view) {
            super(view);

            txtProductName = (TextView) view.findViewById(R.id.txtProductName);
            txtCodeValue = (TextView) view.findViewById(R.id.txtCodeValue);
            ibPlus = (ImageButton) view.findViewById(R.id.ibPlus);
            ibMinus = (ImageButton) view.findViewById(R.id.ibMinus);
            ibDelete = (ImageButton) view.findViewById(R.id.ibDelete);
            etQty = (EditText) view.findViewById(R.id.etQty);
            imgPType = (ImageView) view.findViewById(R.id.imgPType);
        }
    }

    private static class ViewHolder {}
}
