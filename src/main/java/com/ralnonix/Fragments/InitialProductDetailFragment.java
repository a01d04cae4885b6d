/*
 * Shows the product that matches a scanned code and records a typed count into the initial-stock
 * cart. getInitialized reads the "product_ean" argument and runs three DatabaseHelper lookups:
 * box, sub-box and single unit. The first non-empty result, in that order, fills the shared fields
 * product_id, product_barcode, product_name and product_type, sets the package multiplier
 * quantity, and checks the matching radio button. onClick multiplies the typed count by quantity,
 * and addProductInCart saves it together with the event details held by SessionManager. Then
 * either the search screen or the stock overview replaces the frame; if no lookup matched,
 * product_barcode stays null and neither button saves.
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

public class InitialProductDetailFragment extends Fragment implements View.OnClickListener {

    public static final String TAG = "InitialProductDetail";

    TextView txtProductName,txtCodeValue,txtNoUnit;
    RadioGroup rgItem;
    RadioButton rbUnit,rbBox,rbSubBox;
    EditText etEnterItem;

    Button btnAddMore,btnSubmit;


    Fragment  fragment;
    FragmentManager fragmentManager;
    FragmentTransaction fragmentTransaction;
    Bundle bundle;

    DatabaseHelper databaseHelper;
    /**
     * product_barcode doubles as the match flag: it is assigned only inside a lookup branch, so
     * null means the scanned code matched nothing.
     */
    String product_code,product_name,product_barcode,product_type,value,fValue;
    ArrayList<Product> productDataArrayList;
    ArrayList<Product> subBoxArrayList;
    ArrayList<Product> singleUnitArrayList;
    /**
     * quantity is the number of single units in the scanned package, set by getInitialized and
     * read in onClick; product_id is the id of the matched row.
     */
    int quantity,product_id;
    int p_Qty;




    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_product_detail, container, false);
        getInitialized(rootView);
        return rootView;
    }

    private void getInitialized(View rootView) {

        txtProductName= (TextView)rootView.findViewById(R.id.txtProductName);
        txtCodeValue= (TextView)rootView.findViewById(R.id.txtCodeValue);
        rgItem= (RadioGroup)rootView.findViewById(R.id.rgItem);
        rbUnit= (RadioButton) rootView.findViewById(R.id.rbUnit);
        rbBox= (RadioButton) rootView.findViewById(R.id.rbBox);
        rbSubBox=(RadioButton)rootView.findViewById(R.id.rbSubBox);
        etEnterItem= (EditText) rootView.findViewById(R.id.etEnterItem);
        btnAddMore=(Button) rootView.findViewById(R.id.btnAddMore);
        btnSubmit=(Button) rootView.findViewById(R.id.btnSubmit);
        txtNoUnit= (TextView) rootView.findViewById(R.id.txtNoUnit);
        value=getArguments().getString("value");

        btnAddMore.setOnClickListener(this);
        btnSubmit.setOnClickListener(this);
        rbUnit.setOnClickListener(this);
        rbBox.setOnClickListener(this);
        rbSubBox.setOnClickListener(this);

        // the packaging type is determined by the scanned code, not chosen by the user
        rbUnit.setEnabled(false);
        rbBox.setEnabled(false);
        rbSubBox.setEnabled(false);

        databaseHelper=new DatabaseHelper(getActivity());
        productDataArrayList=new ArrayList<>();
        subBoxArrayList=new ArrayList<>();
        singleUnitArrayList=new ArrayList<>();

        if(getArguments()!=null)
        {
            product_code= getArguments().getString("product_ean");
            Log.e(TAG, "getInitialized:data "+product_code+"))"+fValue);

        }


        // All three lookups always run, but the if / else-if chain below uses only the first
        // non-empty list, so a box match hides any sub-box or unit rows for the same code.
        productDataArrayList= databaseHelper.getProductByEANCode(product_code);
        subBoxArrayList= databaseHelper.getSubBoxByCode(product_code);
        singleUnitArrayList= databaseHelper.getSingleUnitByCode(product_code);

        Log.e(TAG, "getInitialized:size "+productDataArrayList.size()+subBoxArrayList.size()+singleUnitArrayList.size());

        if(productDataArrayList.size()!=0){

            // With several matching rows, each pass overwrites the fields and views, so the values
            // from the last row in the list are the ones kept.
            for(Product p:productDataArrayList)
            {
                Log.e(TAG, "getInitialized: "+p.getBoxUnit()+p.getType());

                product_id=p.getId();
                product_barcode=p.getBarcode();
                product_name=p.getProductName();
                product_type=p.getType();


                txtProductName.setText(p.getProductName());
                rbUnit.setChecked(false);
                rbBox.setChecked(true);
                rbSubBox.setChecked(false);
                txtNoUnit.setVisibility(View.VISIBLE);
                txtCodeValue.setText(p.getBarcode());
                // The box unit count is stored as text and must be a decimal integer: "12" gives
                // quantity 12, so the label reads the box-contains string, then 12, then the
                // per-box string.
                quantity=Integer.parseInt(p.getBoxUnit());
                txtNoUnit.setText(getResources().getString(R.string.this_box_contains)+" "+p.getBoxUnit()+" "+getResources().getString(R.string.unit_per_box));
            }
        }
        else if(subBoxArrayList.size()!=0){

            for(Product p:subBoxArrayList)
            {
                Log.e(TAG, "getInitialized: "+p.getSubboxBarcode()+p.getType());

                product_id=p.getId();
                product_barcode=p.getSubboxBarcode();
                product_name=p.getProductName();
                product_type=p.getType();

                txtProductName.setText(p.getProductName());
                rbUnit.setChecked(false);
                rbBox.setChecked(false);
                rbSubBox.setChecked(true);
                txtNoUnit.setVisibility(View.VISIBLE);
                txtCodeValue.setText(p.getSubboxBarcode());
                // Same as the box branch, but the multiplier and label come from the sub-box unit
                // count.
                quantity=Integer.parseInt(p.getSubboxUnit());
                txtNoUnit.setText(getResources().getString(R.string.this_box_contains)+" "+p.getSubboxUnit()+" "+getResources().getString(R.string.unit_per_subbox));
            }
        }
        else if(singleUnitArrayList.size()!=0){

            for(Product p:singleUnitArrayList)
            {
                Log.e(TAG, "getInitialized: "+p.getUnitBarcode()+p.getType()+p.getId());

                product_id=p.getId();
                product_barcode=p.getUnitBarcode();
                product_name=p.getProductName();
                product_type=p.getType();

                txtProductName.setText(p.getProductName());
                rbUnit.setChecked(true);
                rbBox.setChecked(false);
                rbSubBox.setChecked(false);
                // A unit barcode has no package size, so the units label is hidden and the
                // multiplier is fixed at 1.
                txtNoUnit.setVisibility(View.GONE);
                quantity=1;
                txtCodeValue.setText(p.getUnitBarcode());
            }
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            case R.id.btnAddMore:

                // If no lookup matched, there is no product to count and nothing is saved.
                if(product_barcode==null)
                    Toast.makeText(getActivity(),R.string.product_code_does_not_exist,Toast.LENGTH_SHORT).show();
                else if(etEnterItem.getText().toString().length()!=0)
                {
                    // The field must hold text that parses as an int; the empty case was already
                    // routed to the select-quantity toast.
                    p_Qty=Integer.parseInt(etEnterItem.getText().toString());
                    // The entered count is in the scanned packaging and is stored as single units:
                    // 3 boxes at 12 units per box gives 36. For a unit barcode the multiplier is
                    // 1.
                    p_Qty=p_Qty*quantity;
                    addProductInCart(String.valueOf(p_Qty));

                    // After saving, the search screen replaces this one with an empty argument
                    // Bundle. The transaction joins the back stack, so Back returns here.
                    Fragment fragment =new SearchBarInitialFragment();
                    FragmentTransaction fragmentTransaction=getFragmentManager().beginTransaction();
                    fragment.setArguments(new Bundle());
                    fragmentTransaction.replace(R.id.frame,fragment);
                    fragmentTransaction.addToBackStack(null);
                    fragmentTransaction.commit();
                }

                else
                    Toast.makeText(getActivity(),R.string.select_quantity,Toast.LENGTH_SHORT).show();
                break;

            case R.id.btnSubmit:

                if(product_barcode==null)
                    Toast.makeText(getActivity(),R.string.product_code_does_not_exist,Toast.LENGTH_SHORT).show();
                else if(etEnterItem.getText().length()!=0)
                {
                    // Same conversion to single units as Add More, for example 2 sub-boxes at 6
                    // units each stores 12, but afterwards the stock overview is shown instead.
                    p_Qty=Integer.parseInt(etEnterItem.getText().toString());
                    p_Qty=p_Qty*quantity;
                    addProductInCart(String.valueOf(p_Qty));
                    changeFragments(new InitialStockOverviewFragment());
                }
                else
                    Toast.makeText(getActivity(),R.string.select_quantity,Toast.LENGTH_SHORT).show();
                break;


        }
    }

    /**
     * totalQty is the total in single units, already multiplied by the package size.
     */
    private void addProductInCart(String totalQty) {

        // The event map comes from the stored session; event_id, sub_event_id and bar_id must be
        // present as integer strings, or parseInt throws before anything is saved.
        SessionManager session=new SessionManager(getActivity());
        HashMap<String, String> event = session.getSelectedEventDetails();
        Log.e(TAG, "addProductInCart: "+event.get("bar_id")+"***"+totalQty);
        ModelCart cart=new ModelCart();
        cart.setEventId(Integer.parseInt(event.get("event_id")));
        cart.setEventName(event.get("event_name"));
        cart.setSubEventId(Integer.parseInt(event.get("sub_event_id")));
        cart.setSubEventName(event.get("sub_event_name"));
        cart.setBarId(Integer.parseInt(event.get("bar_id")));
        cart.setBarName(event.get("bar_name"));
        cart.setProductId(product_id);
        cart.setProductName(product_name);
        // The saved code is whichever barcode matched (box, sub-box or unit), not always the
        // product's main barcode.
        cart.setProductCode(product_barcode);
        cart.setProductQty(totalQty);
        cart.setProduct_type(product_type);
        // Rows written here carry the function type "initial" along with the quantity already
        // converted to single units.
        cart.setFunctionType("initial");

        databaseHelper.addInitialProductCart(cart);

    }

    /**
     * Replaces the frame through the activity's support FragmentManager and adds the change to the
     * back stack, so Back returns to this detail screen.
     */
    public void changeFragments(Fragment fragment)
    {

        FragmentTransaction ft=getActivity().getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.frame,fragment);
        ft.addToBackStack(null);
        ft.commit();
    }
}
