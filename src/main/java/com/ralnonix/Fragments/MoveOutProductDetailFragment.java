/*
 * Shows the product matched by a code passed in the arguments and records a counted quantity of it
 * into the move-out cart. On view creation the code is tried as a box barcode, then as a sub-box
 * barcode, then as a unit barcode. The first match sets the shared id, barcode, name, type and
 * pack-size fields. On a button click the entered count is multiplied by that pack size and passed
 * to addProductInCart, which adds the selected event, sub-event and bar from SessionManager and
 * stores the row through DatabaseHelper. Add-more returns to the move-out search screen; submit
 * continues to the move-stock-from-location screen.
 */
package com.ralnonix.Fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.ralnonix.Database.DatabaseHelper;
import com.ralnonix.Model.ModelCart;
import com.ralnonix.Model.Product;
import com.ralnonix.R;
import com.ralnonix.Utils.SessionManager;

import java.util.ArrayList;
import java.util.HashMap;

public class MoveOutProductDetailFragment extends Fragment implements View.OnClickListener {

    public final static String TAG = "InitialProductDetail";
    TextView txtProductName, txtCodeValue, txtNoUnit;
    RadioGroup rgItem;
    RadioButton rbUnit, rbBox, rbSubBox;
    EditText etEnterItem;
    Button btnAddMore, btnSubmit;
    String value;
    Fragment fragment;
    FragmentManager fragmentManager;
    FragmentTransaction fragmentTransaction;
    Bundle bundle;
    ArrayList<Product> productDataArrayList;
    ArrayList<Product> subBoxArrayList;
    ArrayList<Product> singleUnitArrayList;
    /**
     * product_barcode is set only when one of the three lookups matched; while it is null, onClick
     * refuses to store anything.
     */
    String product_code, product_barcode, product_name, product_type;
    /**
     * quantity is the pack size used to scale the entered count: box units, sub-box units or 1. It
     * stays 0 when nothing matched.
     */
    int p_Qty, quantity, product_id;
    DatabaseHelper databaseHelper;
    String fValue;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_product_detail, container, false);
        getInitialized(view);
        return view;
    }

    /**
     * Runs once per inflated view and must finish before clicks, since onClick relies on the
     * product fields it sets.
     */
    private void getInitialized(View view) {
        txtProductName = view.findViewById(R.id.txtProductName);
        txtCodeValue = view.findViewById(R.id.txtCodeValue);
        rgItem = view.findViewById(R.id.rgItem);
        rbUnit = view.findViewById(R.id.rbUnit);
        rbBox = view.findViewById(R.id.rbBox);
        rbSubBox = view.findViewById(R.id.rbSubBox);
        etEnterItem = view.findViewById(R.id.etEnterItem);
        btnAddMore = view.findViewById(R.id.btnAddMore);
        btnSubmit = view.findViewById(R.id.btnSubmit);
        txtNoUnit = view.findViewById(R.id.txtNoUnit);
        value = getArguments().getString("value");

        btnAddMore.setOnClickListener(this);
        btnSubmit.setOnClickListener(this);
        rbUnit.setOnClickListener(this);
        rbBox.setOnClickListener(this);
        rbSubBox.setOnClickListener(this);

        // Disabled radio buttons act only as a display of the matched kind, so the user cannot
        // pick a different multiplier.
        rbUnit.setEnabled(false);
        rbBox.setEnabled(false);
        rbSubBox.setEnabled(false);
        databaseHelper = new DatabaseHelper(getActivity());

        productDataArrayList = new ArrayList<>();
        subBoxArrayList = new ArrayList<>();
        singleUnitArrayList = new ArrayList<>();
        if (getArguments() != null) {
            product_code = getArguments().getString("product_ean");
            Log.e(TAG, "getInitialized:data " + product_code + "))" + fValue);
        }
        // Every lookup runs, but the if-else chain below gives box matches priority over sub-box
        // matches, and sub-box matches priority over unit matches.
        productDataArrayList = databaseHelper.getProductByEANCode(product_code);
        subBoxArrayList = databaseHelper.getSubBoxByCode(product_code);
        singleUnitArrayList = databaseHelper.getSingleUnitByCode(product_code);


        if (productDataArrayList.size() != 0) {

            // Every matching row overwrites the same fields, so with several matches the last one
            // is what gets stored.
            for (Product product : productDataArrayList) {
                Log.e(TAG, "getInitialized: " + product.getBarcode() + product.getType());
                product_id = product.getId();
                product_barcode = product.getBarcode();
                product_name = product.getProductName();
                product_type = product.getType();
                txtProductName.setText(product.getProductName());
                rbUnit.setChecked(false);
                rbBox.setChecked(true);
                rbSubBox.setChecked(false);
                txtNoUnit.setVisibility(View.VISIBLE);
                txtCodeValue.setText(product.getBarcode());
                quantity = Integer.parseInt(product.getBoxUnit());
                txtNoUnit.setText(getResources().getString(R.string.this_box_contains) + " " + product.getBoxUnit() + " " + getResources().getString(R.string.unit_per_box));
            }
        } else if (subBoxArrayList.size() != 0) {
            for (Product product : subBoxArrayList) {
                Log.e(TAG, "getInitialized: " + product.getSubboxBarcode() + product.getType());
                product_id = product.getId();
                product_barcode = product.getSubboxBarcode();
                product_name = product.getProductName();
                product_type = product.getType();
                txtProductName.setText(product.getProductName());
                rbUnit.setChecked(false);
                rbBox.setChecked(false);
                rbSubBox.setChecked(true);
                txtNoUnit.setVisibility(View.VISIBLE);
                txtCodeValue.setText(product.getSubboxBarcode());
                // The sub-box unit count must parse as a whole number; a sub-box of "6" sets
                // quantity to 6.
                quantity = Integer.parseInt(product.getSubboxUnit());
                txtNoUnit.setText(getResources().getString(R.string.this_box_contains) + " " + product.getSubboxUnit() + " " + getResources().getString(R.string.unit_per_subbox));
            }
        } else if (singleUnitArrayList.size() != 0) {
            for (Product product : singleUnitArrayList) {
                Log.e(TAG, "getInitialized: " + product.getUnitBarcode() + product.getType());
                product_id = product.getId();
                product_barcode = product.getUnitBarcode();
                product_name = product.getProductName();
                product_type = product.getType();
                txtProductName.setText(product.getProductName());
                rbUnit.setChecked(true);
                rbBox.setChecked(false);
                rbSubBox.setChecked(false);
                // Hiding the pack text for single units leaves no per-pack line on screen, and
                // quantity 1 keeps the count unchanged.
                txtNoUnit.setVisibility(View.GONE);
                quantity = 1;
                txtCodeValue.setText(product.getUnitBarcode());
            }
        }

    }


    /**
     * Both buttons store the count multiplied by the pack size; a code that matched no product
     * stores nothing. The radio button clicks reach here but match no case.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnAddMore:
                // A code that matched no box, sub-box or unit barcode gives no product to store.
                if (product_barcode == null) {
                    Toast.makeText(getActivity(), R.string.product_code_does_not_exist, Toast.LENGTH_SHORT).show();
                } else if (etEnterItem.getText().toString().length() != 0) {
                    // Converts the count to units: entering 2 for a sub-box of 6 stores "12". Text
                    // that is not a whole number makes parseInt throw.
                    p_Qty = Integer.parseInt(etEnterItem.getText().toString());
                    p_Qty *= quantity;
                    addProductInCart(String.valueOf(p_Qty));
                    // The new search screen gets an empty bundle so it opens without a code;
                    // addToBackStack keeps this screen reachable with Back.
                    Fragment fragment = new SearchBarMoveOutFragment();
                    FragmentTransaction transaction = getFragmentManager().beginTransaction();
                    Bundle bundle = new Bundle();
                    fragment.setArguments(bundle);
                    transaction.replace(R.id.frame, fragment);
                    transaction.addToBackStack(null);
                    transaction.commit();
                } else {
                    Toast.makeText(getActivity(), R.string.select_quantity, Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.btnSubmit:
                if (product_barcode == null) {
                    Toast.makeText(getActivity(), R.string.product_code_does_not_exist, Toast.LENGTH_SHORT).show();
                } else if (etEnterItem.getText().length() != 0) {
                    p_Qty = Integer.parseInt(etEnterItem.getText().toString());
                    p_Qty *= quantity;
                    addProductInCart(String.valueOf(p_Qty));
                    changeFragments(new MoveStockFromLocationFragment());
                }

                break;
        }
    }

    /**
     * Builds one cart row from the selected event, sub-event and bar in the session and the
     * product fields from getInitialized. The ids read from the session must be numeric strings
     * for parseInt. The row is tagged "moveOut" and added to the move-out cart.
     */
    private void addProductInCart(String qty) {
        SessionManager sessionManager = new SessionManager(getActivity());
        HashMap<String, String> eventDetails = sessionManager.getSelectedEventDetails();
        Log.e(TAG, "addProductInCart: " + eventDetails.get("sub_event_id") + "***" + qty);
        ModelCart modelCart = new ModelCart();
        modelCart.setEventId(Integer.parseInt(eventDetails.get("event_id")));
        modelCart.setEventName(eventDetails.get("event_name"));
        modelCart.setSubEventId(Integer.parseInt(eventDetails.get("sub_event_id")));
        modelCart.setSubEventName(eventDetails.get("sub_event_name"));
        modelCart.setBarId(Integer.parseInt(eventDetails.get("bar_id")));
        modelCart.setBarName(eventDetails.get("bar_name"));
        modelCart.setProductId(product_id);
        modelCart.setProductName(product_name);
        modelCart.setProductCode(product_barcode);
        modelCart.setProductQty(qty);
        modelCart.setProduct_type(product_type);
        modelCart.setFunctionType("moveOut");
        databaseHelper.addMoveOutCart(modelCart);
    }

    /**
     * Swaps the frame container's content using the activity's support fragment manager and adds
     * the change to the back stack.
     */
    public void changeFragments(Fragment mFragment) {
        FragmentTransaction mFragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
        mFragmentTransaction.replace(R.id.frame, mFragment);
        mFragmentTransaction.addToBackStack(null);
        mFragmentTransaction.commit();
    }
}
