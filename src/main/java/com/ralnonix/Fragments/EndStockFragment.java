/*
 * Lets a user pick a bar for the session's selected sub-event, fills a database-backed end-stock
 * cart from that bar's net stock and from a product passed in the arguments, and posts the cart's
 * counts to a server. The bar spinner drives the flow: a pick stores the bar in SessionManager and
 * in the "Position" preferences, then getnetStock copies the net stock rows into the cart and
 * setReturnDataInList shows them through AdapterDemo. Submit turns the cart into one JSON object
 * in createJSON, and endStockApi sends it. On success the cart is emptied; on most failures the
 * payload is first saved as a pending order. The state these steps share is the DatabaseHelper
 * cart, the session's event details, and the fields stockObject and endCartList.
 */
package com.ralnonix.Fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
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
import com.ralnonix.Adapter.AdapterDemo;
import com.ralnonix.Database.DatabaseHelper;
import com.ralnonix.Model.CommonModel;
import com.ralnonix.Model.EventBar;
import com.ralnonix.Model.ModelEndPendingOrder;
import com.ralnonix.Model.ModelEndStock;
import com.ralnonix.Model.ModelNetStock;
import com.ralnonix.Model.Product;
import com.ralnonix.R;
import com.ralnonix.Utils.AppController;
import com.ralnonix.Utils.SessionManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Registers itself as the click listener for both buttons and passes itself to each AdapterDemo it
 * builds; its public methods deleteProduct, updateEndProduct and sendMessage take row positions
 * and values from outside the fragment.
 */
public class EndStockFragment extends Fragment implements View.OnClickListener{

    /**
     * Static, so every instance of this fragment shares one helper, and each getInitialized call
     * replaces it with a helper bound to the current activity.
     */
    private static DatabaseHelper dbhelper;
    ArrayList<ModelNetStock> netStockArrayList;
    ArrayList<ModelEndStock> endCartList;
    /**
     * eventBarArrayList holds the bars loaded for the spinner; getEventBarArrayList holds the bars
     * whose name matches the one just picked.
     */
    ArrayList<EventBar> eventBarArrayList,getEventBarArrayList;
    ProgressBar pBar;
    TextView txtProductName,txtCodeValue,txtNetStockValue,txtNoData;
    FragmentManager fragmentManager;
    FragmentTransaction fragmentTransaction;
    RecyclerView list;
    Spinner spBar;
    /**
     * stockObject is the single bar payload that is sent and, on failure, saved as a pending
     * order; stockBar wraps it in a one-element array for the request.
     */
    JSONObject stockObject,stock_data;
    JSONArray stockBar;
    String select_table,bar_name,event_id,bar_id;
    String selected_code,barcode,product_name,product_id,netstock,sub_box_barcode,unit_barcode,type,value,checkEditText,sub_event_id;
    Fragment fragment;
    Bundle bundle;
    Button btnAddMore,btnSubmit;
    ArrayList<Product> selectedProductList;
    SessionManager sessionManager;
    HashMap<String, String> eventDetails;
    /**
     * Index 0 is the prompt, so spinner position n shows the name from eventBarArrayList index
     * n-1.
     */
    List<String> barNames = null;
    ArrayAdapter<String> spinnerAdapter;
    String  barName ="";
    /** Set once the argument product has been written into the cart. */
    boolean productAdded;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.fragment_end_stock, container, false);
        getInitialized(root);
        return root;

    }

    /**
     * Binds the views, loads the bars of the session's sub-event and fills the spinner; both
     * buttons stay hidden until setReturnDataInList finds cart rows.
     */
    private void getInitialized(View root) {
        txtProductName = root.findViewById(R.id.txtProductName);
        txtCodeValue = root.findViewById(R.id.txtCodeValue);
        txtNetStockValue = root.findViewById(R.id.txtNetStockValue);
        btnAddMore = root.findViewById(R.id.btnAddMore);
        btnSubmit = root.findViewById(R.id.btnSubmit);
       spBar= root.findViewById(R.id.spBar);
        pBar = root.findViewById(R.id.pBar);
        list = root.findViewById(R.id.list);
        txtNoData = root.findViewById(R.id.txtNoData);


        pBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(getActivity(), R.color.colorPrimary), PorterDuff.Mode.SRC_IN);

        sessionManager = new SessionManager(getActivity());
        HashMap<String, String> eventDetail = sessionManager.getSelectedEventDetails();
        String subEventId = eventDetail.get("sub_event_id");

        dbhelper = new DatabaseHelper(getActivity());

        eventBarArrayList = new ArrayList<>();
        // Integer.parseInt throws NumberFormatException if the session holds no numeric
        // sub_event_id, so a sub-event must be selected before this fragment opens.
        eventBarArrayList = dbhelper.getSubBars(Integer.parseInt(subEventId),"");
        barNames = new ArrayList<String>();
        netStockArrayList = new ArrayList<>();
        endCartList = new ArrayList<>();
        selectedProductList = new ArrayList<>();
        // Kept so the spinner code can write the same event fields back into the session with only
        // the bar changed.
        eventDetails = sessionManager.getSelectedEventDetails();
        btnAddMore.setOnClickListener(this);
        btnSubmit.setOnClickListener(this);
        btnAddMore.setVisibility(View.GONE);
        btnSubmit.setVisibility(View.GONE);
        // Runs last because it may call getnetStock at once, which needs dbhelper, sessionManager
        // and the lists set above.
        setDataToSpinner();

    }

    /**
     * Reads net stock for the session's sub_event_id and bar_id, so SessionManager must already
     * hold the chosen bar; both callers in setDataToSpinner store it just before calling.
     */
    private void getnetStock() {
        HashMap<String, String> subEvent = sessionManager.getSelectedEventDetails();

        netStockArrayList =dbhelper.getNetStock(subEvent.get("sub_event_id"),subEvent.get("bar_id"));
        Log.e("TAG", "position:unrecognised1 "+netStockArrayList.size()+ subEvent.get("sub_event_id")+ subEvent.get("bar_id"));

        // When the bar has no net stock rows, neither the cart nor the views are touched.
        if(netStockArrayList.size()!=0) {
            // One instance is refilled on each pass and written with addEndProductCart before the
            // next row overwrites its fields.
            ModelEndStock modelEndStock = new ModelEndStock();
            for (ModelNetStock modelNetStock : netStockArrayList) {
                modelEndStock.setProduct_id(modelNetStock.getProductId());
                modelEndStock.setProduct_name(modelNetStock.getProductName());
                // Only type "Box" takes the box barcode; any other type takes the unit barcode.
                // That barcode is also the key used to look the row up in the cart below.
                if("Box".equals(modelNetStock.getProductType())){
                    modelEndStock.setProduct_barcode(modelNetStock.getBoxBarCode());
                }else {
                    modelEndStock.setProduct_barcode(modelNetStock.getUnitBarCode());
                }
                modelEndStock.setProduct_netStock(modelNetStock.getNetStock());
                modelEndStock.setProduct_type(modelNetStock.getProductType());
                // Every product starts with an end stock of "0" until the user enters a count; a
                // row already in the cart keeps the count entered for it.
                ArrayList<ModelEndStock> inCart = dbhelper.getEndCart(String.valueOf(modelEndStock.getProduct_barcode()));
                modelEndStock.setProduct_endStock(inCart.size() != 0 ? inCart.get(0).getProduct_endStock() : "0");

                dbhelper.addEndProductCart(modelEndStock);
                Log.e("tag","dhikshfdfkid"+modelNetStock.getUnitBarCode()+modelNetStock.getProductType());
            }
            // The list is refreshed once, after every net stock row has been written.
            setReturnDataInList();
        }

    }

    private void setDataToSpinner() {

        // For bars A and B the adapter holds [prompt, A, B], so picking B reports position 2.
        barNames.add(0,getResources().getString(R.string.select_bar));
        for (EventBar eventBar : eventBarArrayList) {
            barNames.add(eventBar.getName());
        }


        spinnerAdapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_code, barNames) {
            @Override
            public boolean isEnabled(int position) {
                // The prompt row is disabled, so it cannot be chosen from the dropdown.
                if (position == 0) {
                    return false;
                } else {
                    return true;
                }
            }};
        spinnerAdapter.setDropDownViewResource(R.layout.spinner_dropdown);
        spBar.setAdapter(spinnerAdapter);
        // Restores the last pick; a spinner_item of -1 means nothing was saved, either never or
        // since the last submit.
        SharedPreferences prefs = getActivity().getSharedPreferences("Position", Context.MODE_PRIVATE);
        int spnValue = prefs.getInt("spinner_item", -1);
        String barId = prefs.getString("bar_id", null);
        String savedBarName = prefs.getString("barName", null);
        Log.e("tag","barname13"+barName+ barId);
        // A saved pick is reselected, its bar is written into the session and net stock is loaded,
        // all before the selection listener is attached below.
        if(spnValue!=-1){
            spBar.setSelection(spnValue, true);
            spBar.setEnabled(true);
            sessionManager.selectedEventDetails(eventDetails.get("event_id"),eventDetails.get("event_name"),eventDetails.get("event_date"),eventDetails.get("address"),eventDetails.get("event_contact"),eventDetails.get("team_work_contact"),eventDetails.get("sub_event_id"),eventDetails.get("sub_event_name"),eventDetails.get("sub_event_date"),barId,savedBarName);
            getnetStock();
        }else{

            // With no saved bar, only the no-data text shows until the user picks one.
            txtNoData.setVisibility(View.VISIBLE);
        }
        spBar.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // The prompt position does nothing.
                if (position == 0) {

                } else {
                    barName = parent.getItemAtPosition(position).toString();
                    getEventBarArrayList= new ArrayList<>();
                    // The loop keeps the id of the last bar whose name matches, so duplicate names
                    // resolve to the last one; if none match, bar_id keeps its previous value.
                    getEventBarArrayList=dbhelper.getSubBars(Integer.parseInt(eventDetails.get("sub_event_id")),barName);
                    for (EventBar eventbar : getEventBarArrayList) {
                        bar_id = String.valueOf(eventbar.getId()) ;                    }


                    // The session must hold the new bar before getnetStock, which reads bar_id
                    // from it.
                    sessionManager.selectedEventDetails(eventDetails.get("event_id"),eventDetails.get("event_name"),eventDetails.get("event_date"),eventDetails.get("address"),eventDetails.get("event_contact"),eventDetails.get("team_work_contact"),eventDetails.get("sub_event_id"),eventDetails.get("sub_event_name"),eventDetails.get("sub_event_date"),bar_id,barName);
                    int spinnerPosition = spBar.getSelectedItemPosition();
                    Log.e("tag","barname"+barName+spinnerPosition+bar_id);

                    // Saved so the next creation of this fragment restores the same bar; commit
                    // writes synchronously before getnetStock runs.
                    SharedPreferences.Editor editor = getActivity().getSharedPreferences("Position", Context.MODE_PRIVATE).edit();
                    editor.putInt("spinner_item",spinnerPosition ); // value to store
                    editor.putString("bar_id", bar_id); // value to store
                    editor.putString("barName", barName); // value to store
                    editor.commit();
                    getnetStock();
                }

            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }


    /**
     * Reloads the cart rows from the database and builds a new adapter on every call; the list and
     * both buttons show only when at least one row exists.
     */
    private void setReturnDataInList() {
        endCartList = dbhelper.getEndCart("");


        Log.e("TAG","setReturnDataInList: "+endCartList.size());
        if (endCartList.size() != 0) {

            AdapterDemo adapter = new AdapterDemo(getActivity(), endCartList,this);
            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
            list.setItemAnimator(new DefaultItemAnimator());
            list.setLayoutManager(layoutManager);
            list.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            // deleteProduct hides the list when the last row goes.
            list.setVisibility(View.VISIBLE);

            txtNoData.setVisibility(View.GONE);
            btnAddMore.setVisibility(View.VISIBLE);
            btnSubmit.setVisibility(View.VISIBLE);

        } else {
            // An empty cart shows the no-data text and hides both buttons.
            txtNoData.setVisibility(View.VISIBLE);
            btnAddMore.setVisibility(View.GONE);
            btnSubmit.setVisibility(View.GONE);
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnAddMore:

                changeFragments(new SearchProductFragment());
                break;
            case R.id.btnSubmit:

                // The saved bar is forgotten before createJSON runs, even when the cart turns out
                // to be empty and nothing is sent.
                SharedPreferences.Editor editor = getActivity().getSharedPreferences("Position", Context.MODE_PRIVATE).edit();
                editor.clear();
                editor.commit();
                createJSON();

                break;
            default:
                break;
        }
    }

    /**
     * Replaces whatever is in R.id.frame and adds the change to the back stack, so Back returns to
     * the previous screen.
     */
    public void changeFragments(Fragment f) {
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.frame, f);
        ft.addToBackStack(null);
        // A server reply may come after the activity saved its state.
        ft.commitAllowingStateLoss();
    }

    private void createJSON() {

        stock_data =new JSONObject();
        ArrayList<ModelEndStock> pending_orders =new ArrayList<>();
        endCartList = dbhelper.getEndCart("");
        JSONArray jsonArray = new JSONArray();
        stockBar = new JSONArray();
        // Each cart row becomes one entry with its id, barcode, type and end count as "qty"; if a
        // put throws, the partial object is still appended.
        for (ModelEndStock product : endCartList) {
            JSONObject productjson = new JSONObject();
            try {
                productjson.put("product_id", product.getProduct_id());
                productjson.put("product_barcode", product.getProduct_barcode());
                productjson.put("product_type", product.getProduct_type());
                productjson.put("qty", product.getProduct_endStock());
            } catch (Exception e) {
                e.printStackTrace();
            }
            jsonArray.put(productjson);
        }
        // The ids are read from the session at submit time, so they belong to the bar picked last.
        HashMap<String, String> eventDetail = new SessionManager(getActivity()).getSelectedEventDetails();

        stockObject =new JSONObject();
        try {
            stockObject.put("event_id",eventDetail.get("event_id"));
            stockObject.put("sub_event_id",eventDetail.get("sub_event_id"));
            stockObject.put("bar_id",eventDetail.get("bar_id"));
            stockObject.put("product",jsonArray);
        } catch (Exception e) {
            e.printStackTrace();

    }
        // stockBar always ends up holding exactly one element, the object for this bar.
        stockBar.put(stockObject);
        Log.e("TAG","createJSON:stockBar "+stockBar);
        // The check is on the product array, so an empty cart shows a message and sends no
        // request.
        if (jsonArray.length() != 0) {
            endStockApi();
        }else{
            Toast.makeText(getActivity(),  getResources().getString(R.string.please_add_any_product_in_cart), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Sends the cart in one POST with the user's api_token; the response and error listeners below
     * decide what happens to the cart and the saved payload.
     */
    private void endStockApi() {
        pBar.setVisibility(View.VISIBLE);

        HashMap<String, String> user = new SessionManager(getActivity()).getUserDetail();
        // The body has one field, "end_stock_data", whose value is stockBar as a string, e.g.
        // {"end_stock_data":"[{\"event_id\":...,\"product\":[...]}]"}, not a nested array.
        Map<String, String> params = new HashMap<>();params.put("end_stock_data", stockBar.toString());



        Log.e("TAG", "Param: " + params);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, "https://stock.app.example/api/add-end-stock", new JSONObject(params),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.e("end_response", response.toString());
                        Gson gson = new Gson();
                        // Set once the server has accepted the end stock, so that no later step
                        // stores it as a pending order as well.
                        boolean submitted = false;
                        try {
                            // Gson maps the reply onto CommonModel; its error flag chooses the
                            // branch below.
                            CommonModel model= gson.fromJson(response.toString(), CommonModel.class);
                            Log.e("tag","dssddsd"+model.getStatus()+model.getMessage());
                            if(model.getError() == false){
                                // The cart is cleared only after the server reports no error.
                                dbhelper.deleteEndStockCart();
                                dbhelper.close();
                                submitted = true;
                                Toast.makeText(getActivity(),R.string.product_has_been_submitted, Toast.LENGTH_SHORT).show();
                                changeFragments(new BarFragment());
                            }else {
                                // On "unauthorized" only the login screen opens: the cart is kept
                                // and no pending order is stored. A null message throws on equals
                                // and ends in the catch block.
                                if(model.getMessage().equals("unauthorized")) {
                                    Intent intent = new Intent(getActivity(), LoginContainerActivity.class);
                                    startActivity(intent);
                                }else{
                                    Toast.makeText(getActivity(),R.string.failed_order, Toast.LENGTH_LONG).show();
                                    ModelEndPendingOrder endPendingOrder = new ModelEndPendingOrder();
                                    // The saved pending order is stockObject alone, without the
                                    // one-element array that was sent.
                                    endPendingOrder.setPendingOrders(stockObject.toString());
                                    dbhelper.addEndStockPendingOrders(endPendingOrder);
                                    dbhelper.deleteEndStockCart();
                                    dbhelper.close();
                                    changeFragments(new BarFragment());
                                }
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                            // Parse failures are treated like a failed order. The payload is kept
                            // as a pending order, the cart is emptied, and the screen returns to
                            // the bar list. An end stock the server accepted is not kept.
                            FragmentActivity activity = getActivity();
                            if (activity != null && isAdded() && !submitted) {
                                ModelEndPendingOrder endPendingOrder = new ModelEndPendingOrder();
                                endPendingOrder.setPendingOrders(stockObject.toString());
                                dbhelper.addEndStockPendingOrders(endPendingOrder);
                                dbhelper.deleteEndStockCart();
                                dbhelper.close();
                                Toast.makeText(activity,R.string.failed_order, Toast.LENGTH_LONG).show();
                                changeFragments(new BarFragment());
                            }
                        }
                        // Reached after both the success and failure branches, and also after the
                        // catch block, even on a detached fragment's callback.
                        pBar.setVisibility(View.GONE);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.e("Error: " + error.getMessage());
                FragmentActivity activity = getActivity();
                // A callback on a detached fragment stores nothing and keeps the cart.
                if (activity == null || !isAdded()) return;
                ModelEndPendingOrder endPendingOrder = new ModelEndPendingOrder();
                endPendingOrder.setPendingOrders(stockObject.toString());
                dbhelper.addEndStockPendingOrders(endPendingOrder);
                dbhelper.deleteEndStockCart();
                // Unlike the response path, a network error also deletes the stored net stock.
                dbhelper.deleteNetStock();
                dbhelper.close();
                Toast.makeText(activity,R.string.failed_order, Toast.LENGTH_LONG).show();
                pBar.setVisibility(View.GONE);
                changeFragments(new BarFragment());
            }
        }) {

            /**
             * Passing some request headers
             * */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // The token comes from the user map read when endStockApi ran, and is added to
                // each send of this request.
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json; charset=UTF-8");
                headers.put("Authorization", "Bearer " + user.get("api_token"));
                return headers;
            }
        };


        // 100000 ms is 100 s. The POST is not resent after a timeout, so a slow reply cannot
        // record the end stock twice.
        int socketTimeout = 100000;//100 seconds
        // The second argument is the retry count, here 0.
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        jsonObjectRequest.setRetryPolicy(policy);
//Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonObjectRequest,
                "json_obj_req");

    }

    /**
     * Runs on every return to this fragment, including after SearchProductFragment is popped from
     * the back stack.
     */
    @Override
    public void onResume() {
        super.onResume();

        Log.e("TAG", "getInitialized:Argu ");

        // Arguments stay set on the fragment, so the product named by "product_art" is written
        // into the cart on the first resume only; a later resume shows the cart as it is.
        if (getArguments() != null) {

            selected_code = getArguments().getString("product_art");
            select_table = getArguments().getString("from_table");
            Log.e("TAG", "getInitialized:getArguments " + selected_code);
            // On the first resume productAdded is false and select_table picks the lookup; later
            // the empty string matches none of the table names, so only setReturnDataInList runs.
            addNewProductToCart(productAdded ? "" : select_table,selected_code);
            productAdded = true;
        }



    }

    /**
     * from_table picks the lookup and the barcode that is stored: "product" searches by EAN code
     * and stores the product barcode, "subbox" stores the sub box barcode, "unit" stores the unit
     * barcode. A null from_table throws on equals.
     */
    private void addNewProductToCart(String from_table, String selected_code) {

        Log.e("TAG", "addNewProductToCart: "+selected_code );
        // One object is reused for every match; each match is written with net stock "---" and end
        // count "0", since it did not come from the bar's net stock.
        ModelEndStock modelE = new ModelEndStock();

        if (from_table.equals("product")) {
            selectedProductList = dbhelper.getProductByEANCode(selected_code);
            for(Product product : selectedProductList) {


                modelE.setProduct_id(product.getId().toString());
                modelE.setProduct_name(product.getProductName());
                modelE.setProduct_barcode(product.getBarcode());
                modelE.setProduct_netStock("---");
                modelE.setProduct_type(product.getType());
                modelE.setProduct_endStock("0");
                dbhelper.addEndProductCart(modelE);
            }

        } else if (from_table.equals("subbox")) {
            selectedProductList = dbhelper.getSubBoxByCode(selected_code);
            for(Product product : selectedProductList) {

                modelE.setProduct_id(product.getId().toString());
                modelE.setProduct_name(product.getProductName());
                modelE.setProduct_barcode(product.getSubboxBarcode());
                modelE.setProduct_netStock("---");
                modelE.setProduct_type(product.getType());
                modelE.setProduct_endStock("0");
                dbhelper.addEndProductCart(modelE);
            }

        } else if (from_table.equals("unit")) {
            selectedProductList = dbhelper.getSingleUnitByCode(selected_code);
            for(Product product : selectedProductList) {


                modelE.setProduct_id(product.getId().toString());
                modelE.setProduct_name(product.getProductName());
                modelE.setProduct_barcode(product.getUnitBarcode());
                modelE.setProduct_netStock("---");
                modelE.setProduct_type(product.getType());
                modelE.setProduct_endStock("0");
                dbhelper.addEndProductCart(modelE);
            }
        }
        // Runs for every from_table value, so the list is refreshed even when no lookup matched.
        setReturnDataInList();

    }

    /**
     * Rebuilds a cart row from the given values and writes it with addEndProductCart, the same
     * write getnetStock uses; nothing in the views is refreshed here.
     */
    public void updateEndProduct(String product_id,String product_name,String barcode,String product_type,String product_netStock,String product_endStock) {



                ModelEndStock modelE = new ModelEndStock();
                modelE.setProduct_id(product_id);
                modelE.setProduct_name(product_name);
                modelE.setProduct_barcode(barcode);
                modelE.setProduct_netStock(product_netStock);
                modelE.setProduct_type(product_type);
                modelE.setProduct_endStock(product_endStock);
                dbhelper.addEndProductCart(modelE);
        Log.e("tag","endstokc"+product_endStock);
    }

    /**
     * position indexes endCartList, so it must match the adapter's order. The list is
     * reloaded from the database afterwards.
     */
    public void deleteProduct(int position) {
        Log.e("TAG", "deleteProduct: "+position);
        // position must lie within endCartList as it was last loaded, or get throws
        // IndexOutOfBoundsException.
        dbhelper.deleteEndProductFromcart(endCartList.get(position));
        endCartList.clear();
        endCartList=dbhelper.getEndCart("");

        Log.e("TAG", "position:unrecognised1 "+endCartList.size());
        // When the last row is deleted, only the list is hidden, until setReturnDataInList() finds
        // rows again. The no-data text and buttons keep their current state.
        if(endCartList.size()==0){

            list.setVisibility(View.GONE);
        }else{
            // A fresh adapter is built over the reloaded rows rather than updating the old one.
            AdapterDemo adapter = new AdapterDemo(getActivity(), endCartList,this);

            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
            list.setItemAnimator(new DefaultItemAnimator());
            list.setLayoutManager(layoutManager);
            list.setAdapter(adapter);
            adapter.notifyDataSetChanged();

        }

    }

    /**
     * Stores the latest value in checkEditText, replacing any earlier one.
     */
    public void sendMessage(String enterendstock) {
        this.checkEditText = enterendstock;
    }
}
