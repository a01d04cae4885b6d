/*
 * Lists ModelReturn rows on the return screen, one item_return row each, showing name, barcode,
 * delivered count taken from the ordered value, a type icon and an editable returned count. Plus,
 * minus and typing each store the new count with setProduct_returned and pass the row to
 * ReturnProductFragment.upDateReturnedProduct. The buttons also call notifyDataSetChanged, so
 * every row is rebound from its model. For that rebind to show the new count, the watcher set up
 * in each bind must keep the model current.
 */
package com.ralnonix.Adapter;

import android.content.Context;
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
import com.ralnonix.Fragments.ReturnProductFragment;
import com.ralnonix.Model.ModelReturn;
import com.ralnonix.R;

import java.util.ArrayList;

public class AdapterReturn extends RecyclerView.Adapter<AdapterReturn.MyViewHolder> {

    /**
     * Scratch count shared by every row's handlers. Each click parses it again from the field.
     */
    int qty;
    /**
     * Model of the most recent bind, overwritten on every onBindViewHolder; the handlers fetch
     * their own row instead.
     */
    ModelReturn modelReturn;
    /**
     * Backing list held by reference. Its size is the item count, and handlers index it by bound
     * position.
     */
    ArrayList<ModelReturn> modelReturnArrayList;
    Context context;
    DatabaseHelper databaseHelper;
    /**
     * Receives every count change through upDateReturnedProduct.
     */
    ReturnProductFragment returnFragment;

    public AdapterReturn(Context context, ArrayList<ModelReturn> modelReturnArrayList, ReturnProductFragment returnFragment) {
        this.context = context;
        this.modelReturnArrayList = modelReturnArrayList;
        this.returnFragment = returnFragment;
    }


    @Override
    public AdapterReturn.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_return, parent, false);
        return new AdapterReturn.MyViewHolder(view);
    }


    public class MyViewHolder extends RecyclerView.ViewHolder {

        TextView txtProductName, txtCodeValue, txtDelieveredValue;
        ImageButton ibDelete, ibPlus, ibMinus;
        EditText etQty;
        ImageView imgPType;
        /** The watcher added to etQty by the last bind, removed before the next one. */
        TextWatcher watcher;

        public MyViewHolder(View view) {
            super(view);

            txtProductName = view.findViewById(R.id.txtProductName);
            txtCodeValue = view.findViewById(R.id.txtCodeValue);
            txtDelieveredValue = view.findViewById(R.id.txtDelieveredValue);

            ibPlus = view.findViewById(R.id.ibPlus);
            ibMinus = view.findViewById(R.id.ibMinus);

            etQty = view.findViewById(R.id.etQty);
            imgPType = view.findViewById(R.id.imgPType);

        }

    }

    @Override
    public void onBindViewHolder(final AdapterReturn.MyViewHolder holder, final int position) {

        databaseHelper = new DatabaseHelper(context);
        modelReturn = modelReturnArrayList.get(position);

        holder.txtProductName.setText(modelReturn.getProduct_name());
        holder.txtCodeValue.setText(modelReturn.getProduct_barcode());
        // An ordered count of exactly "0" shows as "---", and any other string, such as "12",
        // shows as is. A null ordered value makes equals throw.
        if (modelReturn.getProduct_ordered().equals("0")) {
            holder.txtDelieveredValue.setText("---");
        } else {
            holder.txtDelieveredValue.setText(modelReturn.getProduct_ordered());
        }
        // When no returned count is set, the field starts at "0". Every rebind copies the model's
        // returned count back into the field, so the model must already hold any new count before
        // the next rebind. The previous bind's watcher is removed first, so setting the field
        // sends nothing and each row keeps a single watcher.
        if (holder.watcher != null) {
            holder.etQty.removeTextChangedListener(holder.watcher);
        }
        // A null returned count shows "0" but leaves the model unchanged.
        if (modelReturn.getProduct_returned() == null) {
            holder.etQty.setText("0");

        } else {
            holder.etQty.setText(String.valueOf(modelReturn.getProduct_returned()));
        }

        Log.e("TAG", "onBindViewHolder: " + modelReturn.getProduct_type() + modelReturn.getProduct_barcode());

        // Only the exact string "Unit" gets the bottle icon; every other type gets the box icon.
        if (modelReturn.getProduct_type().equals("Unit")) {
            holder.imgPType.setImageResource(R.drawable.wine_icon_black);
            holder.txtCodeValue.setText(modelReturn.getProduct_barcode());


        } else {
            holder.imgPType.setImageResource(R.drawable.black_box);
            holder.txtCodeValue.setText(modelReturn.getProduct_barcode());

        }


        holder.ibPlus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the position captured at bind time.
                final ModelReturn mr = modelReturnArrayList.get(position);
                // An empty field is set to "0" first. The watcher already stores and sends that
                // "0". Non-numeric text makes parseInt throw NumberFormatException.
                if (holder.etQty.getText().toString().matches("")) {
                    holder.etQty.setText("0");
                }
                qty = Integer.parseInt(holder.etQty.getText().toString());
                qty++;
                // This setText fires the watcher, which stores the count and calls the fragment.
                // The lines after the notify do both again, so a field at "4" sends "5" twice.
                holder.etQty.setText("" + qty);
                // Requests a rebind of every row. The rebind runs on a later layout pass, after
                // this handler has stored the count, so the field is redrawn with the new value.
                notifyDataSetChanged();

                mr.setProduct_returned(String.valueOf(qty));
                returnFragment.upDateReturnedProduct(mr.getProduct_id(), mr.getProduct_name(), mr.getProduct_barcode(), mr.getProduct_type(), mr.getProduct_ordered(), mr.getProduct_returned());

            }
        });
        // Built anew on every bind so that it closes over this bind's position. The old one was
        // removed above, so each text change is handled once.
        holder.watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Non-empty text is stored and sent exactly as typed, with no range check.
                if (!holder.etQty.getText().toString().matches("")) {
                    final ModelReturn mr = modelReturnArrayList.get(position);
                    mr.setProduct_returned(holder.etQty.getText().toString());
                    returnFragment.upDateReturnedProduct(mr.getProduct_id(), mr.getProduct_name(), mr.getProduct_barcode(), mr.getProduct_type(), mr.getProduct_ordered(), mr.getProduct_returned());
                    Log.e("tag", "edtqty123");
                } else if (holder.etQty.getText().toString().matches("")) {

                    // Clearing the field shows a toast and stores and sends "0". The field stays
                    // empty until a rebind writes "0" back into it.
                    Toast.makeText(context, "Please Enter the valid quantity.", Toast.LENGTH_SHORT).show();
                    final ModelReturn mr = modelReturnArrayList.get(position);
                    mr.setProduct_returned("0");
                    returnFragment.upDateReturnedProduct(mr.getProduct_id(), mr.getProduct_name(), mr.getProduct_barcode(), mr.getProduct_type(), mr.getProduct_ordered(), mr.getProduct_returned());
                    Log.e("tag", "edtqty13435445");
                }
            }
        };
        // Attached only after the field text is set, so only later changes reach it.
        holder.etQty.addTextChangedListener(holder.watcher);


        holder.ibMinus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final ModelReturn mr = modelReturnArrayList.get(position);
                if (holder.etQty.getText().toString().matches("")) {
                    holder.etQty.setText("0");
                }
                qty = Integer.parseInt(holder.etQty.getText().toString());
                // The count never goes below zero: at "0" a click changes nothing, sends nothing
                // and triggers no rebind.
                if (qty > 0) {
                    qty--;
                    holder.etQty.setText("" + qty);
                    // The rebind runs after the count below is stored, so the field shows the
                    // lowered value.
                    notifyDataSetChanged();

                    mr.setProduct_returned(String.valueOf(qty));
                    returnFragment.upDateReturnedProduct(mr.getProduct_id(), mr.getProduct_name(), mr.getProduct_barcode(), mr.getProduct_type(), mr.getProduct_ordered(), mr.getProduct_returned());
                }
            }
        });

    }


    @Override
    public int getItemCount() {
        // One row per model in the backing list.
        return modelReturnArrayList.size();
    }

    private static class ViewHolder {
    }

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
