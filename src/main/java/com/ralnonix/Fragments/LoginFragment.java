/*
 * Signs a runner in and then fills the local database from the server before the main screen
 * opens. A tap on the login button checks that both fields are filled and a network is up, then
 * posts the credentials. A good reply keeps the token and user fields on the fragment and chains
 * into the events request. The events reply replaces the stored events, products, sub-events and
 * bars, saves the session, and fires the net stock and products requests, whose replies refill
 * their own tables in the background. All four requests go through the shared Volley queue with
 * the same retry policy, and the progress bar stays up from the login tap until a reply ends the
 * chain.
 */
package com.ralnonix.Fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.ralnonix.Activity.ContainerActivity;
import com.ralnonix.Activity.LoginContainerActivity;
import com.ralnonix.Database.DatabaseHelper;
import com.ralnonix.Model.EventBar;
import com.ralnonix.Model.EventData;
import com.ralnonix.Model.EventProduct;
import com.ralnonix.Model.LogIn;
import com.ralnonix.Model.ModelEvent;
import com.ralnonix.Model.ModelNetStock;
import com.ralnonix.Model.Product;
import com.ralnonix.Model.Subevent;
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
 * Acts as the click listener for both of its buttons, so onClick tells them apart by view id
 * rather than by separate listener objects.
 */
public class LoginFragment extends Fragment implements View.OnClickListener {

    EditText edt_email, edt_pwd;
    Button btn_login, btn_forgot_pwd;
    ProgressBar pBar;
    /**
     * api_token, runner_id, email and name are filled by the login reply and read later in the
     * events reply, where they are written into the session together with runner_pwd.
     */
    String loginValue, api_token, runner_id, email, name, runner_pwd;
    /**
     * Created once per view in getInitialized and shared by every reply listener below to clear
     * and refill tables.
     */
    DatabaseHelper databaseHelper;

    ArrayList<EventData> eventDetailsList;

    /**
     * Scratch fields that the net stock reply overwrites for every entry and product; each value
     * is copied into a ModelNetStock before the next product replaces it.
     */
    String event_id, sub_event_id,bar_id,bar_name,product_id,product_name,type,barcode,sub_box_barcode,unit_barcode,netstock;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with attachToRoot false because the fragment manager adds the returned view to
        // the container itself.
        View rootView = inflater.inflate(R.layout.fragment_login, container, false);
        getInitialized(rootView);
        return rootView;
    }

    private void getInitialized(View rootView) {
        edt_email = (EditText) rootView.findViewById(R.id.edt_email);
        edt_pwd = (EditText) rootView.findViewById(R.id.edt_pwd);
        btn_login = (Button) rootView.findViewById(R.id.btn_login);
        btn_forgot_pwd = (Button) rootView.findViewById(R.id.btn_forgot_pwd);
        pBar = (ProgressBar) rootView.findViewById(R.id.pBar);
        databaseHelper = new DatabaseHelper(getActivity());

        // SRC_IN keeps the spinner's shape and replaces its colour with white.
        pBar.getIndeterminateDrawable()
                .setColorFilter(ContextCompat.getColor(getActivity(), R.color.white),
                        PorterDuff.Mode.SRC_IN);

        btn_forgot_pwd.setOnClickListener(this);
        btn_login.setOnClickListener(this);


    }

    @Override
    public void onClick(View v) {
        // Any other view id falls through the switch and does nothing.
        switch (v.getId()) {
            case R.id.btn_forgot_pwd:
                // Goes through changeFragments, so Back returns to this login form.
                changeFragments(new ForgotPasswordFragment());
                break;
            case R.id.btn_login:
                validateField();
                break;
        }
    }

    private void validateField() {
        // Checks run in order and stop at the first empty field, so an empty email hides a missing
        // password until the next tap. Only the length is tested, so a field holding spaces
        // passes.
        if (edt_email.getText().toString().length() == 0) {
            Toast.makeText(getActivity(), R.string.pls_enter_email_id, Toast.LENGTH_SHORT).show();
            edt_email.setError(getString(R.string.pls_enter_email_id));
        } else if (edt_pwd.getText().toString().length() == 0) {
            Toast.makeText(getActivity(), R.string.pls_enter_the_password, Toast.LENGTH_SHORT).show();
            edt_pwd.setError(getString(R.string.pls_enter_the_password));
        } else {
            // getActiveNetworkInfo returns null when no network is active, hence the null test
            // before isConnected; without a connection no request is queued at all.
            ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = cm.getActiveNetworkInfo();
            if (netInfo != null && netInfo.isConnected()) {
                callLogInApi();

            } else {
                //No internet connection
                Toast.makeText(getActivity(), R.string.sorry_not_connect, Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void callLogInApi() {

        // Hidden again only by a failure path or, on full success, by the net stock reply at the
        // end of the chain.
        pBar.setVisibility(View.VISIBLE);

        JSONObject loginParam = new JSONObject();
        try {
            // The password is kept in a field because the session is written later, inside the
            // events reply, long after this method returns.
            runner_pwd = edt_pwd.getText().toString();
            loginParam.put("password", edt_pwd.getText().toString());
            loginParam.put("email", edt_email.getText().toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.e("TAG", "loginParam: " + loginParam.optString("email"));
        // Login is the only request here sent without an Authorization header; the token it
        // returns signs the later requests.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, "https://stock.example/api/login", loginParam, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // The reply carries the API token, so only its outcome is logged.
                Log.e("login_response", "error: " + response.optBoolean("error") + ", message: " + response.optString("message"));
                Gson gson = new Gson();
                try {
                    // A reply that does not map onto LogIn, or whose data is null while error is
                    // false, throws into the catch below, which hides the spinner and shows the
                    // generic error.
                    LogIn login = gson.fromJson(response.toString(), LogIn.class);
                    login.getStatus();
                    // On success the spinner is deliberately left visible and callEventsApi
                    // carries the flow on; the activity is not started from here.
                    if (!login.getError()) {
                        api_token = login.getToken();
                        runner_id = login.getData().getId().toString();
                        email = login.getData().getEmail();
                        name = login.getData().getName();
                        callEventsApi();
                    } else {
                        // isAdded guards the toast because the reply can arrive after the fragment
                        // has left its activity, when getActivity would return null.
                        pBar.setVisibility(View.GONE);
                        if (isAdded())
                            Toast.makeText(getActivity(), login.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    pBar.setVisibility(View.GONE);
                    if (isAdded())
                        Toast.makeText(getActivity(), R.string.some_error_occured, Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.e("Error: " + error.getMessage());
                FragmentActivity activity = getActivity();
                // Both checks are needed: the reply can come back after the fragment was detached,
                // and then no toast or spinner change is made.
                if (activity != null && isAdded()) {
                    Toast.makeText(activity, R.string.some_error_occured, Toast.LENGTH_LONG).show();
                    pBar.setVisibility(View.GONE);
                }
            }
        });

        // Adding request to request queue
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(100000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // The policy set above gives each attempt a first timeout of 100000 ms, that is 100
        // seconds, with Volley's default retry count and backoff multiplier; the same values are
        // used by all four requests.
        AppController.getInstance().addToRequestQueue(jsonObjectRequest, "json_obj_req");
    }

    private void callEventsApi() {

        SessionManager sessionManager = new SessionManager(getActivity());
        HashMap<String, String> userDetail = sessionManager.getUserDetail();

        // Sends an empty JSON body; the runner is identified only by the bearer token added in
        // getHeaders.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, "https://stock.example/api/events", new JSONObject(), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.e("event_response", response.toString());
                Gson gson = new Gson();
                try {
                    // Runs before the error flag is read, so whatever deleteData clears is cleared
                    // for every reply that reaches this listener, error or not.
                    databaseHelper.deleteData();

                    ModelEvent modelEvent = gson.fromJson(response.toString(), ModelEvent.class);
                    boolean event_error = modelEvent.getError();
                    if (!event_error) {
                        String status = response.getString("status");
                        JSONArray jsonArray = response.getJSONArray("data");
                        Log.e("tag", "instatus: " + jsonArray);
                        ArrayList<EventData> eventDetailsList = new ArrayList<>();

                        // Gson maps the data array straight into EventData objects, with their
                        // nested products, sub-events and bars, which the loops below flatten into
                        // separate tables.
                        EventData[] eventDataArray = gson.fromJson(jsonArray.toString(), EventData[].class);
                        List<EventData> eventDataList = Arrays.asList(eventDataArray);
                        Log.e("TAG", "onResponse:size " + eventDataList.size());
                        for (EventData eventData : eventDataList) {
                            databaseHelper.addEventsDetails(eventData);
                            Log.e("tag", "onResponse56: " + eventDataList.size());
                        }

                        // Products are stored apart from their events with the parent event id set
                        // on each row, so event 7 holding products 11 and 12 yields rows (7, 11)
                        // and (7, 12).
                        for (int i = 0; i < eventDataList.size(); i++) {

                            for (EventProduct eventProductData : eventDataList.get(i).getProducts()) {

                                Integer eventId = eventDataList.get(i).getEventId();
                                Integer productId = eventProductData.getId();
                                String productName = eventProductData.getProductName();
                                EventProduct eventProduct = new EventProduct();
                                eventProduct.setEventId(eventId);
                                eventProduct.setId(productId);
                                eventProduct.setProductName(productName);
                                databaseHelper.addEventProducts(eventProduct);

                            }
                        }


                        // Sub-events are flattened the same way, each row carrying its event id,
                        // name and date.
                        for (int i = 0; i < eventDataList.size(); i++) {
                            for (Subevent subEvt : eventDataList.get(i).getSubevent()) {
                                Log.e("tag", "onResponse13: " + subEvt.getDate() + "&&" + subEvt.getId()
                                        + "**" + eventDataList.get(i).getEventId() + "))" + eventDataList.get(i).getEventName());

                                Integer eventId = eventDataList.get(i).getEventId();
                                Integer subEventId = subEvt.getId();
                                String subEventName = subEvt.getName();
                                String subEventDate = subEvt.getDate();
                                Subevent subevent = new Subevent();
                                subevent.setEventId(eventId);
                                subevent.setId(subEventId);
                                subevent.setName(subEventName);
                                subevent.setDate(subEventDate);
                                databaseHelper.addSubEvents(subevent);
                            }
                        }

                        // Bars are keyed by their sub-event id, not by the event: a bar 9 nested
                        // under sub-event 4 of event 7 is stored as (4, 9), so reaching its event
                        // goes through the sub-event row.
                        for (int i = 0; i < eventDataList.size(); i++) {
                            for (Subevent subEvt : eventDataList.get(i).getSubevent()) {
                                for (EventBar eventBar : subEvt.getBars()) {
                                    Log.e("tag", "onResponse14: " + eventBar.getName() + "&&" + eventBar.getId()
                                            + "**" + subEvt.getId() + "))");
                                    Integer subEventBarId = subEvt.getId();
                                    Integer barId = eventBar.getId();
                                    String barName = eventBar.getName();
                                    EventBar newBar = new EventBar();
                                    newBar.setSubEventId(subEventBarId);
                                    newBar.setId(barId);
                                    newBar.setName(barName);
                                    databaseHelper.addSeBars(newBar);
                                }
                            }
                        }

                        List<EventBar> eventBarList = databaseHelper.getAllBars();

                        for (EventBar eventBar : eventBarList) {
                            Log.e("TAG", "onResponse:barhgt " + eventBar.getSubEventId() + "))" + eventBar.getId());
                        }


                        // The session is saved before netStockApi and productsApi run because both
                        // build their bearer header from getUserDetail rather than from the
                        // api_token field.
                        SessionManager sessionManager = new SessionManager(getActivity());
                        sessionManager.createUserDetail(runner_pwd, runner_id, api_token, name, email, true);
                        // Both requests are only queued here; the container activity starts
                        // straight away and their tables fill in after it is shown.
                        netStockApi();
                        productsApi();

                        Toast.makeText(getActivity(), R.string.successfully_logged_in, Toast.LENGTH_SHORT).show();

                        Intent intent = new Intent(getActivity(), ContainerActivity.class);
                        startActivity(intent);
                    } else {
                        pBar.setVisibility(View.GONE);
                        String errorMessage = modelEvent.getMessage();
                        // An unauthorized reply sends the user back to the login container without
                        // saving any session.
                        if ("unauthorized".equals(errorMessage)) {
                            Intent intent = new Intent(getActivity(), com.ralnonix.Activity.LoginContainerActivity.class);
                            startActivity(intent);
                        } else {
                            // Any other error is treated as a runner with no events: the session
                            // is still saved and the main screen opened, but no net stock or
                            // products request is sent.
                            SessionManager sessionManager = new SessionManager(getActivity());
                            sessionManager.createUserDetail(runner_pwd, runner_id, api_token, name, email, true);
                            Toast.makeText(getActivity(), "You have not assigned any event.", Toast.LENGTH_SHORT).show();
                            Intent intent = new Intent(getActivity(), ContainerActivity.class);
                            startActivity(intent);
                        }


                    }
                } catch (Exception e) {

                    // Also catches a JSON key missing from a success reply, so tables may hold
                    // part of the data when the toast appears.
                    e.printStackTrace();
                    pBar.setVisibility(View.GONE);
                    if (isAdded())
                        Toast.makeText(getActivity(), R.string.some_error_occured, Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.e("Error: " + error.getMessage());
                FragmentActivity activity = getActivity();
                if (activity != null && isAdded()) {
                    Toast.makeText(activity, R.string.some_error_occured, Toast.LENGTH_LONG).show();
                    pBar.setVisibility(View.GONE);
                }
            }
        }) {

            /**
             * Passing some request headers
             * */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json; charset=UTF-8");
                // Uses the api_token field set by the login reply, since the session has not been
                // written yet when this request is sent.
                headers.put("Authorization", "Bearer " + api_token);
                return headers;
            }

        };

        // Adding request to request queue
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(100000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        AppController.getInstance().addToRequestQueue(jsonObjectRequest, "json_obj_req");
    }

    private void netStockApi() {
        SessionManager sessionManager = new SessionManager(getActivity());
        // Read once when the request is built; getHeaders uses this captured map, so the token is
        // the one saved just before this call.
        final HashMap<String, String> userDetail = sessionManager.getUserDetail();

        final HashMap<String, String> eventDetails = sessionManager.getSelectedEventDetails();

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, "https://stock.example/api/netstock", new JSONObject(), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.e("netStock_response", response.toString());
                try {
                    // Cleared before the error flag is read, so an error reply also leaves this
                    // table empty.
                    databaseHelper.deleteNetStock();

                    boolean error = response.getBoolean("error");
                    String message = response.getString("message");
                    if (!error) {
                        JSONArray dataArr = response.getJSONArray("data");
                        if (dataArr.length()>0){
                            for(int i=0;i<dataArr.length();i++){
                                JSONObject netStockObj = dataArr.getJSONObject(i);
                                // Event, sub-event and bar values are read once per entry and
                                // reused for every product inside it; bars is a single object
                                // here, so one entry maps to exactly one bar.
                                event_id = netStockObj.getString("event_id");
                                sub_event_id = netStockObj.getString("sub_event_id");

                                JSONObject barDataObject = netStockObj.getJSONObject("bars");
                                bar_id = barDataObject.getString("bar_id");
                                bar_name = barDataObject.getString("name");

                                JSONArray proDataArr = netStockObj.getJSONArray("products");
                                // Each product becomes its own row sharing the entry's ids: an
                                // entry for bar 9 with two products gives two ModelNetStock rows,
                                // both with bar 9.
                                for(int j=0;j<proDataArr.length();j++){
                                    JSONObject proDataObject = proDataArr.getJSONObject(j);
                                    product_id = proDataObject.getString("product_id");
                                    product_name = proDataObject.getString("product_name");
                                    // getString throws when a key is missing, which sends the rest
                                    // of the reply into the catch; rows added before that point
                                    // stay in the table.
                                    type = proDataObject.getString("type");
                                    barcode = proDataObject.getString("barcode");
                                    sub_box_barcode = proDataObject.getString("sub_box_barcode");
                                    unit_barcode = proDataObject.getString("unit_barcode");
                                    netstock = proDataObject.getString("netstock");
                                    Log.e("tag", "evcvcvc"+event_id+bar_id+bar_name+sub_box_barcode+netstock);

                                    ModelNetStock modelNetStock = new ModelNetStock();
                                    modelNetStock.setEventId(event_id);
                                    modelNetStock.setSubEventId(sub_event_id);
                                    modelNetStock.setBarId(bar_id);
                                    modelNetStock.setBarName(bar_name);
                                    modelNetStock.setProductId(product_id);
                                    modelNetStock.setProductName(product_name);
                                    modelNetStock.setBoxBarCode(barcode);
                                    modelNetStock.setSubBoxCode(sub_box_barcode);
                                    modelNetStock.setUnitBarCode(unit_barcode);
                                    modelNetStock.setProductType(type);
                                    modelNetStock.setNetStock(netstock);

                                    databaseHelper.addNetStock(modelNetStock);

                                }
                            }
                        }
                        String selectedEventId = eventDetails.get("event_id");
                        Log.e("tag", "asdsdsds"+selectedEventId);

                    } else {
                        // Other error messages only hide the spinner; the user stays on the screen
                        // already opened by the events reply.
                        pBar.setVisibility(View.GONE);
                        if (message.equals("unauthorized")) {
                            Intent intent = new Intent(getActivity(), LoginContainerActivity.class);
                            startActivity(intent);
                        }
                    }
                } catch (Exception e) {
                    if (isAdded())
                        Toast.makeText(getActivity(), R.string.some_error_occured, Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                    pBar.setVisibility(View.GONE);
                }
                // Hides the spinner on every path through this listener, ending the progress shown
                // since the login tap.
                pBar.setVisibility(View.GONE);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.e("Error: " + error.getMessage());
                FragmentActivity activity = getActivity();
                // Same attach check as the other error listeners before touching the toast and
                // spinner.
                if (activity != null && isAdded()) {
                    Toast.makeText(activity, R.string.some_error_occured, Toast.LENGTH_LONG).show();
                    pBar.setVisibility(View.GONE);
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json; charset=UTF-8");
                headers.put("Authorization", "Bearer " + userDetail.get("api_token"));
                return headers;
            }
        };
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(100000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(jsonObjectRequest, "json_obj_req");

    }


    private void productsApi() {
        // The token is taken from the session saved by the events reply just before this call.
        final HashMap<String, String> userDetail = new SessionManager(getActivity()).getUserDetail();

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, "https://stock.example/api/products", new JSONObject(), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.e("products_response", response.toString());
                try {
                    // Old rows are deleted only after the reply reports success, so a failed reply
                    // keeps the previous product tables.
                    if (!response.getBoolean("error")) {
                        Product[] products = new Gson().fromJson(response.getJSONArray("data").toString(), Product[].class);
                        databaseHelper.deleteProducts();
                        // A pack level without a barcode is left out of its table, so no null
                        // code reaches the search screens' suggestion lists.
                        for (Product product : products) {
                            if (!TextUtils.isEmpty(product.getBarcode()))
                                databaseHelper.addProductsDetails(product);
                            if (!TextUtils.isEmpty(product.getSubboxBarcode()))
                                databaseHelper.addSubBoxDetails(product);
                            if (!TextUtils.isEmpty(product.getUnitBarcode()))
                                databaseHelper.addSingleUnitDetails(product);
                        }
                    } else if ("unauthorized".equals(response.getString("message"))) {
                        Intent intent = new Intent(getActivity(), LoginContainerActivity.class);
                        startActivity(intent);
                    }
                } catch (Exception e) {
                    // Failures are only logged: this reply arrives after the main screen has
                    // opened, and the spinner is left to the net stock reply.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // No toast or spinner change on a network error, unlike the other three requests.
                VolleyLog.e("Error: " + error.getMessage());
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json; charset=UTF-8");
                headers.put("Authorization", "Bearer " + userDetail.get("api_token"));
                return headers;
            }
        };
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(100000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(jsonObjectRequest, "json_obj_req");
    }

    /**
     * Replaces whatever fragment sits in frame_login, so that container must exist in the host
     * activity's layout; addToBackStack(null) lets Back restore the fragment being replaced.
     */
    public void changeFragments(Fragment fragment) {
        // getActivity must not be null here, so this is only called while the fragment is
        // attached, as from a click.
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.frame_login, fragment);
        transaction.addToBackStack(null);
        transaction.commit();
    }


}
