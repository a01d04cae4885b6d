/*
 * Lists the cart of the initial stock overview screen as RecyclerView rows and forwards each row's
 * quantity edits and delete requests to the InitialStockOverviewFragment given to the constructor.
 * Each bind fills name, code and quantity from a ModelCart and picks a type icon from three
 * DatabaseHelper lookups on the product code. Plus, minus and typing all end in
 * updateProductInCart with the quantity as a string, and delete calls deleteProduct with the row
 * index after the user confirms. Every listener keeps the position from the bind that created it
 * and fetches its ModelCart from the list by that index.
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
import com.ralnonix.Fragments.InitialStockOverviewFragment;
import com.ralnonix.Model.ModelCart;
import com.ralnonix.Model.Product;
import com.ralnonix.R;

import java.util.ArrayList;

public class InitialStockAdapter extends RecyclerView.Adapter<InitialStockAdapter.MyViewHolder> {

    Context context;
    /**
     * Rows indexed by adapter position and read directly on every bind and event.
     */
    ArrayList<ModelCart> modelCartProductList;
    InitialStockOverviewFragment initialStockOverviewFragment;
    /**
     * Scratch value shared by the plus and minus listeners of all rows; each click parses it fresh
     * from its field first.
     */
    int qty;
    ModelCart modelCart;
    DatabaseHelper databaseHelper;
    /**
     * Overwritten by each bind; only whether each list is empty is used, to pick the icon.
     */
    ArrayList<Product> subBoxArrayList, singleUnitArrayList, productDataArrayList;
int product_id;
    public InitialStockAdapter(Context context, ArrayList<ModelCart> modelCartProductList, InitialStockOverviewFragment initialStockOverviewFragment) {
        this.context = context;
        this.modelCartProductList = modelCartProductList;
        this.initialStockOverviewFragment = initialStockOverviewFragment;
    }



    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row view to the parent itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_products_list, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder holder, final int position) {

        databaseHelper = new DatabaseHelper(context);

        modelCart = modelCartProductList.get(position);

        holder.txtProductName.setText(modelCart.getProductName());
        holder.txtCodeValue.setText(modelCart.getProductCode());
        // setText here reaches any watcher this holder already carries from an earlier bind, which
        // then sends this quantity to the fragment for that watcher's position.
        holder.etQty.setText(modelCart.getProductQty());

        productDataArrayList = new ArrayList<>();
        subBoxArrayList = new ArrayList<>();
        singleUnitArrayList = new ArrayList<>();

        productDataArrayList = databaseHelper.getProductByEANCode(modelCart.getProductCode());
        subBoxArrayList = databaseHelper.getSubBoxByCode(modelCart.getProductCode());
        singleUnitArrayList = databaseHelper.getSingleUnitByCode(modelCart.getProductCode());

        // The order of checks sets precedence: product, then sub box, then single unit. With no
        // match in any table the icon is left as it was before this bind.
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
        Log.e("TAG", "onBindViewHolder: " + modelCart.getProductId() + modelCart.getProduct_type());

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
                // setText also fires the quantity watchers on this field, so the fragment receives
                // the value through them as well as through the call below.
                holder.etQty.setText("" + qty);
                initialStockOverviewFragment.updateProductInCart(modelCart.getProductId(),modelCart.getProductName(),modelCart.getProductCode(),
                        String.valueOf(qty));
            }
        });

        // A new watcher is added on each bind and this class removes none; each one reports
        // against the position of its own bind.
        holder.etQty.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // matches("") is true only for the empty string, so any other text, e.g. "12", is
                // sent as typed.
                if (!holder.etQty.getText().toString().matches("")) {
                    ModelCart modelCart = modelCartProductList.get(position);
                    initialStockOverviewFragment.updateProductInCart(modelCart.getProductId(),modelCart.getProductName(),modelCart.getProductCode(),
                            holder.etQty.getText().toString());

                }else if (holder.etQty.getText().toString().matches("")){

                    // A cleared field warns the user and records "0", so the row counts as zero
                    // until a number is typed again.
                    Toast.makeText(context, "Please Enter the valid quantity.", Toast.LENGTH_SHORT).show();
                    ModelCart modelCart = modelCartProductList.get(position);
                    initialStockOverviewFragment.updateProductInCart(modelCart.getProductId(),modelCart.getProductName(),modelCart.getProductCode(),
                            "0");
                    Log.e("tag","edtqty13435445");
                }
            }
        });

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
                    initialStockOverviewFragment.updateProductInCart(modelCart.getProductId(),modelCart.getProductName(),modelCart.getProductCode(),
                            String.valueOf(qty));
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
                        // Uses the index captured at bind time, not the holder's current adapter
                        // position.
                        initialStockOverviewFragment.deleteProduct(position);
                    }
                });
                deleteAlert.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Choosing no leaves the cart as it was.
                        dialog.cancel();
                    }
                });
                deleteAlert.show();

            }
        });


    }

    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type, so a holder from the recycled pool is only reused
        // for a row with the same index, and a new holder is created for each index first shown.
        return position;
    }

    @Override
    public int getItemCount() {
        return modelCartProductList.size();
    }

    @Override
    public long getItemId(int position) {
        // Item ids equal positions, so a row's id changes when rows before it are removed.
        return position;
    }


    /**
     * Finds each row view once when the holder is made, so binds only set values and listeners.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView txtProductName, txtCodeValue;
        ImageButton ibPlus, ibMinus, ibDelete;
        EditText etQty;
        ImageView imgPType;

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
