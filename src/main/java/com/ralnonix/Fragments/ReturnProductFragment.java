/*
 * Shows and submits a return of stock for one event on a handheld device. The event comes from the
 * session or, if none is stored, from a spinner; picking one saves it in the session and starts
 * orderApi, which fetches the event's ordered products. Those products are stored as estimation
 * rows and copied into a local return cart in DatabaseHelper, each with a returned count of zero,
 * and products passed in through fragment arguments are appended with an ordered value of "---".
 * setReturnDataInList redraws the list from the cart after each change. Submit turns the cart into
 * JSON for returnStockApi; on success the cart is cleared, and on failures other than an
 * unauthorized reply the payload is kept as a pending order before the cart is cleared.
 */
package com.ralnonix.Fragments;

import android.content.Intent;
import android.device.ScanDevice;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ProgressBar;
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
import com.ralnonix.Adapter.AdapterReturn;
import com.ralnonix.Database.DatabaseHelper;
import com.ralnonix.Model.CommonModel;
import com.ralnonix.Model.EstimationData;
import com.ralnonix.Model.EventData;
import com.ralnonix.Model.ModelEstimation;
import com.ralnonix.Model.ModelReturn;
import com.ralnonix.Model.ModelReturnPendingOrder;
import com.ralnonix.Model.Product;
import com.ralnonix.R;
import com.ralnonix.Utils.AppController;
import com.ralnonix.Utils.SessionManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as its own click listener for the submit and add-more buttons, and onClick routes by view
 * id.
 */
public class ReturnProductFragment extends Fragment implements View.OnClickListener {

    public static final String TAG = "ReturnProduct";
    Spinner spBar;
    RecyclerView listReturn;
    Button btnSubmit, btnAddMore;
    /**
     * Stays null when ScanDevice cannot be created on this device; each use sits in a try that
     * catches Throwable, which also covers the NullPointerException that a null sm would raise.
     */
    ScanDevice sm;
    /**
     * stockObject holds the last payload built by createJSON; the response handlers in
     * returnStockApi save this same object as a pending order, so it has to be built before the
     * request is sent.
     */
    JSONObject stockObject, stock_data;
    ProgressBar pBar;
    TextView txtNoData;
    ArrayList<ModelReturn> modelReturnArrayList;
    ArrayList<EstimationData> modelEstimationArrayList;
    ArrayList<EventData> modelEventNameArrayList, modelEventNameList;
    ArrayList<Product> selectedProductList;
    /**
     * The product_* fields act as parameters for addProductInEstimationCart: orderApi fills them
     * for each returned row and then calls it. event_id is the current event, taken from the
     * session or from the spinner choice.
     */
    String selected_code, select_table, product_name, product_ordered, product_barcode, product_id,
            product_type, event_id, event_name;
    DatabaseHelper databaseHelper;
    /**
     * One-element array that wraps stockObject; its string form is the return_data value sent by
     * returnStockApi.
     */
    JSONArray stockBar;
    ArrayAdapter<String> spinnerAdapter;
    /**
     * Spinner labels: index 0 holds the placeholder prompt and index i+1 holds the name of
     * modelEventNameArrayList entry i.
     */
    ArrayList<String> eventList;
    /** Set once the argument product has been written into the cart. */
    boolean productAdded;

    public ReturnProductFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_return, container, false);
        getInitialized(view);
        return view;
    }

    /**
     * Binds the views, creates every list before any database read uses it, and ends with
     * setDataToSpinner, which needs both the event list and the bound views.
     */
    private void getInitialized(View view) {
        try {
            sm = new ScanDevice();
        } catch (Throwable e) {
            Log.i("SCANNER_ACTIVITY", "Scanner not instantiated - not a scanner?");
        }
        spBar = view.findViewById(R.id.spBar);
        listReturn = view.findViewById(R.id.listReturn);
        btnSubmit = view.findViewById(R.id.btnSubmit);
        btnAddMore = view.findViewById(R.id.btnAddMore);
        txtNoData = view.findViewById(R.id.txtNoData);
        pBar = view.findViewById(R.id.pBar);
        pBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(getActivity(), R.color.colorPrimary), PorterDuff.Mode.SRC_IN);
        btnAddMore.setOnClickListener(this);
        btnSubmit.setOnClickListener(this);
        eventList = new ArrayList<>();
        modelEventNameArrayList = new ArrayList<>();
        modelEventNameList = new ArrayList<>();
        modelReturnArrayList = new ArrayList<>();
        modelEstimationArrayList = new ArrayList<>();
        // returnCartList is declared further down, beside setReturnDataInList.
        returnCartList = new ArrayList<>();
        selectedProductList = new ArrayList<>();
        databaseHelper = new DatabaseHelper(getActivity());
        // Replaces the list created just above with the events read from the database; these names
        // fill the spinner.
        modelEventNameArrayList = databaseHelper.getEventsByName("");
        setDataToSpinner();
    }


    /**
     * Swaps the container R.id.frame for the given fragment and adds the swap to the back stack,
     * so Back returns to this screen.
     */
    public void changeFragments(Fragment fragment) {
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.frame, fragment);
        transaction.addToBackStack(null);
        // A server reply may come after the activity saved its state.
        transaction.commitAllowingStateLoss();
    }

    /**
     * Fills the spinner and then picks a mode from the session. With an event already stored, the
     * spinner is locked on it and the cart is seeded from local estimation rows. With no stored
     * event, the spinner stays enabled and a choice starts orderApi.
     */
    private void setDataToSpinner() {
        eventList.add(0, getResources().getString(R.string.select_event));
        for (int i = 0; i < modelEventNameArrayList.size(); i++) {
            eventList.add(modelEventNameArrayList.get(i).getEventName());
        }
        spinnerAdapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_code, eventList) {
            @Override
            public boolean isEnabled(int position) {
                // Position 0 is the prompt, and disabling it keeps it from being picked in the
                // dropdown.
                if (position == 0) {
                    return false;
                } else {
                    return true;
                }
            }
        };
        spinnerAdapter.setDropDownViewResource(R.layout.spinner_dropdown);
        spBar.setAdapter(spinnerAdapter);
        SessionManager sessionManager = new SessionManager(getActivity());
        sessionManager.getUserDetail();
        HashMap<String, String> selected_event = sessionManager.getSelectedEventDetails();
        // The selected event stored in the session decides the mode below; spinner_value is its
        // stored name, used to find the matching spinner row.
        String spinner_value = selected_event.get("event_name");
        event_id = selected_event.get("event_id");
        Log.e(TAG, "setDataToSpinner: " + event_id + spinner_value);

        // The two branches below run the same steps. They differ only in how an unset event is
        // detected: an empty or missing id in the first, null in the second.
        if (Build.MODEL.equals("IPDA018")) {
            if (event_id == null || event_id.equals("")) {
                spBar.setEnabled(true);
                txtNoData.setVisibility(View.VISIBLE);
                spBar.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                        // Skipping position 0 also ignores the call the spinner makes once its
                        // adapter is set, when it reports the prompt row as selected.
                        if (i != 0) {
                            product_name = adapterView.getItemAtPosition(i).toString();
                            modelEventNameList = databaseHelper.getEventsByName(product_name);
                            // If several events share the name, event_id ends as the id of the
                            // last one; if none match, it keeps its previous value.
                            for (EventData modelEventName : modelEventNameList) {
                                event_id = String.valueOf(modelEventName.getEventId());
                            }
                            SessionManager sessionManager = new SessionManager(getActivity());
                            HashMap<String, String> event_detail = sessionManager.getSelectedEventDetails();
                            // Writes the chosen id and name into the session while copying the
                            // other stored event details back unchanged, so createJSON later reads
                            // this event's id from the session.
                            sessionManager.selectedEventDetails(event_id, product_name, event_detail.get("event_date"), event_detail.get("address"), event_detail.get("event_contact"), event_detail.get("team_work_contact"), event_detail.get("sub_event_id"), event_detail.get("sub_event_name"), event_detail.get("sub_event_date"), event_detail.get("bar_id"), event_detail.get("bar_name"));
                            int selected_position = spBar.getSelectedItemPosition();
                            Log.e("tag", "modelEventNameList" + event_id + selected_position);
                            orderApi();
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {

                    }
                });
            } else {
                // ArrayAdapter.getPosition returns -1 when the stored name is not among the
                // labels.
                int spinner_position = spinnerAdapter.getPosition(spinner_value);
                spBar.setSelection(spinner_position);
                // Locked so the event cannot be changed while its products are in the cart.
                spBar.setEnabled(false);
                Log.e("tag", "spinner_value" + spinner_position + event_id + spinner_value);
                modelEstimationArrayList = databaseHelper.getEstimationData(event_id);
                Log.e("TAG", "position:unrecognised1 " + modelEstimationArrayList.size());
                // Each stored estimation row is copied into the return cart with a returned
                // quantity of "0"; a row already in the cart keeps the count entered for it.
                if (modelEstimationArrayList.size() != 0) {
                    // A single ModelReturn is reused: every pass overwrites its fields before
                    // handing it to addReturnProductCart.
                    ModelReturn modelReturn = new ModelReturn();
                    for (EstimationData modelEstimation : modelEstimationArrayList) {
                        Log.e("TAG", "onResponse: " + modelEstimation.getBarcode());
                        modelReturn.setProduct_id(modelEstimation.getProductId());
                        modelReturn.setProduct_name(modelEstimation.getProductName());
                        modelReturn.setProduct_barcode(modelEstimation.getBarcode());
                        modelReturn.setProduct_ordered(modelEstimation.getTotalQty().toString());
                        modelReturn.setProduct_type(modelEstimation.getType());
                        modelReturn.setProduct_returned("0");
                        if (databaseHelper.getReturnCart(String.valueOf(modelEstimation.getBarcode())).size() == 0) {
                            databaseHelper.addReturnProductCart(modelReturn);
                        }
                    }
                    setReturnDataInList();
                }
            }
        } else {
            if (event_id == null) {
                spBar.setEnabled(true);
                txtNoData.setVisibility(View.VISIBLE);
                spBar.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                        // Same handling as the branch above: store the chosen event in the
                        // session, then fetch its order.
                        if (i != 0) {
                            product_name = adapterView.getItemAtPosition(i).toString();
                            modelEventNameList = databaseHelper.getEventsByName(product_name);
                            for (EventData modelEventName : modelEventNameList) {
                                event_id = String.valueOf(modelEventName.getEventId());
                            }
                            SessionManager sessionManager = new SessionManager(getActivity());
                            HashMap<String, String> event_detail = sessionManager.getSelectedEventDetails();
                            sessionManager.selectedEventDetails(event_id, product_name, event_detail.get("event_date"), event_detail.get("address"), event_detail.get("event_contact"), event_detail.get("team_work_contact"), event_detail.get("sub_event_id"), event_detail.get("sub_event_name"), event_detail.get("sub_event_date"), event_detail.get("bar_id"), event_detail.get("bar_name"));
                            int selected_position = spBar.getSelectedItemPosition();
                            Log.e("tag", "modelEventNameList" + event_id + selected_position);
                            orderApi();
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {

                    }
                });
            } else {
                // Same steps as the other model branch: lock the spinner on the stored event and
                // seed the cart from its estimation rows.
                int spinner_position = spinnerAdapter.getPosition(spinner_value);
                spBar.setSelection(spinner_position);
                spBar.setEnabled(false);
                Log.e("tag", "spinner_value" + spinner_position + event_id + spinner_value);
                modelEstimationArrayList = databaseHelper.getEstimationData(event_id);
                Log.e("TAG", "position:unrecognised1 " + modelEstimationArrayList.size());
                if (modelEstimationArrayList.size() != 0) {
                    ModelReturn modelReturn = new ModelReturn();
                    for (EstimationData modelEstimation : modelEstimationArrayList) {
                        Log.e("TAG", "onResponse: " + modelEstimation.getBarcode());
                        modelReturn.setProduct_id(modelEstimation.getProductId());
                        modelReturn.setProduct_name(modelEstimation.getProductName());
                        modelReturn.setProduct_barcode(modelEstimation.getBarcode());
                        modelReturn.setProduct_ordered(modelEstimation.getTotalQty().toString());
                        modelReturn.setProduct_type(modelEstimation.getType());
                        modelReturn.setProduct_returned("0");
                        if (databaseHelper.getReturnCart(String.valueOf(modelEstimation.getBarcode())).size() == 0) {
                            databaseHelper.addReturnProductCart(modelReturn);
                        }
                    }
                    setReturnDataInList();
                }
            }
        }
    }

    /**
     * Posts the current event_id to the order endpoint. On success, each returned product is
     * stored as an estimation row through addProductInEstimationCart, and this event's estimation
     * rows are then copied into the return cart and the list redrawn. An error flag with the
     * message "unauthorized" opens the login screen instead.
     */
    private void orderApi() {
        pBar.setVisibility(View.VISIBLE);
        SessionManager sessionManager = new SessionManager(getActivity());
        // user is read later in getHeaders for the bearer token, which is why it is captured here.
        HashMap<String, String> user = sessionManager.getUserDetail();
        HashMap<String, String> eventDetail = sessionManager.getSelectedEventDetails();

        JSONObject param = new JSONObject();
        try {
            // With a null event_id, JSONObject.put removes the key instead of failing, so the
            // request is then sent without it.
            param.put("event_id", event_id);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.e("TAG", "Param: " + param);
        final JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, "https://stock.company.example/api/order", param,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        Log.e("order_response", response.toString());

                        Gson gson = new Gson();
                        // Gson maps the whole reply only to read its error flag and message; the
                        // product rows are parsed separately from the "data" array below.
                        ModelEstimation estimation = gson.fromJson(response.toString(), ModelEstimation.class);
                        try {
                            if (!estimation.getError()) {
                                JSONArray jsonArray = response.getJSONArray("data");
                                // Arrays.asList over the Gson array gives a fixed-size list, which
                                // is only iterated here.
                                List<EstimationData> estimationList = Arrays.asList(gson.fromJson(jsonArray.toString(), EstimationData[].class));
                                Log.e("TAG", "position:unrecognised12 " + estimationList.size());
                                for (EstimationData modelEstimationOrder : estimationList) {
                                    Log.e("TAG", "position:unrecognised13 " + modelEstimationOrder.getProductId());
                                    // These fields carry the row into addProductInEstimationCart,
                                    // which reads them instead of taking arguments.
                                    product_id = modelEstimationOrder.getProductId();
                                    product_name = modelEstimationOrder.getProductName();
                                    product_barcode = modelEstimationOrder.getBarcode();
                                    product_type = modelEstimationOrder.getType();
                                    product_ordered = modelEstimationOrder.getTotalQty().toString();
                                    addProductInEstimationCart();
                                }
                                String session_event_id = eventDetail.get("event_id");
                                Log.e("tag", "asdsdsds" + event_id+session_event_id);
                                // Reads the estimation rows back through getEstimationData for
                                // event_id rather than using estimationList directly.
                                modelEstimationArrayList = databaseHelper.getEstimationData(event_id);
                                Log.e("TAG", "position:unrecognised1 " + modelEstimationArrayList.size());
                                if (modelEstimationArrayList.size() != 0) {
                                    ModelReturn modelReturn = new ModelReturn();
                                    for (EstimationData modelEstimation : modelEstimationArrayList) {
                                        Log.e("TAG", "onResponse: " + modelEstimation.getBarcode());
                                        modelReturn.setProduct_id(modelEstimation.getProductId());
                                        modelReturn.setProduct_name(modelEstimation.getProductName());
                                        modelReturn.setProduct_barcode(modelEstimation.getBarcode());
                                        modelReturn.setProduct_ordered(modelEstimation.getTotalQty().toString());
                                        modelReturn.setProduct_type(modelEstimation.getType());
                                        modelReturn.setProduct_returned("0");
                                        // Here each row is written without the getReturnCart
                                        // barcode lookup that setDataToSpinner and onResume do
                                        // first.
                                        databaseHelper.addReturnProductCart(modelReturn);
                                    }
                                    setReturnDataInList();
                                }
                            } else {
                                // Only the message "unauthorized" is handled; any other server
                                // error leaves the screen as it is, apart from hiding the progress
                                // bar.
                                if (estimation.getMessage().equals("unauthorized")) {
                                    Intent intent = new Intent(getActivity(), LoginContainerActivity.class);
                                    startActivity(intent);
                                }
                            }
                        } catch (Exception e) {
                            // A missing "data" array or a parse failure lands here and shows the
                            // generic error while the user is still on this screen.
                            if (isAdded()) {
                                Toast.makeText(getActivity(), R.string.some_error_occured, Toast.LENGTH_LONG).show();
                            }
                            e.printStackTrace();
                        }
                        // Runs after either branch or the catch, so the progress bar is hidden
                        // even when parsing fails.
                        pBar.setVisibility(View.GONE);
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.e("Error: " + error.getMessage());
                FragmentActivity activity = getActivity();
                // Equivalent to activity != null && isAdded(), so a reply that arrives after the
                // user left shows no toast.
                if (!(activity == null || !isAdded())) {
                    Toast.makeText(activity, R.string.some_error_occured, Toast.LENGTH_LONG).show();
                    pBar.setVisibility(View.GONE);
                }
            }
        }) {

            /**
             * Passing some request headers
             */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json; charset=UTF-8");
                // Uses the api_token captured when orderApi ran, so a token changed in the session
                // afterwards is not seen by this request.
                headers.put("Authorization", "Bearer " + user.get("api_token"));
                return headers;
            }
        };
        // Timeout of 100000 ms, that is 100 seconds per attempt, with Volley's default retry count
        // and backoff multiplier.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(100000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Queued under the tag "json_obj_req", the same tag that returnStockApi uses.
        AppController.getInstance().addToRequestQueue(jsonObjectRequest, "json_obj_req");
    }

    /**
     * Stores one estimation row built from event_id and the product_* fields set by orderApi, so
     * those fields have to be filled before each call. Integer.valueOf throws
     * NumberFormatException on a non-numeric product_ordered, which the catch in orderApi turns
     * into the error toast.
     */
    private void addProductInEstimationCart() {
        SessionManager sessionManager = new SessionManager(AppController.getInstance());
        EstimationData modelEstimation = new EstimationData();
        modelEstimation.setEventId(event_id);
        // product_id is already a String; String.valueOf turns a null id into the text "null".
        modelEstimation.setProductId(String.valueOf(product_id));
        modelEstimation.setProductName(product_name);
        modelEstimation.setBarcode(product_barcode);
        modelEstimation.setType(product_type);
        modelEstimation.setTotalQty(Integer.valueOf(product_ordered));
        databaseHelper.addEstimationData(modelEstimation);
        databaseHelper.close();
    }

    /**
     * Builds a cart row from the given values, returned count included, and stores it through
     * addReturnProductCart; it neither reloads returnCartList nor redraws the list.
     */
    public void upDateReturnedProduct(String id, String name, String barcode, String type, String ordered, String returned) {
        ModelReturn modelReturn = new ModelReturn();
        modelReturn.setProduct_id(id);
        modelReturn.setProduct_name(name);
        modelReturn.setProduct_barcode(barcode);
        modelReturn.setProduct_ordered(ordered);
        modelReturn.setProduct_type(type);
        modelReturn.setProduct_returned(returned);
        databaseHelper.addReturnProductCart(modelReturn);
    }

    /**
     * Snapshot of the cart shown by the current AdapterReturn, replaced on each
     * setReturnDataInList call.
     */
    ArrayList<ModelReturn> returnCartList;

    /**
     * Rebuilds the list from the cart in the database each time, creating a new AdapterReturn
     * rather than updating the old one. An empty cart shows the no-data text and hides both
     * buttons, so Submit and Add More appear only once the cart has a row.
     */
    private void setReturnDataInList() {
        returnCartList = databaseHelper.getReturnCart("");
        Log.e("TAG", "setReturnDataInList: " + returnCartList.size());
        if (returnCartList.size() != 0) {
            // The adapter receives this fragment as well as the list.
            AdapterReturn adapterReturn = new AdapterReturn(getActivity(), returnCartList, this);
            RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
            listReturn.setItemAnimator(new DefaultItemAnimator());
            listReturn.setLayoutManager(mLayoutManager);
            listReturn.setAdapter(adapterReturn);
            adapterReturn.notifyDataSetChanged();
            txtNoData.setVisibility(View.GONE);
            btnAddMore.setVisibility(View.VISIBLE);
            btnSubmit.setVisibility(View.VISIBLE);
        } else {
            txtNoData.setVisibility(View.VISIBLE);
            btnAddMore.setVisibility(View.GONE);
            btnSubmit.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        // Submit builds and sends the payload via createJSON; Add More replaces this screen with
        // SearchReturnProductFragment on the back stack.
        switch (view.getId()) {
            case R.id.btnSubmit:
                createJSON();
                break;
            case R.id.btnAddMore:
                changeFragments(new SearchReturnProductFragment());
        }
    }

    /**
     * Looks selected_code up in the table named by select_table and appends each match to the cart
     * with a returned count of "0". The three branches differ only in the lookup used and in which
     * barcode is stored: the product, subbox or unit barcode. Any other table name, including the
     * "" that onResume passes after the first add, adds nothing, but the list is still refreshed.
     */
    private void addNewProductToCart(String select_table, String selected_code) {
        Log.e("TAG", "addNewProductToCart: " + selected_code);
        ModelReturn modelReturn = new ModelReturn();
        if (select_table.equals("product")) {
            selectedProductList = databaseHelper.getProductByEANCode(selected_code);
            for (Product product : selectedProductList) {
                modelReturn.setProduct_id(product.getId().toString());
                modelReturn.setProduct_name(product.getProductName());
                modelReturn.setProduct_barcode(product.getBarcode());
                // "---" marks a product with no ordered count from the estimation; createJSON
                // sends only the returned count, never this field.
                modelReturn.setProduct_ordered("---");
                modelReturn.setProduct_type(product.getType());
                modelReturn.setProduct_returned("0");
                databaseHelper.addReturnProductCart(modelReturn);
            }
        } else if (select_table.equals("subbox")) {
            selectedProductList = databaseHelper.getSubBoxByCode(selected_code);
            for (Product product : selectedProductList) {
                modelReturn.setProduct_id(product.getId().toString());
                modelReturn.setProduct_name(product.getProductName());
                modelReturn.setProduct_barcode(product.getSubboxBarcode());
                modelReturn.setProduct_ordered("---");
                modelReturn.setProduct_type(product.getType());
                modelReturn.setProduct_returned("0");
                databaseHelper.addReturnProductCart(modelReturn);
            }
        } else if (select_table.equals("unit")) {
            selectedProductList = databaseHelper.getSingleUnitByCode(selected_code);
            for (Product product : selectedProductList) {
                modelReturn.setProduct_id(product.getId().toString());
                modelReturn.setProduct_name(product.getProductName());
                modelReturn.setProduct_barcode(product.getUnitBarcode());
                modelReturn.setProduct_ordered("---");
                modelReturn.setProduct_type(product.getType());
                modelReturn.setProduct_returned("0");
                databaseHelper.addReturnProductCart(modelReturn);
            }
        }
        setReturnDataInList();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.e("TAG", "getInitialized:Argu ");
        // Arguments stay set for the fragment's lifetime, so this branch runs on every resume once
        // a code has been passed in; the product is written into the cart on the first resume only.
        if (getArguments() != null) {
            selected_code = getArguments().getString("product_art");
            select_table = getArguments().getString("from_table");
            Log.e("TAG", "getInitialized:getArguments " + selected_code);
            // Example: on the first resume with from_table "unit", the unit match is added and
            // productAdded is set; a later resume passes "", so no branch matches and only
            // setReturnDataInList runs.
            addNewProductToCart(productAdded ? "" : select_table, selected_code);
            productAdded = true;
        } else {
            // With no arguments, the cart is filled from the estimation rows of the current
            // event_id; rows already in the cart are kept.
            modelEstimationArrayList = databaseHelper.getEstimationData(event_id);
            Log.e("TAG", "position:unrecognised1 " + modelEstimationArrayList.size());
            if (modelEstimationArrayList.size() != 0) {
                ModelReturn modelReturn = new ModelReturn();
                for (EstimationData modelEstimation : modelEstimationArrayList) {
                    Log.e("TAG", "onResponse: " + modelEstimation.getBarcode());
                    modelReturn.setProduct_id(modelEstimation.getProductId());
                    modelReturn.setProduct_name(modelEstimation.getProductName());
                    modelReturn.setProduct_barcode(modelEstimation.getBarcode());
                    modelReturn.setProduct_ordered(modelEstimation.getTotalQty().toString());
                    modelReturn.setProduct_type(modelEstimation.getType());
                    modelReturn.setProduct_returned("0");
                    if (databaseHelper.getReturnCart(String.valueOf(modelEstimation.getBarcode())).size() == 0) {
                        databaseHelper.addReturnProductCart(modelReturn);
                    }
                }
            }
            // Redraws even when there are no estimation rows, so a cart filled earlier still
            // shows.
            setReturnDataInList();
        }
    }

    /**
     * Not an override, because Fragment has no key callback, so this runs only when other code
     * calls it. Every key except the menu key closes the scanner; the listed keys take an early
     * return and the rest reach the else.
     */
    public void onKeyDown(int charCode, KeyEvent event) {
        int code = event.getKeyCode();
        System.out.println("charCode = " + charCode + " " + event);

        // scanner trigger keys
        if ((event.getKeyCode() == 302)
                || (event.getKeyCode() == 301)
                || (event.getKeyCode() == 303)) {
            try {
                // Catching Throwable also covers sm being null when ScanDevice could not be
                // created.
                sm.closeScan();
            } catch (Throwable e) {
                Log.i("SCANNER_ACTIVITY", "Scanner not instantiated - not a scanner?");
            }
            return;

        } else {
            if (code != KeyEvent.KEYCODE_MENU) {
                try {
                    sm.closeScan();
                } catch (Throwable e) {
                    Log.i("SCANNER_ACTIVITY", "Scanner not instantiated - not a scanner?");
                }
            }
        }
    }


    /**
     * Turns the cart into the return payload and sends it only when the cart has at least one row.
     * Each row becomes an object with product_id, product_barcode, product_type and qty, where qty
     * is the returned count and not the ordered one. The event id comes from the session, not from
     * the event_id field. Example: a two-row cart gives stockBar = [{"event_id": id, "product":
     * [row1, row2]}].
     */
    private void createJSON() {
        stock_data = new JSONObject();
        ArrayList<ModelReturn> returnCart = databaseHelper.getReturnCart("");
        JSONArray stock = new JSONArray();
        stockBar = new JSONArray();

        for (ModelReturn modelReturn : returnCart) {
            JSONObject product = new JSONObject();
            try {
                product.put("product_id", modelReturn.getProduct_id());
                product.put("product_barcode", modelReturn.getProduct_barcode());
                product.put("product_type", modelReturn.getProduct_type());
                product.put("qty", modelReturn.getProduct_returned());
            } catch (Exception e) {
                e.printStackTrace();
            }
            stock.put(product);
        }
        SessionManager sessionManager = new SessionManager(getActivity());
        HashMap<String, String> eventDetail = sessionManager.getSelectedEventDetails();
        stockObject = new JSONObject();
        try {
            stockObject.put("event_id", eventDetail.get("event_id"));
            stockObject.put("product", stock);
        } catch (Exception e) {
            e.printStackTrace();
        }
        stockBar.put(stockObject);
        Log.e(TAG, "createJSON:stockBar " + stockBar);
        // Checks the rows built above, so an empty cart never reaches returnStockApi.
        if (stock.length() == 0) {
            Toast.makeText(getActivity(), getResources().getString(R.string.please_add_any_product_in_cart), Toast.LENGTH_SHORT).show();
        } else {
            returnStockApi();
        }
    }

    /**
     * Posts stockBar and settles the cart by the outcome. Accepted: the cart is cleared and
     * EventBarFragment shown. Unauthorized: the login screen opens and the cart is left as it is.
     * Any other server error: stockObject is saved as a pending order, the cart cleared and
     * EventBarFragment shown. A parse or network error does the same saving but shows BarFragment,
     * and only while the fragment is attached.
     */
    private void returnStockApi() {
        pBar.setVisibility(View.VISIBLE);
        SessionManager sessionManager = new SessionManager(getActivity());
        HashMap<String, String> user = sessionManager.getUserDetail();
        // Creating volley request obj
        Map<String, String> params = new HashMap();
        // stockBar goes in as a string, so the body is {"return_data": "[...]"}, with the array
        // JSON-encoded inside a string value rather than nested as an array.
        params.put("return_data", stockBar.toString());

        Log.e("TAG", "Param: " + params);
        final JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, "https://stock.company.example/api/add-return-data", new JSONObject(params),
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        Log.e("return_response", response.toString());

                        Gson gson = new Gson();
                        // Set once the server has accepted the return, so that no later step
                        // stores it as a pending order as well.
                        boolean submitted = false;
                        try {
                            // Parsing sits inside the try, so a body that Gson cannot map goes to
                            // the catch and the payload is kept as pending.
                            CommonModel modelCommon = gson.fromJson(response.toString(), CommonModel.class);
                            Log.e("tag", "dssddsd" + modelCommon.getStatus() + modelCommon.getMessage());
                            if (!modelCommon.getError()) {
                                // On success the cart is cleared and the user is taken to
                                // EventBarFragment, as on a server-reported failure. The
                                // parse-error and network-error paths go to BarFragment instead.
                                databaseHelper.deleteReturnCart();
                                databaseHelper.close();
                                submitted = true;
                                Toast.makeText(getActivity(), R.string.product_has_been_submitted, Toast.LENGTH_SHORT).show();
                                changeFragments(new EventBarFragment());
                            } else {
                                // An unauthorized reply keeps the cart and stores nothing as
                                // pending, so the same items can be submitted after logging in.
                                if (modelCommon.getMessage().equals("unauthorized")) {
                                    Intent intent = new Intent(getActivity(), LoginContainerActivity.class);
                                    startActivity(intent);
                                } else {
                                    Toast.makeText(getActivity(), R.string.failed_order, Toast.LENGTH_LONG).show();

                                    ModelReturnPendingOrder modelReturnPendingOrder = new ModelReturnPendingOrder();
                                    // The pending record holds stockObject alone, not the
                                    // one-element stockBar array that was sent.
                                    modelReturnPendingOrder.setPendingOrders(stockObject.toString());
                                    databaseHelper.addReturnPendingOrders(modelReturnPendingOrder);
                                    databaseHelper.deleteReturnCart();
                                    databaseHelper.close();
                                    changeFragments(new EventBarFragment());
                                }
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            // getActivity() returns null once the fragment is detached, so nothing
                            // touches the UI or database after the user has left. A return the
                            // server accepted is not stored as pending.
                            FragmentActivity activity = getActivity();
                            if (!(activity == null || !isAdded()) && !submitted) {
                                ModelReturnPendingOrder modelReturnPendingOrder = new ModelReturnPendingOrder();
                                modelReturnPendingOrder.setPendingOrders(stockObject.toString());
                                databaseHelper.addReturnPendingOrders(modelReturnPendingOrder);
                                databaseHelper.deleteReturnCart();
                                databaseHelper.close();
                                Toast.makeText(activity, R.string.some_error_occured, Toast.LENGTH_LONG).show();
                                changeFragments(new BarFragment());

                            }
                        }
                        // Reached on every path through onResponse, including after
                        // changeFragments has replaced this screen.
                        pBar.setVisibility(View.GONE);
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.e("Error: " + error.getMessage());
                FragmentActivity activity = getActivity();
                // A timed-out or failed submission is kept as pending only while the fragment is
                // attached; after the user has left, nothing is stored and the cart stays as it
                // is.
                if (!(activity == null || !isAdded())) {
                    ModelReturnPendingOrder modelReturnPendingOrder = new ModelReturnPendingOrder();
                    modelReturnPendingOrder.setPendingOrders(stockObject.toString());
                    databaseHelper.addReturnPendingOrders(modelReturnPendingOrder);
                    databaseHelper.deleteReturnCart();
                    databaseHelper.close();
                    Toast.makeText(activity, R.string.some_error_occured, Toast.LENGTH_LONG).show();
                    pBar.setVisibility(View.GONE);
                    changeFragments(new BarFragment());
                }
            }
        }) {

            /**
             * Passing some request headers
             */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json; charset=UTF-8");
                // Uses the token from the session map captured at the start of returnStockApi.
                headers.put("Authorization", "Bearer "+ user.get("api_token"));
                return headers;
            }
        };
        // Same 100-second timeout as the order request, but the return is not resent, so a slow
        // reply cannot record it twice.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(100000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(jsonObjectRequest,"json_obj_req");
    }

}
