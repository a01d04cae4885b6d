/*
 * Shows the move-out cart stored in the local database, lets the user remove rows or go add more
 * stock, and on End sends the whole cart to the server as one stock movement. getInitialized loads
 * the cart into modelCartProductList and binds an adapter that is given this fragment. The End
 * click runs createJSON, which fills the shared fields stockObject and moveOut_bar, then
 * moveOutApi, whose callbacks read stockObject. On a server success the cart is deleted. On a
 * server error other than unauthorized, an unreadable reply, or a network error while attached,
 * stockObject is saved as a pending order and the cart is deleted; these cases then go to
 * BarFragment.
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
import android.widget.Button;
import android.widget.ProgressBar;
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
import com.ralnonix.Adapter.MoveStockFromLocationAdapter;
import com.ralnonix.Database.DatabaseHelper;
import com.ralnonix.Model.CommonModel;
import com.ralnonix.Model.ModelCart;
import com.ralnonix.Model.ModelMoveOutPendingOrder;
import com.ralnonix.R;
import com.ralnonix.Utils.AppController;
import com.ralnonix.Utils.SessionManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 */
public class MoveStockFromLocationFragment extends Fragment implements View.OnClickListener {


    public static final String TAG = "MoveOutOverView";
    TextView txtUnknown, txtModuleName, txtEventName, txtBarName;
    RecyclerView initialProductlist;
    RecyclerView unrecognisedCodeList;
    /**
     * Rows shown in the list; adapter positions index into it, and deleteProduct swaps it for a
     * fresh read from the database.
     */
    ArrayList<ModelCart> modelCartProductList;
    Button btnEnd, btnAddStock;
    DatabaseHelper databaseHelper;
    MoveStockFromLocationAdapter adapter;
    ProgressBar pBar;
    /**
     * Built by createJSON and read by the request callbacks when saving a pending order, so
     * createJSON must run before moveOutApi.
     */
    JSONObject stockObject;

    /**
     * One-element array wrapping stockObject; its string form is the "movement" value posted to
     * the server.
     */
    JSONArray moveOut_bar;

    public MoveStockFromLocationFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_products_list, container, false);
        getInitialized(view);
        // Must follow getInitialized, because btnEnd is only bound there and would still be null
        // before it.
        btnEnd.setText(getResources().getString(R.string.end_remove));

        return view;
    }

    /**
     * sqlite database instance created over here ans also recycler view gets initialized over here.
     *
     * @param view
     */
    private void getInitialized(View view) {
        txtModuleName = (TextView) view.findViewById(R.id.txtModuleName);
        txtEventName = (TextView) view.findViewById(R.id.txtEventName);
        txtBarName = (TextView) view.findViewById(R.id.txtBarName);
        btnEnd = (Button) view.findViewById(R.id.btnEnd);
        initialProductlist = (RecyclerView) view.findViewById(R.id.list);
        unrecognisedCodeList = (RecyclerView) view.findViewById(R.id.unrecognisedCodeList);
        pBar = (ProgressBar) view.findViewById(R.id.pBar);
        btnAddStock = (Button) view.findViewById(R.id.btnAddStock);

        txtUnknown = (TextView) view.findViewById(R.id.txtUnknown);
        // The unknown-code label stays hidden on this screen.
        txtUnknown.setVisibility(View.GONE);

        // Tints the indeterminate spinner with the app's primary colour.
        pBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(getActivity(), R.color.colorPrimary),
                PorterDuff.Mode.SRC_IN);

        databaseHelper = new DatabaseHelper(getActivity());
        modelCartProductList = new ArrayList<>();

        // Loads every move-out row currently saved in the database.
        modelCartProductList = databaseHelper.getMoveOutCart();


        Log.e("TAG", "modelCartProductList:MoveOut " + modelCartProductList.size());

        // Each pass overwrites the header, so it ends up showing the event and bar of the last
        // row; with an empty cart the texts stay as the layout set them.
        for (ModelCart modelcart : modelCartProductList) {
            txtEventName.setText(modelcart.getEventName());
            txtBarName.setText(modelcart.getBarName());

        }


        // The adapter receives this fragment, so the fragment's public methods are reachable from
        // it.
        adapter = new MoveStockFromLocationAdapter(getActivity(), modelCartProductList, this);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());

        initialProductlist.setItemAnimator(new DefaultItemAnimator());
        initialProductlist.setLayoutManager(mLayoutManager);
        initialProductlist.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        btnEnd.setOnClickListener(this);
        btnAddStock.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnEnd:
                SharedPreferences pref;
                SharedPreferences.Editor editor;
                // Clears every key in the "Position" preferences before submitting; commit writes
                // synchronously. This happens even when the cart turns out to be empty.
                pref = getActivity().getSharedPreferences("Position", Context.MODE_PRIVATE);
                editor = pref.edit();
                editor.clear();
                editor.commit();
                createJSON();
                break;
            case R.id.btnAddStock:
                // Add Stock opens the bar search screen; changeFragments puts it on the back
                // stack, so Back returns here.
                changeFragments(new SearchBarMoveOutFragment());
                break;
        }
    }

    public void changeFragments(Fragment fragment) {
        FragmentManager fragmentManagerprocess = getActivity().getSupportFragmentManager();
        FragmentTransaction fragmentTransactionProcess = fragmentManagerprocess.beginTransaction();
        // The new screen replaces whatever is in R.id.frame and goes on the back stack so Back
        // returns here. A server reply may come after the activity saved its state.
        fragmentTransactionProcess.replace(R.id.frame, fragment);
        fragmentTransactionProcess.addToBackStack(null);
        fragmentTransactionProcess.commitAllowingStateLoss();
    }

    /**
     * Builds a complete cart row from the selected event in the session plus the given product
     * values and passes it to addMoveOutCart; the shown list is not refreshed here.
     * Integer.parseInt throws if an id is missing or not numeric.
     */
    public void updateProductInCart(int productId, String productName, String productCode, String productQty) {
        SessionManager sessionManager = new SessionManager(getActivity());
        HashMap<String, String> eventDetail = sessionManager.getSelectedEventDetails();
        Log.e(TAG, "addProductInCart: " + productQty);
        ModelCart modelCart = new ModelCart();
        modelCart.setEventId(Integer.parseInt(eventDetail.get("event_id")));
        modelCart.setEventName(eventDetail.get("event_name"));
        modelCart.setSubEventId(Integer.parseInt(eventDetail.get("sub_event_id")));
        modelCart.setSubEventName(eventDetail.get("sub_event_name"));
        modelCart.setBarId(Integer.parseInt(eventDetail.get("bar_id")));
        modelCart.setBarName(eventDetail.get("bar_name"));
        modelCart.setProductId(productId);
        modelCart.setProductName(productName);
        modelCart.setProductCode(productCode);
        modelCart.setProductQty(productQty);
        // Copies product_type from an existing row with the same code; if several match, the last
        // one wins, and with no match the type is left unset.
        for (ModelCart row : modelCartProductList) {
            if (row.getProductCode().equals(productCode)) modelCart.setProduct_type(row.getProduct_type());
        }
        // Tags the row as a move-out entry.
        modelCart.setFunctionType("moveOut");

        databaseHelper.addMoveOutCart(modelCart);
    }

    /**
     * position is an index into modelCartProductList. For example, with three rows, deleting
     * position 1 removes that row from the database, reloads two rows and binds a new adapter over
     * them.
     */
    public void deleteProduct(int position) {
        Log.e("TAG", "deleteProduct: " + position);
        databaseHelper.deleteMoveOutProductFromCart(modelCartProductList.get(position));
        // Empties the list object the current adapter still holds, before the field is pointed at
        // a new list from the database.
        modelCartProductList.clear();
        modelCartProductList = databaseHelper.getMoveOutCart();
        Log.e("TAG", "position:unrecognised1 " + modelCartProductList.size());
        // When the last row is gone the list is hidden instead of rebound, so the old adapter
        // keeps its now empty list.
        if (modelCartProductList.size() == 0) {
            initialProductlist.setVisibility(View.GONE);
        } else {

            adapter = new MoveStockFromLocationAdapter(getActivity(), modelCartProductList, this);
            LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
            initialProductlist.setLayoutManager(mLayoutManager);
            initialProductlist.setItemAnimator(new DefaultItemAnimator());
            initialProductlist.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * create move out api call is called on end click event for creating move out
     */
    private void createJSON() {

        // Reads the cart again from the database rather than using modelCartProductList, so rows
        // saved through updateProductInCart are included.
        ArrayList<ModelCart> moveOutCartList = new ArrayList<>();
        moveOutCartList = databaseHelper.getMoveOutCart();
        JSONArray productArray = new JSONArray();
        moveOut_bar = new JSONArray();
        // Each row becomes an object with product_id, product_barcode, product_type and qty; if a
        // put throws, the partly filled object is still appended.
        for (ModelCart modelCart : moveOutCartList) {
            JSONObject productObject = new JSONObject();
            Log.e(TAG, "createJSON: " + modelCart.getProductQty());
            try {
                productObject.put("product_id", modelCart.getProductId());
                productObject.put("product_barcode", modelCart.getProductCode());
                productObject.put("product_type", modelCart.getProduct_type());
                productObject.put("qty", modelCart.getProductQty());
            } catch (Exception e) {
                e.printStackTrace();
            }
            productArray.put(productObject);
        }


        SessionManager sessionManager = new SessionManager(getActivity());
        HashMap<String, String> eventDetail = sessionManager.getSelectedEventDetails();
        // Ids are sent as the strings kept in the session. Android's JSONObject.put drops a key
        // whose value is null.
        stockObject = new JSONObject();
        try {
            stockObject.put("event_id", eventDetail.get("event_id"));
            stockObject.put("sub_event_id", eventDetail.get("sub_event_id"));
            stockObject.put("bar_id", eventDetail.get("bar_id"));
            stockObject.put("type", "move_out");
            stockObject.put("product", productArray);

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Result shape:
        // [{"event_id":…,"sub_event_id":…,"bar_id":…,"type":"move_out","product":[{…},…]}].
        moveOut_bar.put(stockObject);
        Log.e(TAG, "createJSON:stockBar " + moveOut_bar);
        // An empty cart gives a toast and no request, although stockObject and moveOut_bar were
        // still rebuilt.
        if (productArray.length() == 0) {
            Toast.makeText(getActivity(), getResources().getString(R.string.please_add_any_product_in_cart), Toast.LENGTH_SHORT).show();
        } else {

            moveOutApi();
        }

    }

    /**
     * Posts the move out movement to the server with the user's api token; on failure the movement
     * is stored as a pending order.
     */
    private void moveOutApi() {
        // Shows the spinner until a callback hides it.
        pBar.setVisibility(View.VISIBLE);
        // No second tap on End until this request is answered.
        btnEnd.setEnabled(false);
        SessionManager session = new SessionManager(getActivity());
        // Supplies the api_token placed in the Authorization header.
        HashMap<String, String> user = session.getUserDetail();

        HashMap<String, String> params = new HashMap<String, String>();
        // The array is sent as a string, so the body is an object whose "movement" value is the
        // escaped JSON text of moveOut_bar.
        params.put("movement", moveOut_bar.toString());

        Log.e("TAG", "Param: " + params);
        String url = "https://stock.example/api/movements";
        // Volley delivers both listeners on the main thread, so they can touch views and show
        // toasts directly.
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST, url, new JSONObject(params), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                Log.e("moveOut_response", response.toString());
                Gson gson = new Gson();
                // Set once the cart has been sent or moved to the pending orders.
                boolean cartDone = false;
                try {

                    // Any exception here, including a reply that does not map to CommonModel or
                    // has a null message, falls to the catch block and is stored as a pending
                    // order, unless the cart was already sent or stored as pending.
                    CommonModel moveoutModel = gson.fromJson(response.toString(), CommonModel.class);
                    boolean error = moveoutModel.getError();

                    // Success: the cart is removed, the helper closed, and the user is sent to
                    // BarFragment.
                    if (!error) {
                        databaseHelper.deleteMoveOutCart();
                        cartDone = true;
                        databaseHelper.close();
                        Toast.makeText(getActivity(), R.string.product_has_been_submitted_to_move_out, Toast.LENGTH_SHORT).show();
                        changeFragments(new BarFragment());
                    } else {
                        // Unauthorized opens the login screen and leaves the cart in the database;
                        // the spinner and button are reset after the try block.
                        if (moveoutModel.getMessage().equals("unauthorized")) {
                            Intent intent = new Intent(getActivity(), LoginContainerActivity.class);
                            startActivity(intent);
                        } else {
                            // Any other server error keeps the movement as a pending order and
                            // then empties the cart.
                            Toast.makeText(getActivity(), R.string.failed_order, Toast.LENGTH_LONG).show();
                            ModelMoveOutPendingOrder modelMoveOutPendingOrder = new ModelMoveOutPendingOrder();
                            modelMoveOutPendingOrder.setPendingOrders(stockObject.toString());
                            databaseHelper.addMoveOutPendingOrders(modelMoveOutPendingOrder);
                            databaseHelper.deleteMoveOutCart();
                            cartDone = true;
                            databaseHelper.close();
                            changeFragments(new BarFragment());
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    FragmentActivity mActivity = getActivity();
                    // cartDone stops a second pending order when the exception comes after the
                    // cart was already handled; the attach check avoids using a missing activity.
                    if (!cartDone && mActivity != null && isAdded()) {
                        ModelMoveOutPendingOrder modelMoveOutPendingOrder = new ModelMoveOutPendingOrder();
                        modelMoveOutPendingOrder.setPendingOrders(stockObject.toString());
                        databaseHelper.addMoveOutPendingOrders(modelMoveOutPendingOrder);
                        databaseHelper.deleteMoveOutCart();
                        databaseHelper.close();
                        Toast.makeText(mActivity, R.string.failed_order, Toast.LENGTH_LONG).show();
                        changeFragments(new BarFragment());
                    }
                }
                // Runs after every reply, whatever branch or exception occurred.
                pBar.setVisibility(View.GONE);
                btnEnd.setEnabled(true);

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Called for timeouts, connection failures and HTTP error statuses.
                VolleyLog.e("Error: " + error.getMessage());
                FragmentActivity mActivity = getActivity();
                // If the fragment is detached, nothing is saved and the cart stays in the database
                // as it was.
                if (mActivity != null && isAdded()) {
                    ModelMoveOutPendingOrder modelMoveOutPendingOrder = new ModelMoveOutPendingOrder();
                    modelMoveOutPendingOrder.setPendingOrders(stockObject.toString());
                    databaseHelper.addMoveOutPendingOrders(modelMoveOutPendingOrder);
                    databaseHelper.deleteMoveOutCart();
                    databaseHelper.close();
                    Toast.makeText(mActivity, R.string.failed_order, Toast.LENGTH_LONG).show();
                    // Unlike onResponse, the spinner and button are reset only inside this
                    // attached branch.
                    pBar.setVisibility(View.GONE);
                    btnEnd.setEnabled(true);
                    changeFragments(new BarFragment());
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Declares a JSON body and sends the user's token as a bearer token; a missing
                // token is sent as the text "Bearer null".
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json; charset=UTF-8");
                headers.put("Authorization", "Bearer " + user.get("api_token"));
                return headers;
            }
        };
        // 100000 ms gives a 100 s first timeout; with Volley's default one retry and backoff
        // multiplier 1, the retry waits 100000 + 100000 × 1 = 200000 ms.
        int socketTimeout = 100000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);

        jsonObjReq.setRetryPolicy(policy);
        //Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonObjReq, "json_obj_req");

    }



}
