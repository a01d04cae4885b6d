/*
 * Records a delivery for an event: it keeps a local cart of the event's products, lets the user
 * add items, and submits the delivered counts to a server. On creation the spinner is filled with
 * stored events. If the session already names an event, the spinner is locked to it and the cart
 * is seeded from that event's stored estimation rows. Otherwise, picking an event saves it to the
 * session and fetches its order, which is stored as estimation rows and then copied into the cart.
 * onResume either adds a product passed in as arguments or reseeds and shows the cart. Submitting
 * builds a payload in stockObject and delievery_bar for deliveryProductApi, and that payload is
 * kept as a pending order when the server refuses it or the request fails.
 */
package com.ralnonix.Fragments;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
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
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.ralnonix.Activity.LoginContainerActivity;
import com.ralnonix.Adapter.AdapterDeliveryProduct;
import com.ralnonix.Database.DatabaseHelper;
import com.ralnonix.Model.CommonModel;
import com.ralnonix.Model.EstimationData;
import com.ralnonix.Model.EventData;
import com.ralnonix.Model.ModelDeliveryPendingOrder;
import com.ralnonix.Model.ModelEstimation;
import com.ralnonix.Model.ModelReturn;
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

public class DeliveryFragment extends Fragment implements View.OnClickListener {

    public static final String TAG = "Delivery";
    Spinner spBar;
    Button btnAddMore;
    Button btnSubmit;
    ArrayAdapter<String> spinnerAdapter;
    Bundle bundle;
    FragmentManager fragmentManager;
    FragmentTransaction fragmentTransaction;
    Fragment fragment;
    ArrayList<String> eventNames;

    RecyclerView list;
    ProgressBar pBar;
    TextView txtNoData;
    /**
     * Rows shown in the list. setReturnDataInList reloads them from the database on every call, so
     * the database cart, not this list, is what createJSON submits.
     */
    ArrayList<ModelReturn> deliveryCartList;
    ArrayList<Product> productArrayList;
    ArrayList<Product> subBoxArrayList;
    ArrayList<Product> singleUnitArrayList;
    ArrayList<Product> selectedProductList;
    DatabaseHelper dbHelper;
    ArrayList<EventData> modelEventNameArrayList;
    ArrayList<EstimationData> productDataArrayList;
    /**
     * Table name and product code taken from the fragment arguments in onResume and passed to
     * addNewProductToCart.
     */
    String select_table, selected_code;
    ArrayList<EstimationData> modelEstimationArrayList;
    ArrayList<EventData> modelEventNameList;
    /**
     * Scratch fields for one ordered line. orderApi sets product_id, product_name, barcode,
     * product_type and product_qty before each addProductInCart call, which reads them back, so
     * they must all be set before that call.
     */
    String product_qty, product_type;
    int product_id;
    String product_name, unit_barcode, barcode;
    String product_code;
    /**
     * Id of the event being delivered to. It is read from the session in setDataToSpinner and
     * replaced when the user picks an event. orderApi sends it and onResume seeds the cart with
     * it; createJSON reads the id from the session instead.
     */
    String event_id;
    /**
     * Built together by createJSON and read later by deliveryProductApi and its failure handlers,
     * so createJSON must run first. The array wraps stockObject, and only stockObject is saved as
     * a pending order.
     */
    JSONArray delievery_bar;
    JSONObject stockObject;
    /** Set once the argument product has been written into the cart. */
    boolean productAdded;

    public DeliveryFragment() {
        // Required empty public constructor
    }

    @Override

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_delivery, container, false);
        // Must run before the view is returned. onResume, which comes later, relies on dbHelper,
        // the list views and event_id being set here.
        getInitialized(view);

        return view;
    }

    private void getInitialized(View view) {
        btnAddMore = (Button) view.findViewById(R.id.btnAddMore);
        btnSubmit = (Button) view.findViewById(R.id.btnSubmit);
        spBar = (Spinner) view.findViewById(R.id.spBar);
        list = (RecyclerView) view.findViewById(R.id.list);
        pBar = (ProgressBar) view.findViewById(R.id.pBar);
        txtNoData = (TextView) view.findViewById(R.id.txtNoData);
        // Tints the progress spinner with the primary colour. SRC_IN keeps the drawable's shape
        // and replaces its colour.
        pBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(getActivity(), R.color.colorPrimary), PorterDuff.Mode.SRC_IN);
        eventNames = new ArrayList<>();
        productDataArrayList = new ArrayList<>();
        modelEventNameList = new ArrayList<>();
        dbHelper = new DatabaseHelper(getActivity());
        productArrayList = new ArrayList<>();
        subBoxArrayList = new ArrayList<>();
        singleUnitArrayList = new ArrayList<>();
        deliveryCartList = new ArrayList<>();
        modelEstimationArrayList = new ArrayList<>();
        btnAddMore.setOnClickListener(this);
        btnSubmit.setOnClickListener(this);
        modelEventNameArrayList = new ArrayList<>();
        // Replaces the empty list created just above. These events fill the spinner, in the order
        // the helper returns them.
        modelEventNameArrayList = dbHelper.getEventsByName("");
        Log.e("TAG", "shopdetails: " + modelEventNameArrayList.size());
        setDataToSpinner();
    }

    private void setDataToSpinner() {
        // The placeholder sits at index 0, so spinner position i shows event i-1. With three
        // stored events the spinner holds four entries, and the first event appears at position 1.
        eventNames.add(0, getResources().getString(R.string.select_event));
        for (int i = 0; i < modelEventNameArrayList.size(); i++) {
            eventNames.add(modelEventNameArrayList.get(i).getEventName());
        }

        // Overrides isEnabled so the placeholder at position 0 is greyed out and cannot be picked
        // from the dropdown; every other row stays selectable.
        spinnerAdapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_code, eventNames) {
            @Override
            public boolean isEnabled(int position) {

                if (position == 0) {
                    return false;
                } else {
                    return true;
                }
            }
        };

        spinnerAdapter.setDropDownViewResource(R.layout.spinner_dropdown);
        spBar.setAdapter(spinnerAdapter);

        SessionManager session = new SessionManager(getActivity());
        session.getUserDetail();
        // Stored selection from the session. Its event_name and event_id decide below whether the
        // spinner is locked or left open.
        HashMap<String, String> event = session.getSelectedEventDetails();
        String spinner_value = event.get("event_name");
        event_id = event.get("event_id");
        // The device model chooses between the two branches below, which differ only in how an
        // absent event id is detected.
        String deviceName = Build.MODEL;
        Log.e(TAG, "setDataToSpinner:del " + event_id + spinner_value);
        // The two branches below do the same work. This one treats an empty or missing stored event
        // id as no event selected; the other treats a null id as no event selected.
        if (deviceName.equals("IPDA018")) {
            // No stored event: the spinner stays enabled and the no-data message shows until an
            // event is chosen.
            if (event_id == null || event_id.equals("")) {
                spBar.setEnabled(true);
                txtNoData.setVisibility(View.VISIBLE);
                spBar.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                        // A spinner also reports its starting selection, the placeholder. This
                        // check stops that from starting an order fetch.
                        if (position != 0) {
                            product_name = adapterView.getItemAtPosition(position).toString();
                            // If several events share the chosen name, event_id ends as the id of
                            // the last match. If none match, event_id keeps its earlier value.
                            modelEventNameList = dbHelper.getEventsByName(product_name);
                            for (EventData eventData : modelEventNameList) {
                                event_id = String.valueOf(eventData.getEventId());
                            }
                            SessionManager session = new SessionManager(getActivity());
                            HashMap<String, String> event = session.getSelectedEventDetails();
                            // Saves the new id and name into the session. The other stored fields
                            // are read back and passed through unchanged, so sub-event and bar
                            // details survive the switch.
                            session.selectedEventDetails(event_id, product_name, event.get("event_date"), event.get("address"), event.get("event_contact"), event.get("team_work_contact"), event.get("sub_event_id"), event.get("sub_event_name"), event.get("sub_event_date"), event.get("bar_id"), event.get("bar_name"));
                            int spinner_value_position = spBar.getSelectedItemPosition();
                            Log.e("tag", "modelEventNameList" + event_id + spinner_value_position);
                            // Fetches the chosen event's order; the cart is filled and shown only
                            // when the reply arrives.
                            orderApi();
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {

                    }
                });
            } else {
                // Selects the stored event by name, then disables the spinner so the event cannot
                // be changed from this screen. ArrayAdapter.getPosition gives -1 when the name is
                // not in the list.
                spBar.setSelection(spinnerAdapter.getPosition(spinner_value));
                spBar.setEnabled(false);
                Log.e("tag", "spinner_value" + spinnerAdapter.getPosition(spinner_value) + event_id + spinner_value);
                // Copies the event's stored estimation rows into the delivery cart. Ordered and
                // returned both start at the total quantity, so by default everything ordered is
                // delivered. For a total of 12, both fields become "12". A row already in the cart
                // keeps the count entered for it.
                modelEstimationArrayList = dbHelper.getEstimationData(event_id);
                Log.e("TAG", "position:unrecognised1 " + modelEstimationArrayList.size());
                if (modelEstimationArrayList.size() != 0) {
                    // A single ModelReturn is reused for every row, and its fields are overwritten
                    // on each pass before it is handed to the helper.
                    ModelReturn modelReturn = new ModelReturn();
                    for (EstimationData productData : modelEstimationArrayList) {
                        Log.e("TAG", "onResponse: " + productData.getBarcode());
                        modelReturn.setProduct_id(productData.getProductId());
                        modelReturn.setProduct_name(productData.getProductName());
                        modelReturn.setProduct_barcode(productData.getBarcode());
                        modelReturn.setProduct_ordered((productData.getTotalQty()).toString());
                        modelReturn.setProduct_returned((productData.getTotalQty()).toString());
                        modelReturn.setProduct_type(productData.getType());
                        // Looks up the cart by barcode, so a row is added only when no cart row
                        // with that barcode exists yet.
                        if (dbHelper.getDeliveryCart(String.valueOf(productData.getBarcode())).size() == 0) {
                            dbHelper.addDeliveryProductCart(modelReturn);
                        }
                    }
                }
            }
        } else {
            // Only a null id counts as no event here.
            if (event_id == null) {
                spBar.setEnabled(true);
                txtNoData.setVisibility(View.VISIBLE);
                spBar.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                        if (position != 0) {
                            product_name = adapterView.getItemAtPosition(position).toString();
                            modelEventNameList = dbHelper.getEventsByName(product_name);
                            for (EventData eventData : modelEventNameList) {
                                event_id = String.valueOf(eventData.getEventId());
                            }
                            SessionManager session = new SessionManager(getActivity());
                            HashMap<String, String> event = session.getSelectedEventDetails();
                            session.selectedEventDetails(event_id, product_name, event.get("event_date"), event.get("address"), event.get("event_contact"), event.get("team_work_contact"), event.get("sub_event_id"), event.get("sub_event_name"), event.get("sub_event_date"), event.get("bar_id"), event.get("bar_name"));
                            int spinner_value_position = spBar.getSelectedItemPosition();
                            Log.e("tag", "modelEventNameList" + event_id + spinner_value_position);
                            orderApi();
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {

                    }
                });
            } else {
                spBar.setSelection(spinnerAdapter.getPosition(spinner_value));
                spBar.setEnabled(false);
                Log.e("tag", "spinner_value" + spinnerAdapter.getPosition(spinner_value) + event_id + spinner_value);
                // Same cart seeding as the other branch: ordered and returned both start at the
                // stored total quantity, and rows already in the cart are kept.
                modelEstimationArrayList = dbHelper.getEstimationData(event_id);
                Log.e("TAG", "position:unrecognised1 " + modelEstimationArrayList.size());
                if (modelEstimationArrayList.size() != 0) {
                    // One ModelReturn is reused and overwritten for every estimation row.
                    ModelReturn modelReturn = new ModelReturn();
                    for (EstimationData productData : modelEstimationArrayList) {
                        Log.e("TAG", "onResponse: " + productData.getBarcode());
                        modelReturn.setProduct_id(productData.getProductId());
                        modelReturn.setProduct_name(productData.getProductName());
                        modelReturn.setProduct_barcode(productData.getBarcode());
                        modelReturn.setProduct_ordered((productData.getTotalQty()).toString());
                        modelReturn.setProduct_returned((productData.getTotalQty()).toString());
                        modelReturn.setProduct_type(productData.getType());
                        // Adds a row only when no cart row has this barcode.
                        if (dbHelper.getDeliveryCart(String.valueOf(productData.getBarcode())).size() == 0) {
                            dbHelper.addDeliveryProductCart(modelReturn);
                        }
                    }
                }
            }
        }

    }

    @Override
    public void onClick(View v) {
        // Dispatches on the id of the tapped view. The two buttons either open the product search
        // screen, reachable back through the back stack, or build and send the delivery.
        int id = v.getId();
        switch (id) {
            case R.id.btnAddMore:
                changeFragments(new SearchDeliveryProductFragment());
                break;
            case R.id.btnSubmit:
                createJSON();
                break;
        }
    }

    private void orderApi() {

        // Shown for the whole request. It is hidden after the reply is handled, or by the error
        // listener only while the fragment is attached.
        pBar.setVisibility(View.VISIBLE);

        SessionManager session = new SessionManager(getActivity());
        // Read once and captured as final, so getHeaders uses the token that was stored when the
        // request was built.
        final HashMap<String, String> user = session.getUserDetail();
        HashMap<String, String> event = session.getSelectedEventDetails();

        JSONObject jsonObject = new JSONObject();
        try {
            // The body carries only the event id. The org.json put drops the key when the value is
            // null.
            jsonObject.put("event_id", event_id);

        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.e("TAG", "Param: " + jsonObject);
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                "https://stock.backend-host.example/api/order", jsonObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        Log.e("order_response", response.toString());
                        Gson gson = new Gson();

                        ModelEstimation modelEstimation = new ModelEstimation();
                        // Parses only the envelope, for its error flag and message. The order
                        // lines are read separately from the "data" array.
                        modelEstimation = gson.fromJson(response.toString(), ModelEstimation.class);

                        try {

                            if (!modelEstimation.getError()) {

                                JSONArray array = response.getJSONArray("data");
                                ArrayList<EstimationData> productDataArrayList = new ArrayList<>();
                                // Gson maps each element of the data array to an EstimationData.
                                EstimationData[] estimationDataList = gson.fromJson(array.toString(), EstimationData[].class);
                                List<EstimationData> orderedProductList = Arrays.asList(estimationDataList);

                                Log.e("TAG", "position:unrecognised12 " + orderedProductList.size());
                                for (EstimationData orderedProduct : orderedProductList) {

                                    Log.e("TAG", "position:unrecognised13 " + orderedProduct.getProductId());


                                    // A non-numeric product id throws here. The catch below then
                                    // shows the error toast; lines already stored stay stored and
                                    // the remaining lines are skipped.
                                    product_id = Integer.parseInt(orderedProduct.getProductId());
                                    product_name = orderedProduct.getProductName();
                                    barcode = orderedProduct.getBarcode();
                                    product_type = orderedProduct.getType();
                                    // The total is turned into text here and parsed back to an int
                                    // in addProductInCart. A total of 5 is stored as 5, while a
                                    // missing total becomes "null" and fails that parse.
                                    product_qty = String.valueOf(orderedProduct.getTotalQty());
                                    // Stores this line as an estimation row for event_id using the
                                    // fields just set.
                                    addProductInCart();
                                }
                                // Rereads all estimation rows for the event, including those just
                                // stored, and copies them into the cart. Ordered and returned both
                                // start at the total.
                                modelEstimationArrayList = dbHelper.getEstimationData(event_id);
                                Log.e("TAG", "position:unrecognised1 " + modelEstimationArrayList.size());
                                if (modelEstimationArrayList.size() != 0) {
                                    ModelReturn modelReturn = new ModelReturn();
                                    for (EstimationData productData : modelEstimationArrayList) {
                                        Log.e("TAG", "onResponse: " + productData.getBarcode());
                                        modelReturn.setProduct_id(productData.getProductId());
                                        modelReturn.setProduct_name(productData.getProductName());
                                        modelReturn.setProduct_barcode(productData.getBarcode());
                                        modelReturn.setProduct_ordered((productData.getTotalQty()).toString());
                                        modelReturn.setProduct_returned((productData.getTotalQty()).toString());
                                        modelReturn.setProduct_type(productData.getType());
                                        // Every row is passed to addDeliveryProductCart here with
                                        // no getDeliveryCart lookup first, unlike the seeding in
                                        // setDataToSpinner and onResume.
                                        dbHelper.addDeliveryProductCart(modelReturn);
                                    }
                                }

                                // Redraws the list from the cart now that it has been filled.
                                setReturnDataInList();
                            } else if (modelEstimation.getMessage().equals("unauthorized")) {
                                Intent intent = new Intent(getActivity(), LoginContainerActivity.class);
                                startActivity(intent);
                            }

                        } catch (Exception e) {
                            // The reply can arrive after the user has left this screen.
                            if (isAdded()) {
                                Toast.makeText(getActivity(), R.string.some_error_occured, Toast.LENGTH_LONG).show();
                            }
                            e.printStackTrace();
                        }
                        // Runs after both a handled reply and a caught exception.
                        pBar.setVisibility(View.GONE);
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.e("Error: " + error.getMessage());
                FragmentActivity activity = getActivity();
                // The reply may arrive after the user has left. The toast is shown and the
                // progress bar hidden only while the fragment is attached.
                if (activity != null && isAdded()) {
                    Toast.makeText(getActivity(), R.string.some_error_occured, Toast.LENGTH_LONG).show();
                    pBar.setVisibility(View.GONE);
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json; charset=UTF-8");
                // The API token from the stored user details is sent as a bearer token on every
                // request.
                headers.put("Authorization", "Bearer " + user.get("api_token"));
                return headers;
            }
        };

        //Set the timeout value of 100000 ms
        int socketTimeout = 100000;
        // Allows 100 seconds per attempt, with the library's default retry count and backoff, so a
        // timed-out order fetch can be sent again.
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        jsonObjReq.setRetryPolicy(policy);
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonObjReq,
                "json_obj_req");

    }

    public void changeFragments(Fragment myFragment) {
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Swaps the fragment in the container R.id.frame. Adding the transaction to the back stack
        // lets Back return to this screen.
        transaction.replace(R.id.frame, myFragment);
        transaction.addToBackStack(null);
        // A server reply may come after the activity saved its state.
        transaction.commitAllowingStateLoss();
    }

    private void createJSON() {

        ArrayList<Product> productArrayList = new ArrayList<>();
        ArrayList<Product> subBoxArrayList = new ArrayList<>();
        // Reads every cart row from the database. The cart is the only source of the submitted
        // products.
        ArrayList<ModelReturn> returnList = dbHelper.getDeliveryCart("");
        JSONArray jsonArray = new JSONArray();
        delievery_bar = new JSONArray();
        for (ModelReturn returnProduct : returnList) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("product_id", returnProduct.getProduct_id());
                jsonObject.put("product_barcode", returnProduct.getProduct_barcode());
                jsonObject.put("product_type", returnProduct.getProduct_type());
                // Sends the returned count as the quantity; the ordered count is not sent. A row
                // ordered at "12" and returned at "10" goes out as qty "10", and a row added from
                // search left unchanged goes out as "0".
                jsonObject.put("qty", returnProduct.getProduct_returned());
                Log.e("tag", "valuesshih"+returnProduct.getProduct_type()+returnProduct.getProduct_returned());

            } catch (Exception e) {
                e.printStackTrace();
            }
            jsonArray.put(jsonObject);
        }
        SessionManager session = new SessionManager(getActivity());
        HashMap<String, String> event = session.getSelectedEventDetails();
        stockObject = new JSONObject();
        try {
            // Takes the event id from the session rather than the event_id field.
            stockObject.put("event_id", event.get("event_id"));
            stockObject.put("product", jsonArray);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The outgoing array always holds exactly one object: the event id plus its product list.
        delievery_bar.put(stockObject);
        Log.e(TAG, "createJSON:stockBar " + delievery_bar);
        // An empty cart shows a toast and sends nothing, although delievery_bar and stockObject
        // have already been rebuilt.
        if (jsonArray.length() == 0) {
            Toast.makeText(getActivity(), getResources().getString(R.string.please_add_any_product_in_cart), Toast.LENGTH_SHORT).show();
        } else {
            deliveryProductApi();
        }
    }

    private void deliveryProductApi() {
        pBar.setVisibility(View.VISIBLE);
        SessionManager session = new SessionManager(getActivity());
        final HashMap<String, String> user = session.getUserDetail();
        final Map<String, String> params = new HashMap<String, String>();
        // The whole payload is sent as a string value. The body looks like {"deliver_data":
        // "[{...}]"}, with the array as text, not nested JSON.
        params.put("deliver_data", delievery_bar.toString());
        Log.e("TAG", "Param: " + params);

        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                "https://stock.backend-host.example/api/add-deliver-data", new JSONObject(params),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        Log.e("delivery_response", response.toString());
                        Gson gson = new Gson();
                        // Set once the server has accepted the delivery, so that no later step
                        // stores it as a pending order as well.
                        boolean delivered = false;

                        try {

                            CommonModel commonModel = gson.fromJson(response.toString(), CommonModel.class);

                            if (!commonModel.getError()) {
                                // After a successful delivery the cart is emptied and the screen
                                // moves on to the event bar screen.
                                dbHelper.deleteDeliveryCart();
                                dbHelper.close();
                                delivered = true;
                                Toast.makeText(getActivity(), R.string.product_has_been_delivered, Toast.LENGTH_SHORT).show();
                                changeFragments(new EventBarFragment());
                            } else if (commonModel.getMessage().equals("unauthorized")) {
                                Intent intent = new Intent(getActivity(), LoginContainerActivity.class);
                                startActivity(intent);
                            } else {
                                Toast.makeText(getActivity(), R.string.failed_order, Toast.LENGTH_LONG).show();
                                // Any other refusal saves the single event object as a pending
                                // order, then clears the cart, so the counts live on only in the
                                // pending table.
                                ModelDeliveryPendingOrder pendingOrder = new ModelDeliveryPendingOrder();
                                pendingOrder.setPendingOrders(stockObject.toString());
                                dbHelper.addDeliveryPendingOrders(pendingOrder);
                                dbHelper.deleteDeliveryCart();
                                dbHelper.close();
                                changeFragments(new EventBarFragment());
                            }

                        } catch (Exception e) {
                            // A response that fails to parse is treated like a failed delivery.
                            // The pending order is saved and the cart cleared only while the
                            // fragment is attached and the server has not accepted the delivery;
                            // otherwise the cart is left as it was.
                            e.printStackTrace();
                            FragmentActivity activity = getActivity();
                            if (activity != null && isAdded() && !delivered) {
                                ModelDeliveryPendingOrder pendingOrder = new ModelDeliveryPendingOrder();
                                pendingOrder.setPendingOrders(stockObject.toString());
                                dbHelper.addDeliveryPendingOrders(pendingOrder);
                                dbHelper.deleteDeliveryCart();
                                dbHelper.close();
                                Toast.makeText(getActivity(), R.string.some_error_occured, Toast.LENGTH_LONG).show();
                                changeFragments(new EventBarFragment());
                            }
                        }
                        pBar.setVisibility(View.GONE);
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.e("Error: " + error.getMessage());
                FragmentActivity activity = getActivity();
                // A network failure is handled like a refusal, but only while attached. Otherwise
                // nothing is saved, the cart is kept and the progress bar stays as it was.
                if (activity != null && isAdded()) {
                    ModelDeliveryPendingOrder pendingOrder = new ModelDeliveryPendingOrder();
                    pendingOrder.setPendingOrders(stockObject.toString());
                    dbHelper.addDeliveryPendingOrders(pendingOrder);
                    dbHelper.deleteDeliveryCart();
                    dbHelper.close();
                    Toast.makeText(getActivity(), R.string.some_error_occured, Toast.LENGTH_LONG).show();
                    pBar.setVisibility(View.GONE);
                    changeFragments(new EventBarFragment());
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json; charset=UTF-8");
                // Same bearer token header as orderApi, read from the user details captured at
                // build time.
                headers.put("Authorization", "Bearer " + user.get("api_token"));
                return headers;
            }

        };

        //Set the timeout value of 100000 ms; the delivery is not resent, so a slow reply cannot
        // record it twice.
        int socketTimeout = 100000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        jsonObjReq.setRetryPolicy(policy);
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonObjReq,
                "json_obj_req");
    }


    /**
     * Writes one estimation row for the current event_id from the scratch fields. product_qty must
     * be numeric text; otherwise Integer.valueOf throws, which orderApi's catch handles. The
     * helper is closed after each write.
     */
    private void addProductInCart() {

        SessionManager session = new SessionManager(AppController.getInstance());

        EstimationData estimationData = new EstimationData();

        estimationData.setEventId(event_id);
        estimationData.setProductId(String.valueOf(product_id));
        estimationData.setProductName(product_name);
        estimationData.setBarcode(barcode);
        estimationData.setType(product_type);
        estimationData.setTotalQty(Integer.valueOf(product_qty));

        dbHelper.addEstimationData(estimationData);
        dbHelper.close();
    }

    public void updateProductInCart(int product_id, String product_name, String product_barcode, String product_returned, String product_ordered,
                                    String product_type) {
        // Takes every value as a parameter, unlike addProductInCart, and writes one cart row
        // through addDeliveryProductCart. The list is not redrawn here.
        SessionManager session = new SessionManager(getActivity());
        HashMap<String, String> event = session.getSelectedEventDetails();
        Log.e(TAG, "addProductInCart: " + product_returned + "***" + unit_barcode);
        ModelReturn modelReturn = new ModelReturn();
        modelReturn.setProduct_id(String.valueOf(product_id));
        modelReturn.setProduct_name(product_name);
        modelReturn.setProduct_barcode(product_barcode);
        modelReturn.setProduct_type(product_type);
        modelReturn.setProduct_returned(product_returned);
        modelReturn.setProduct_ordered(product_ordered);

        dbHelper.addDeliveryProductCart(modelReturn);

    }

    /**
     * Looks up the scanned code in the table named by from_table and writes each match into the
     * cart. Any other table name adds nothing, but the list is still redrawn.
     */
    private void addNewProductToCart(String from_table, String selected_code) {
        Log.e("TAG", "addNewProductToCart: " + selected_code);
        ModelReturn modelReturn = new ModelReturn();
        if (from_table.equals("product")) {
            // Product table: matched by EAN code, and the cart row uses the product's main
            // barcode.
            selectedProductList = dbHelper.getProductByEANCode(selected_code);
            for (Product product : selectedProductList) {
                modelReturn.setProduct_id(product.getId().toString());
                modelReturn.setProduct_name(product.getProductName());
                modelReturn.setProduct_barcode(product.getBarcode());
                // Returned "0" and ordered "---" mark an item that was not in the order. It starts
                // with nothing delivered until the count is changed.
                modelReturn.setProduct_returned("0");
                modelReturn.setProduct_ordered("---");
                modelReturn.setProduct_type(product.getType());
                dbHelper.addDeliveryProductCart(modelReturn);
            }
        } else if (from_table.equals("subbox")) {
            // Sub-box table: the cart row uses the sub-box barcode, so it is keyed apart from the
            // product's main barcode.
            selectedProductList = dbHelper.getSubBoxByCode(selected_code);
            for (Product product : selectedProductList) {
                modelReturn.setProduct_id(product.getId().toString());
                modelReturn.setProduct_name(product.getProductName());
                modelReturn.setProduct_barcode(product.getSubboxBarcode());
                modelReturn.setProduct_returned("0");
                modelReturn.setProduct_ordered("---");
                modelReturn.setProduct_type(product.getType());
                dbHelper.addDeliveryProductCart(modelReturn);
            }
        } else if (from_table.equals("unit")) {
            // Single-unit table: the cart row uses the unit barcode.
            selectedProductList = dbHelper.getSingleUnitByCode(selected_code);
            for (Product product : selectedProductList) {
                modelReturn.setProduct_id(product.getId().toString());
                modelReturn.setProduct_name(product.getProductName());
                modelReturn.setProduct_barcode(product.getUnitBarcode());
                modelReturn.setProduct_returned("0");
                modelReturn.setProduct_ordered("---");
                modelReturn.setProduct_type(product.getType());
                dbHelper.addDeliveryProductCart(modelReturn);
            }
        }

        // Runs even when no row matched, so the list always reflects the cart.
        setReturnDataInList();
    }

    private void setReturnDataInList() {

        // Reloads the cart from the database, so the list shows rows written by any earlier step.
        deliveryCartList = dbHelper.getDeliveryCart("");
        Log.e("TAG", "setReturnDataInList: " + deliveryCartList.size());
        if (deliveryCartList.size() != 0) {

            // Builds a new adapter on each call over the fresh rows and hands it this fragment.
            AdapterDeliveryProduct adapterDeliveryProduct = new AdapterDeliveryProduct(getActivity(), deliveryCartList, DeliveryFragment.this);
            RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
            list.setItemAnimator(new DefaultItemAnimator());
            list.setLayoutManager(layoutManager);
            list.setAdapter(adapterDeliveryProduct);
            adapterDeliveryProduct.notifyDataSetChanged();
            txtNoData.setVisibility(View.GONE);
            btnAddMore.setVisibility(View.VISIBLE);
            btnSubmit.setVisibility(View.VISIBLE);
        } else {
            // An empty cart hides both buttons, so submit cannot be tapped, and createJSON also
            // refuses an empty cart.
            txtNoData.setVisibility(View.VISIBLE);
            btnAddMore.setVisibility(View.GONE);
            btnSubmit.setVisibility(View.GONE);
        }


    }

    @Override
    public void onResume() {
        super.onResume();

        Log.e("TAG", "getInitialized:Argu ");
        // Arguments carry a product code and table chosen on the search screen; without them the
        // cart is seeded from the stored estimation for the current event. The argument product is
        // written into the cart on the first resume only; a later resume shows the cart as it is.
        if (getArguments() != null) {
            selected_code = getArguments().getString("product_art");
            select_table = getArguments().getString("from_table");
            Log.e("TAG", "getInitialized:getArguments " + selected_code);
            // On later resumes an empty table name matches no branch in addNewProductToCart, so
            // only the list is redrawn.
            addNewProductToCart(productAdded ? "" : select_table, selected_code);
            productAdded = true;
        }else {

            // Uses the event_id set in setDataToSpinner, which runs from onCreateView before the
            // first resume.
            modelEstimationArrayList = dbHelper.getEstimationData(event_id);
            Log.e("TAG", "position:unrecognised1 " + modelEstimationArrayList.size());
            if (modelEstimationArrayList.size() != 0) {
                ModelReturn modelReturn = new ModelReturn();
                for (EstimationData productData : modelEstimationArrayList) {
                    Log.e("TAG", "onResponse: " + productData.getBarcode());
                    modelReturn.setProduct_id(productData.getProductId());
                    modelReturn.setProduct_name(productData.getProductName());
                    modelReturn.setProduct_barcode(productData.getBarcode());
                    modelReturn.setProduct_ordered((productData.getTotalQty()).toString());
                    modelReturn.setProduct_returned((productData.getTotalQty()).toString());
                    modelReturn.setProduct_type(productData.getType());
                    // Adds only barcodes not yet in the cart, so resuming again keeps counts
                    // already edited.
                    if (dbHelper.getDeliveryCart(String.valueOf(productData.getBarcode())).size() == 0) {
                        dbHelper.addDeliveryProductCart(modelReturn);
                    }
                }
            }
            // Shows the cart, or the no-data message when it is still empty.
            setReturnDataInList();
        }
    }
}
