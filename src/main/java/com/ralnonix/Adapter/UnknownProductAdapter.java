/*
 * A RecyclerView adapter that shows each entry of a list of unrecognised codes as a card with a
 * delete button. onCreateViewHolder inflates one layout per row, MyViewHolder looks up its child
 * views once, and onBindViewHolder fills them from the list element at the bound position. The
 * bind step also picks one of three radio and row-visibility layouts from the item type and
 * sub-box code. Deleting is handed back to the owning fragment with the row position after a
 * yes/no dialog; the adapter itself never changes the list.
 */
package com.ralnonix.Adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralnonix.Database.DatabaseHelper;
import com.ralnonix.Fragments.FragmentUnknownProduct;
import com.ralnonix.Model.ModelUnrecognisedCode;
import com.ralnonix.R;

import java.util.ArrayList;

public class UnknownProductAdapter extends RecyclerView.Adapter<UnknownProductAdapter.MyViewHolder> {
    FragmentUnknownProduct fragmentUnknownProduct;
    DatabaseHelper databaseHelper;
    /**
     * Reassigned on every bind, so it only ever holds the element of the most recently bound row,
     * not the one a given holder shows.
     */
    ModelUnrecognisedCode modelUnrecognisedCode;
    ArrayList<ModelUnrecognisedCode> modelUnrecognisedCodeArrayList;
    Context context;
    int qty;

    /**
     * Only the references are stored, so the adapter reads the same list object the caller and
     * fragment hold; edits made there are what the next bind sees.
     */
    public UnknownProductAdapter(Context context, ArrayList<ModelUnrecognisedCode> modelUnrecognisedCodeArrayList, FragmentUnknownProduct fragmentUnknownProduct) {

        this.context = context;
        this.modelUnrecognisedCodeArrayList = modelUnrecognisedCodeArrayList;
        this.fragmentUnknownProduct = fragmentUnknownProduct;

    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // attachToRoot is false because RecyclerView adds the row view to the parent itself; the
        // parent is still passed so the layout params from the item XML apply.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_unrecognised_code, parent, false);
        return new MyViewHolder(v);
    }

    @Override
    public int getItemCount() {
        // The row count follows the shared list directly, so an empty list shows no rows.
        return modelUnrecognisedCodeArrayList.size();
    }


    /**
     * Every branch below sets all three radio buttons and all five optional rows explicitly,
     * because a recycled holder still carries the state of whatever row it showed last.
     */
    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        databaseHelper = new DatabaseHelper(context);
        modelUnrecognisedCode = modelUnrecognisedCodeArrayList.get(position);

        holder.txtProductName.setText(modelUnrecognisedCode.getProductName());
        holder.txtCodeValue.setText(modelUnrecognisedCode.getProductCode());
        holder.txtProductType.setText(modelUnrecognisedCode.getProductType());
        holder.txtPQuantity.setText(modelUnrecognisedCode.getItemQuantity());
        holder.txtProductContent.setText(modelUnrecognisedCode.getContent());
        Log.e("tag", "getproduct:" + modelUnrecognisedCode.getItemType() + modelUnrecognisedCode.getBoxBarCode() + " " + modelUnrecognisedCode.getUnitBarCode() + " f" + modelUnrecognisedCode.getUnitPerBox() + "yht" + modelUnrecognisedCode.getSubBoxCode());

        // Three cases: "box" with a sub-box code shows the sub-box radio and all five code rows;
        // "box" without one shows the box radio and hides only the two sub-box rows; any other
        // type shows the bottle radio and only the unit-code row.
        if (modelUnrecognisedCode.

                getItemType().

                equals("box")) {
            // Both null and empty string count as no sub-box, so either one falls through to the
            // plain box layout.
            if (modelUnrecognisedCode.getSubBoxCode() != null && !modelUnrecognisedCode.getSubBoxCode().equals("")) {
                holder.rbSubBoxSign.setChecked(true);
                holder.rbBottleSign.setChecked(false);
                holder.rbBoxSign.setChecked(false);
                holder.laySubCode.setVisibility(View.VISIBLE);
                holder.laySubUnit.setVisibility(View.VISIBLE);
                holder.layBoxCode.setVisibility(View.VISIBLE);
                holder.layBoxUnit.setVisibility(View.VISIBLE);
                holder.layUnitCode.setVisibility(View.VISIBLE);
                holder.txtBoxCode.setText(modelUnrecognisedCode.getBoxBarCode());
                holder.txtUnitBox.setText(modelUnrecognisedCode.getUnitPerBox());
                holder.txtUnitCode.setText(modelUnrecognisedCode.getUnitBarCode());
                holder.txtSubboxCode.setText(modelUnrecognisedCode.getSubBoxCode());
                holder.txtSubboxUnit.setText(modelUnrecognisedCode.getUnitPerSB());
            } else {
                holder.rbSubBoxSign.setChecked(false);
                holder.rbBottleSign.setChecked(false);
                holder.rbBoxSign.setChecked(true);
                holder.laySubCode.setVisibility(View.GONE);
                holder.laySubUnit.setVisibility(View.GONE);
                holder.layBoxCode.setVisibility(View.VISIBLE);
                holder.layBoxUnit.setVisibility(View.VISIBLE);
                holder.layUnitCode.setVisibility(View.VISIBLE);
                holder.txtBoxCode.setText(modelUnrecognisedCode.getBoxBarCode());
                holder.txtUnitBox.setText(modelUnrecognisedCode.getUnitPerBox());
                holder.txtUnitCode.setText(modelUnrecognisedCode.getUnitBarCode());

            }


        } else {
            holder.rbBoxSign.setChecked(false);
            holder.rbSubBoxSign.setChecked(false);
            holder.rbBottleSign.setChecked(true);
            holder.layBoxCode.setVisibility(View.GONE);
            holder.layBoxUnit.setVisibility(View.GONE);
            holder.laySubCode.setVisibility(View.GONE);
            holder.laySubUnit.setVisibility(View.GONE);
            holder.layUnitCode.setVisibility(View.VISIBLE);
            holder.txtUnitCode.setText(modelUnrecognisedCode.getUnitBarCode());
        }

        // A new listener replaces the previous one on each bind, so the button always acts for the
        // row it was last bound to.
        holder.ibDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context
                        , R.style.yourDialog);
                builder.setMessage(R.string.delete_product);
                builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The position captured at bind time is passed to the fragment, which does
                        // the actual removal and any refresh of the list.
                        fragmentUnknownProduct.deleteUnrecognisedCode(position);

                    }
                });

                builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancelling only closes the dialog; nothing is deleted.
                        dialog.cancel();

                    }
                });
                builder.show();
            }
        });
    }

    @Override
    public long getItemId(int position) {
        // The id is just the index, so the id of an item changes whenever items before it are
        // added or removed.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Returning the position makes every position its own view type, so a holder is only
        // reused for the same position; onCreateViewHolder ignores the type and inflates the same
        // layout each time.
        return position;
    }

    private static class ViewHolder {

    }

    /**
     * Holds the child views of one inflated row so each bind reuses them instead of searching the
     * view tree again.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView txtProductName, txtCodeValue, txtProductContent, txtProductType, txtPQuantity, txtUnitCode, txtBoxCode, txtUnitBox, txtSubboxCode, txtSubboxUnit;
        ImageButton ibDelete;
        RadioButton rbBottleSign, rbBoxSign, rbSubBoxSign;
        RelativeLayout layBoxCode, layUnitCode, layBoxUnit, laySubCode, laySubUnit;

        public MyViewHolder(View v) {
            super(v);

            txtProductName = (TextView) v.findViewById(R.id.txtProductName);
            txtCodeValue = (TextView) v.findViewById(R.id.txtCodeValue);
            txtProductContent = (TextView) v.findViewById(R.id.txtProductContent);
            txtProductType = (TextView) v.findViewById(R.id.txtProductType);
            txtPQuantity = (TextView) v.findViewById(R.id.txtPQuantity);
            txtUnitCode = (TextView) v.findViewById(R.id.txtUnitCode);
            txtBoxCode = (TextView) v.findViewById(R.id.txtBoxCode);
            txtUnitBox = (TextView) v.findViewById(R.id.txtUnitBox);
            txtSubboxCode = (TextView) v.findViewById(R.id.txtSubboxCode);
            txtSubboxUnit = (TextView) v.findViewById(R.id.txtSubboxUnit);
            layBoxCode = (RelativeLayout) v.findViewById(R.id.layBoxCode);
            layUnitCode = (RelativeLayout) v.findViewById(R.id.layUnitCode);
            layBoxUnit = (RelativeLayout) v.findViewById(R.id.layBoxUnit);
            laySubCode = (RelativeLayout) v.findViewById(R.id.laySubCode);
            laySubUnit = (RelativeLayout) v.findViewById(R.id.laySubUnit);
            ibDelete = (ImageButton) v.findViewById(R.id.ibDelete);
            rbBottleSign = (RadioButton) v.findViewById(R.id.rbBottleSign);
            rbBoxSign = (RadioButton) v.findViewById(R.id.rbBoxSign);
            rbSubBoxSign = (RadioButton) v.findViewById(R.id.rbSubBoxSign);

        }
    }
}
