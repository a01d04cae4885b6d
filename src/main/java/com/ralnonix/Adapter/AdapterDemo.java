/*
 * Lists the end-stock rows, one item_end_stock row per ModelEndStock, showing name, barcode, net
 * stock, a type icon found by barcode lookups and an editable end-stock count. Plus, minus and
 * typing each put the new count into the row's model and pass the row's fields to
 * EndStockFragment.updateEndProduct. The delete button asks for confirmation, then hands the row's
 * position to deleteProduct. Every bind sets the count field before it attaches a new watcher, so
 * the bind sends nothing. The watcher also runs for the buttons' own setText calls, and that is
 * how the minus button updates the model.
 */
package com.ralnonix.Adapter;

import android.content.Context;
import android.content.DialogInterface;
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
import com.ralnonix.Fragments.EndStockFragment;
import com.ralnonix.Model.ModelEndStock;
import com.ralnonix.Model.Product;
import com.ralnonix.R;

import java.util.ArrayList;

public class AdapterDemo extends RecyclerView.Adapter<AdapterDemo.MyViewHolder> {

    /**
     * Scratch count shared by every row's handlers. Each click parses it again from the field.
     */
    int qty = 0;
    /**
     * Model of the most recent bind, overwritten on every onBindViewHolder; the handlers fetch
     * their own row from the list instead.
     */
    ModelEndStock endStockItem;
    /**
     * Backing list held by reference. Its size is the item count, and handlers and deletion use
     * the bound position as an index into it.
     */
    ArrayList<ModelEndStock> endStockArrayList;
    Context context;
    /**
     * These three lists are refilled from the database on every bind and only decide the row's
     * icon.
     */
    ArrayList<Product> productDataArrayList;
    ArrayList<Product> subBoxArrayList;
    ArrayList<Product> singleUnitArrayList;
    DatabaseHelper databaseHelper;
    /**
     * Receives count changes through updateEndProduct and removals through deleteProduct.
     */
    EndStockFragment endStockFragment;

    public AdapterDemo(Context context, ArrayList<ModelEndStock> endStockArrayList, EndStockFragment endStockFragment) {
        this.context = context;
        this.endStockArrayList = endStockArrayList;
        this.endStockFragment = endStockFragment;
    }


    @Override
    public AdapterDemo.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_end_stock, parent, false);
        return new AdapterDemo.MyViewHolder(view);
    }


    public class MyViewHolder extends RecyclerView.ViewHolder {

        TextView txtProductName, txtCodeValue, txtNetStockValue;
        ImageButton ibDelete, ibPlus, ibMinus;
        EditText etQty;
        ImageView imgPType;
        /** The watcher added to etQty by the last bind, removed before the next one. */
        TextWatcher watcher;

        public MyViewHolder(View view) {
            super(view);

            txtProductName = view.findViewById(R.id.txtProductName);
            txtCodeValue = view.findViewById(R.id.txtCodeValue);
            txtNetStockValue = view.findViewById(R.id.txtNetStockValue);

            ibPlus = view.findViewById(R.id.ibPlus);
            ibMinus = view.findViewById(R.id.ibMinus);
            ibDelete = view.findViewById(R.id.ibDelete);

            etQty = view.findViewById(R.id.etQty);
            imgPType = view.findViewById(R.id.imgPType);

        }

    }

    @Override
    public void onBindViewHolder(final AdapterDemo.MyViewHolder holder, final int position) {

        // A new helper on every bind, used for the three barcode lookups below.
        databaseHelper = new DatabaseHelper(context);
        endStockItem = endStockArrayList.get(position);

        holder.txtProductName.setText(endStockItem.getProduct_name());
        holder.txtCodeValue.setText(endStockItem.getProduct_barcode());
        // Net stock is shown as the stored string, without formatting.
        holder.txtNetStockValue.setText(endStockItem.getProduct_netStock());
        // The field shows the row's stored end stock. The previous bind's watcher is removed
        // first, so setting the field sends nothing and each row keeps a single watcher.
        if (holder.watcher != null) {
            holder.etQty.removeTextChangedListener(holder.watcher);
        }
        // The stored end-stock string is shown as is; unlike the return screens, there is no
        // default of "0" here.
        holder.etQty.setText(endStockItem.getProduct_endStock());

        Log.e("tag","gyhgugh"+endStockItem.getProduct_barcode());

        // These empty lists are replaced at once by the query results that follow.
        productDataArrayList = new ArrayList<>();
        subBoxArrayList = new ArrayList<>();
        singleUnitArrayList = new ArrayList<>();
        // Three lookups by the same barcode run on every bind, so each row that is bound costs
        // three queries.
        productDataArrayList =  databaseHelper.getProductByEANCode(endStockItem.getProduct_barcode());
        subBoxArrayList = databaseHelper.getSubBoxByCode(endStockItem.getProduct_barcode());
        singleUnitArrayList = databaseHelper.getSingleUnitByCode(endStockItem.getProduct_barcode());

        // icon by product kind: box, sub box or single unit
        if (productDataArrayList.size() != 0) {
            holder.imgPType.setImageResource(R.drawable.black_box);
        } else if (subBoxArrayList.size() != 0) {
            holder.imgPType.setImageResource(R.drawable.black);
        } else {
            // The first match decides the icon: a barcode found both as a product and as a sub box
            // gets the box icon. A barcode found in none of the lists leaves the icon as the
            // layout or an earlier bind of this holder set it.
            if (singleUnitArrayList.size() != 0) {
                holder.imgPType.setImageResource(R.drawable.wine_icon_black);
            }
        }

        holder.ibPlus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the position captured at bind time.
                final ModelEndStock modelEndStock = endStockArrayList.get(position);

                // An empty field is set to "0" first. The watcher is attached by then, so this
                // already stores and sends "0". Text that is not a whole number makes parseInt
                // throw NumberFormatException.
                if (holder.etQty.getText().toString().matches("")) {
                    holder.etQty.setText("0");
                }
                qty = Integer.parseInt(holder.etQty.getText().toString());
                qty++;
                holder.etQty.setText("" + qty);
                // The watcher fired by setText has already written the new count into the model,
                // so the rebind shows it.
                notifyDataSetChanged();
                // Stores and sends the count again after the watcher already did, so a field at
                // "4" sends "5" to updateEndProduct twice.
                modelEndStock.setProduct_endStock(String.valueOf(qty));
                endStockFragment.updateEndProduct(modelEndStock.getProduct_id(), modelEndStock.getProduct_name(), modelEndStock.getProduct_barcode(), modelEndStock.getProduct_type(), modelEndStock.getProduct_netStock(), modelEndStock.getProduct_endStock());

            }
        });

        holder.ibMinus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final ModelEndStock modelEndStock = endStockArrayList.get(position);
                if (holder.etQty.getText().toString().matches("")) {
                    holder.etQty.setText("0");
                }
                // A non-numeric value in the field makes parseInt throw here as well.
                qty = Integer.parseInt(holder.etQty.getText().toString());

                // The count never goes below zero. The watcher fired by setText writes the new count
                // into the model's end stock.
                if (qty > 0) {
                    qty--;
                    holder.etQty.setText("" + qty);
                    // Sends the new count as a string; the watcher call from setText has already
                    // sent the same value once.
                    endStockFragment.updateEndProduct(modelEndStock.getProduct_id(), modelEndStock.getProduct_name(), modelEndStock.getProduct_barcode(), modelEndStock.getProduct_type(), modelEndStock.getProduct_netStock(), String.valueOf(qty));
                }
            }
        });

        holder.ibDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Delete alert
                AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.yourDialog);
                builder.setMessage(R.string.delete_product);

                // Only Yes removes the row, passing the fragment the position captured at bind
                // time. No just dismisses the dialog.
                builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        endStockFragment.deleteProduct(position);
                    }
                });

                builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
                builder.show();
            }
        });


        holder.watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Typed text is sent exactly as entered and stored in the model, which the next
                // bind shows. The setText calls from the plus and minus buttons also land here.
                if(!holder.etQty.getText().toString().matches("")) {
                    final ModelEndStock modelEndStock = endStockArrayList.get(position);
                    // The text is stored without parsing or range check, so "007" stays "007".
                    modelEndStock.setProduct_endStock(holder.etQty.getText().toString());
                    endStockFragment.updateEndProduct(modelEndStock.getProduct_id(), modelEndStock.getProduct_name(), modelEndStock.getProduct_barcode(), modelEndStock.getProduct_type(), modelEndStock.getProduct_netStock(), holder.etQty.getText().toString());
                Log.e("tag", "edtqty123");
                }else if(holder.etQty.getText().toString().matches("")){

                    // An emptied field shows a toast and stores and sends "0". The field stays
                    // empty until the next bind writes "0" back into it.
                    Toast.makeText(context, "Please Enter the valid quantity.", Toast.LENGTH_SHORT).show();
                    final ModelEndStock modelEndStock = endStockArrayList.get(position);
                    modelEndStock.setProduct_endStock("0");
                    endStockFragment.updateEndProduct(modelEndStock.getProduct_id(), modelEndStock.getProduct_name(), modelEndStock.getProduct_barcode(), modelEndStock.getProduct_type(), modelEndStock.getProduct_netStock(), "0");
                    Log.e("tag", "edtqty13435445");
                }
            }

        };
        // Attached only after the field text is set, so only later changes reach it.
        holder.etQty.addTextChangedListener(holder.watcher);

    }


    @Override
    public int getItemCount() {
        // One row per model in the backing list.
        return endStockArrayList.size();
    }


    private static class ViewHolder {
    }

    @Override
    public long getItemId(int position) {
        // Ids are simply row positions.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type, so a holder is only reused for the same position,
        // and one row's field, icon and watcher never carry over to another.
        return position;
    }
}
