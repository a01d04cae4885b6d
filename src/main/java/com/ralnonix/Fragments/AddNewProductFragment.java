/*
 * Shows a form for registering a new product under the event selected in the session, and sends it
 * to the server. Clicks on the radio buttons set two string fields, the container kind and whether
 * the item is a box or a single unit, and switch which input rows are visible. Saving runs
 * validateField, which on success calls createJSON to build the payload, which then calls
 * addProductApi to POST it with the session's token. A successful reply opens the event screen. A
 * server error reply (unless its message is "unauthorized"), an unreadable reply or a network
 * error stores the payload as a pending record in the local database and moves to another screen.
 */
package com.ralnonix.Fragments;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.ralnonix.Activity.LoginContainerActivity;
import com.ralnonix.Database.DatabaseHelper;
import com.ralnonix.Model.CommonModel;
import com.ralnonix.Model.ModelNewProductPendingOrder;
import com.ralnonix.R;
import com.ralnonix.Utils.AppController;
import com.ralnonix.Utils.SessionManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class AddNewProductFragment extends Fragment implements View.OnClickListener {
    public static final String TAG = "AddNeWProductOverview";
    /**
     * Form inputs. validateField also writes into the box-code and unit-code fields, copying the
     * product code into one of them before it checks anything.
     */
    EditText etProCode, etProName, etUnitPerBox, etUnitPerSubBox,
            etSubBoxCode, etBoxCode, etUnitCode, etEnterItem, etContent;
    /**
     * Labels for the measurement spinner. Index 0 is a placeholder that the drop-down will not let
     * the user pick.
     */
    List<String> contentList;
    Button ibSave;
    RadioButton rbBottle, rbPet, rbCan, rbBottleSign,
            rbBoxSign, rbOther, rdbSubbox;
    LinearLayout linBoxCode, linSubboxCode, linUnitBox, linUnitSubbox, linUnitCode,
            layContent;
    RadioGroup rgGroup;
    /**
     * stockObject is the event entry that is both sent and, if sending fails, saved locally, so
     * the response callbacks read it after createJSON returns. stock_array wraps it for the
     * request body.
     */
    JSONObject stockObject,stock_object;
    JSONArray stock_array;
    ProgressBar pBar;
    /**
     * product_type holds the container kind (pet, can, bottle or other) and item_type holds box or
     * unit. Both stay null until a matching radio button is clicked. contentName stays empty until
     * a real spinner entry is chosen.
     */
    String product_type, item_type,contentName = "";
    ArrayAdapter<String> spiAdapter;
    Spinner spinner;
    DatabaseHelper databaseHelper;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false, because the fragment manager attaches the returned
        // view itself.
        View view = inflater.inflate(R.layout.fragment_add_new_product, container, false);
        getInitialized(view);
        return view;
    }

    private void getInitialized(View view) {
        etProCode = view.findViewById(R.id.etProCode);
        etProName = view.findViewById(R.id.etProName);
        etContent = view.findViewById(R.id.etContent);
        ibSave = view.findViewById(R.id.ibSave);
        // Kept as a field so the response callbacks can store a pending record with it after the
        // request finishes.
        databaseHelper = new DatabaseHelper(getActivity());
        pBar = view.findViewById(R.id.pBar);
        pBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(getActivity(), R.color.colorPrimary), PorterDuff.Mode.SRC_IN);
        etEnterItem = view.findViewById(R.id.etEnterItem);
        etUnitPerBox = view.findViewById(R.id.etUnitPerBox);
        etBoxCode = view.findViewById(R.id.etBoxCode);
        etSubBoxCode = view.findViewById(R.id.etSubBoxCode);
        etUnitPerSubBox = view.findViewById(R.id.etUnitPerSubBox);
        etUnitCode = view.findViewById(R.id.etUnitCode);
        rbCan = view.findViewById(R.id.rbCan);
        rbBottle = view.findViewById(R.id.rbBottle);
        rbPet = view.findViewById(R.id.rbPet);
        rbOther = view.findViewById(R.id.rbOther);
        rbBottleSign = view.findViewById(R.id.rbBottleSign);
        rbBoxSign = view.findViewById(R.id.rbBoxSign);
        rdbSubbox = view.findViewById(R.id.rdbSubbox);
        linBoxCode = view.findViewById(R.id.linBoxCode);
        linUnitCode = view.findViewById(R.id.linUnitCode);
        linUnitSubbox = view.findViewById(R.id.linUnitSubbox);
        linSubboxCode = view.findViewById(R.id.linSubboxCode);
        linUnitBox = view.findViewById(R.id.linUnitBox);
        layContent = view.findViewById(R.id.layContent);
        rgGroup = view.findViewById(R.id.rgGroup);

        ibSave.setOnClickListener(this);
        rbPet.setOnClickListener(this);
        rbBottle.setOnClickListener(this);
        rbCan.setOnClickListener(this);
        rbOther.setOnClickListener(this);
        rbBottleSign.setOnClickListener(this);
        rbBoxSign.setOnClickListener(this);
        rdbSubbox.setOnClickListener(this);

        spinner = view.findViewById(R.id.spinner);
        // Position 0 is the placeholder shown before a choice. Positions 1 to 4 are the labels
        // appended to the entered amount on save.
        contentList= new ArrayList<>();
        contentList.add(0,"UNIT");
        contentList.add(1,"ml");
        contentList.add(2,"cl");
        contentList.add(3,"li");
        contentList.add(4,"kl");
        spiAdapter = new ArrayAdapter<String>(getActivity(),R.layout.spinner,contentList){
            @Override
            public boolean isEnabled(int position) {
                if (position == 0) {
                    return false;
                }
                else
                {
                    return true;
                }
            }
        };
        spiAdapter.setDropDownViewResource(R.layout.spinner_dropdown);
        spinner.setAdapter(spiAdapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                ((TextView) parent.getChildAt(0)).setTextColor(Color.BLACK);
                if(position == 0){
                    ((TextView) parent.getChildAt(0)).setTextColor(Color.GRAY);
                }else {
                    // Only a real pick updates contentName, so landing back on position 0 keeps
                    // any earlier choice.
                    contentName = parent.getItemAtPosition(position).toString();                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });


    }

    @Override
    public void onClick(View v) {
        // Each branch keys on the clicked view's id. Any click not listed here does nothing.
        switch (v.getId()) {
            case R.id.ibSave:
                validateField();
                break;

            // Each product-type case ticks its own button and unticks the other three by hand.
            // This keeps at most one ticked, with product_type matching it.
            case R.id.rbPet:
                product_type = "pet";
                rbCan.setChecked(false);
                rbBottle.setChecked(false);
                rbOther.setChecked(false);
                rbPet.setChecked(true);
                break;
            case R.id.rbCan:
                product_type = "can";
                rbCan.setChecked(true);
                rbBottle.setChecked(false);
                rbOther.setChecked(false);
                rbPet.setChecked(false);
                break;
            case R.id.rbBottle:
                product_type = "bottle";
                rbCan.setChecked(false);
                rbBottle.setChecked(true);
                rbOther.setChecked(false);
                rbPet.setChecked(false);
                break;
            case R.id.rbOther:
                product_type = "other";
                rbCan.setChecked(false);
                rbBottle.setChecked(false);
                rbOther.setChecked(true);
                rbPet.setChecked(false);
                break;

            // The box-code row stays hidden because validateField fills the box code from the
            // product code. The units-per-box, sub-box option and unit-code rows appear, and the
            // measurement entry is hidden.
            case R.id.rbBoxSign:
                item_type = "box";
                linBoxCode.setVisibility(View.GONE);
                linUnitBox.setVisibility(View.VISIBLE);
                rdbSubbox.setVisibility(View.VISIBLE);
                linUnitCode.setVisibility(View.VISIBLE);
                layContent.setVisibility(View.GONE);
                break;
            // A unit item hides every box and sub-box field and shows only the measurement entry.
            // The hidden sub-box option is unticked, so it asks for no sub-box fields on save.
            case R.id.rbBottleSign:
                item_type = "unit";
                linBoxCode.setVisibility(View.GONE);
                linUnitBox.setVisibility(View.GONE);
                rdbSubbox.setVisibility(View.GONE);
                rdbSubbox.setChecked(false);
                linSubboxCode.setVisibility(View.GONE);
                linUnitSubbox.setVisibility(View.GONE);
                linUnitCode.setVisibility(View.GONE);
                layContent.setVisibility(View.VISIBLE);
                break;
            // Clicking the sub-box option sets item_type to box whether it was just ticked or
            // unticked. The tick state only decides which sub-box rows show.
            case R.id.rdbSubbox:
                item_type = "box";
                if (rdbSubbox.isChecked()) {
                    linSubboxCode.setVisibility(View.VISIBLE);
                    linUnitSubbox.setVisibility(View.VISIBLE);
                    linUnitCode.setVisibility(View.VISIBLE);
                    layContent.setVisibility(View.GONE);
                } else {
                    linSubboxCode.setVisibility(View.GONE);
                    linUnitSubbox.setVisibility(View.GONE);
                    linUnitCode.setVisibility(View.GONE);
                    layContent.setVisibility(View.GONE);
                }
                break;
        }
    }



    /**
     * The checks run in order, and only the first failing one shows a message, except that a
     * missing box/unit choice is reported before the chain as well, so it can add a second
     * message. The request is built only when every check passes.
     */
    private void validateField() {
        // item_type is only read once one of the two box/unit buttons is ticked, since each click
        // on them assigns it.
        if (!rbBottleSign.isChecked()&&!rbBoxSign.isChecked()){
            Toast.makeText(getActivity(),R.string.boxnit,Toast.LENGTH_SHORT).show();

        }
        else if(item_type.equals("box")){
            // For a box item, the product code doubles as the box barcode, and createJSON also
            // sends it as box_barcode.
            etBoxCode.setText(etProCode.getText().toString());

        }
        else{
            // For a unit item, the product code doubles as the unit barcode.
            etUnitCode.setText(etProCode.getText().toString());
        }
        // An empty product code stops here even though the copy above has already emptied the box
        // or unit code field.
        if (etProCode.getText().toString().length() == 0) {
            Toast.makeText(getActivity(), R.string.pls_enter_product_code, Toast.LENGTH_SHORT).show();
            etProCode.setError(getString(R.string.pls_enter_product_code));
        } else if (etProName.getText().toString().length() == 0) {
            Toast.makeText(getActivity(), R.string.pls_enter_product_name, Toast.LENGTH_SHORT).show();
            etProName.setError(getString(R.string.pls_enter_product_name));
        } else if (!rbBottleSign.isChecked()&&!rbBoxSign.isChecked()) {
            Toast.makeText(getActivity(), R.string.boxnit, Toast.LENGTH_SHORT).show();

        }
       else if (rbBottleSign.isChecked()&&etContent.getText().toString().length() == 0) {
            Toast.makeText(getActivity(), R.string.pls_enter_measurement, Toast.LENGTH_SHORT).show();

        }
        else if (rbBottleSign.isChecked()&& contentName == "") {
            Toast.makeText(getActivity(), R.string.pls_enter_measurement_unit, Toast.LENGTH_SHORT).show();

        }
        else if(!rbCan.isChecked()&&!rbPet.isChecked()&&!rbOther.isChecked()&&!rbBottle.isChecked()){
            Toast.makeText(getActivity(), R.string.pls_select_product_type, Toast.LENGTH_SHORT).show();
        }
        else if(!rbBottleSign.isChecked()&&!rbBoxSign.isChecked()){
            Toast.makeText(getActivity(), R.string.pls_select_type, Toast.LENGTH_SHORT).show();
        }
        else if (etEnterItem.getText().toString().length() == 0) {
            Toast.makeText(getActivity(), R.string.pls_enter_item, Toast.LENGTH_SHORT).show();
            etEnterItem.setError(getString(R.string.pls_enter_item));
        }  else if (rbBottleSign.isChecked() && etUnitCode.getText().toString().length() == 0) {
            Toast.makeText(getActivity(), R.string.pls_enter_unit_code, Toast.LENGTH_SHORT).show();
            etUnitCode.setError(getString(R.string.pls_enter_unit_code));
        } else if (rbBoxSign.isChecked() && etBoxCode.getText().toString().length() == 0) {
            Toast.makeText(getActivity(), R.string.pls_enter_box_code, Toast.LENGTH_SHORT).show();
            etBoxCode.setError(getString(R.string.pls_enter_box_code));


        } else if (rbBoxSign.isChecked() && etUnitPerBox.getText().toString().length() == 0) {
            Toast.makeText(getActivity(), R.string.pls_enter_of_unit, Toast.LENGTH_SHORT).show();
            etUnitPerBox.setError(getString(R.string.pls_enter_of_unit));
        } else if (rbBoxSign.isChecked() && etUnitCode.getText().toString().length() == 0) {
            Toast.makeText(getActivity(), R.string.pls_enter_unit_code, Toast.LENGTH_SHORT).show();
            etUnitCode.setError(getString(R.string.pls_enter_unit_code));
        } else if (rdbSubbox.isChecked() && etSubBoxCode.getText().toString().length() == 0) {
            Toast.makeText(getActivity(), R.string.pls_enter_of_subbox_code, Toast.LENGTH_SHORT).show();
            etSubBoxCode.setError(getString(R.string.pls_enter_of_subbox_code));
        } else if (rdbSubbox.isChecked() && etUnitPerSubBox.getText().toString().length() == 0) {
            Toast.makeText(getActivity(), R.string.pls_enter_of_sub_unit, Toast.LENGTH_SHORT).show();
            etUnitPerSubBox.setError(getString(R.string.pls_enter_of_sub_unit));
        } else {
            createJSON();
        }
    }

    /**
     * Reads every field, including hidden ones, which are sent as whatever text they hold, often
     * empty. It wraps the product with the session's event id and then starts the upload.
     */
    private void createJSON() {
        stock_object = new JSONObject();
        stock_array = new JSONArray();

        JSONArray array = new JSONArray();
        JSONObject child = new JSONObject();
        try {
            child.put("product_name", etProName.getText().toString());
            // The amount and label are joined with no space, so 330 and ml give "330ml". An
            // unpicked label adds nothing.
            child.put("product_measurement", etContent.getText().toString()+contentName);
            child.put("unit_per_box", etUnitPerBox.getText().toString());
            child.put("unit_per_subbox", etUnitPerSubBox.getText().toString());
            child.put("subbox_barcode", etSubBoxCode.getText().toString());
            // The JSON key item_type carries the container kind, and product_type carries box or
            // unit.
            child.put("item_type", product_type);
            child.put("product_type", item_type);

            // A box item sends the product code as box_barcode. A unit item sends it as
            // unit_barcode with an empty box_barcode.
            if (item_type.equals("box")){
                child.put("box_barcode", etProCode.getText().toString());
                child.put("unit_barcode", etUnitCode.getText().toString());
                // total_qty is units per box times item count, sent as text. For example, 12 per
                // box and 5 items gives "60". Text that is not a whole number also throws into the
                // catch below.
                child.put("total_qty", String.valueOf((Integer.parseInt(etUnitPerBox.getText().toString())*Integer.parseInt(etEnterItem.getText().toString()))));



            }
            else {
                child.put("unit_barcode", etProCode.getText().toString());
                child.put("box_barcode", "");
                // For a unit item the count is passed through unchanged as the quantity.
                child.put("total_qty", etEnterItem.getText().toString());

            }
        } catch (Exception e) {
            // A count too large for an int leaves the product incomplete, so nothing is sent.
            e.printStackTrace();
            Toast.makeText(getActivity(), R.string.some_error_occured, Toast.LENGTH_SHORT).show();
            return;
        }
        array.put(child);

        // The product goes under the event currently selected in the session.
        SessionManager sessionManager = new SessionManager(getActivity());
        HashMap<String, String> eventDetail = sessionManager.getSelectedEventDetails();

        stockObject = new JSONObject();

        try {
            stockObject.put("event_id", eventDetail.get("event_id"));
            stockObject.put("product", array);

        } catch (Exception e) {
            e.printStackTrace();
        }
        // stock_array is recreated on each call, so it holds exactly this one entry.
        stock_array.put(stockObject);

        Log.e(TAG, "createJSON: " + array + "****" + array);
        Log.e(TAG, "createJSON:stockBar " + stock_array);

        if (array.length() == 0) {
            Toast.makeText(getActivity(), getResources().getString(R.string.please_add_any_product_in_cart), Toast.LENGTH_SHORT).show();
        } else {
            addProductApi();
        }

    }

    /**
     * Shows the progress bar and posts the payload. Volley delivers the reply to one of the two
     * listeners below, and each listener decides whether to open the event screen, the login
     * screen, or save the payload for later.
     */
    private void addProductApi() {
        pBar.setVisibility(View.VISIBLE);

        final HashMap<String, String> loggedDetail = new SessionManager(getActivity()).getUserDetail();
                JSONObject inputObj = new JSONObject();
        try {

            // The array goes in as a JSON string, not a nested array, giving a body shaped like
            // {"new_product":"[{\"event_id\":...,\"product\":[...]}]"}.
            inputObj.put("new_product", stock_array.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.e("TAG", "Param: " + inputObj);

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, "https://inventory.example/api/add-new-product" ,inputObj, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                Log.e("addProduct_response",response.toString());
                Gson gson=new Gson();
                try {
                    // The reply is mapped onto CommonModel. A missing or mistyped field can throw
                    // here and land in the catch below.
                    CommonModel commonModel=gson.fromJson(response.toString(), CommonModel.class);
                    Log.e("tag","dssddsd"+commonModel.getStatus()+commonModel.getMessage());
                    // An error flag of false means the server accepted the product.
                    if (!commonModel.getError()){
                        Toast.makeText(getActivity(), R.string.product_has_been_submitted, Toast.LENGTH_SHORT).show();
                        changeFragments(new EventBarFragment());
                    } else {
                        // An unauthorized reply opens the login screen. Nothing is saved, and this
                        // screen stays on the back stack.
                        if(commonModel.getMessage().equals("unauthorized")) {
                            Intent intent = new Intent(getActivity(), LoginContainerActivity.class);
                            startActivity(intent);
                        }else {
                            Toast.makeText(getActivity(), R.string.failed_order, Toast.LENGTH_LONG).show();

                            // Any other rejection keeps the whole event entry as a pending record
                            // before leaving for the event screen.
                            ModelNewProductPendingOrder pendingOrder = new ModelNewProductPendingOrder();
                            pendingOrder.setPendingOrders(stockObject.toString());

                            databaseHelper.addNewProductPendingOrders(pendingOrder);
                            // Closing the helper here means a later save through this same helper
                            // reopens the database.
                            databaseHelper.close();
                            changeFragments(new EventBarFragment());
                        }
                    }
                }catch (Exception e1){
                    e1.printStackTrace();

                    FragmentActivity activity=getActivity();
                    // The reply can arrive after the fragment is detached. The activity check and
                    // isAdded guard keep this branch from touching a missing activity.
                    if(activity!=null && isAdded()) {
                        ModelNewProductPendingOrder pendingOrder = new ModelNewProductPendingOrder();
                        pendingOrder.setPendingOrders(stockObject.toString());

                        databaseHelper.addNewProductPendingOrders(pendingOrder);
                        databaseHelper.close();

                        Toast.makeText(activity, R.string.failed_order, Toast.LENGTH_LONG).show();
                        changeFragments(new BarFragment());
                    }
                }

                // Reached after every path in onResponse, including after a screen change.
                pBar.setVisibility(View.GONE);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.e("Error: " + error.getMessage());

                FragmentActivity activity=getActivity();
                // Same detachment guard as above. If the fragment is gone, the payload is not
                // saved and the progress bar is left as it is.
                if(activity!=null && isAdded()) {
                    ModelNewProductPendingOrder pendingOrder = new ModelNewProductPendingOrder();
                    pendingOrder.setPendingOrders(stockObject.toString());

                    databaseHelper.addNewProductPendingOrders(pendingOrder);
                    databaseHelper.close();

                    Toast.makeText(activity, R.string.failed_order, Toast.LENGTH_LONG).show();
                    pBar.setVisibility(View.GONE);
                    changeFragments(new BarFragment());

                }

            }
        }){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json; charset=UTF-8");
                // The bearer token is the one stored at login, read once when the request is
                // built.
                headers.put("Authorization", "Bearer " + loggedDetail.get("api_token"));
                return headers;
            }
        };
        // Each attempt waits up to 100000 ms, that is 100 seconds, with Volley's default retry
        // count and backoff multiplier.
        request.setRetryPolicy(new DefaultRetryPolicy(100000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        //Adding request to request queue
        AppController.getInstance().addToRequestQueue(request,"json_obj_req");
    }

    /**
     * Swaps the fragment in the activity's frame container and adds the change to the back stack,
     * so Back returns here. It needs the fragment to still be attached, because getActivity is
     * called directly.
     */
    public void changeFragments(Fragment fragment) {
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.frame, fragment);
        ft.addToBackStack(null);
        ft.commit();
    }



}
