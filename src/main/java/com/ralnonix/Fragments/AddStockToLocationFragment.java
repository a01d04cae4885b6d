/*
 * Shows the move-in cart saved in the local database as a list, lets the user remove lines or go
 * pick more stock, and submits the cart to the server. Submit clears the "Position" preferences,
 * then createJSON rereads the cart and builds the payload in the stockObject and moveIn_Bar
 * fields, which moveInApi and its callbacks read afterwards, so createJSON has to run first. On
 * success the cart is deleted. On a rejected order, a network error or an unreadable reply, the
 * same payload is first kept as a pending order and then the cart is deleted. An "unauthorized"
 * reply opens the login screen and leaves the cart untouched.
 */
package com.ralnonix.Fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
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
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.ralnonix.Activity.LoginContainerActivity;
import com.ralnonix.Adapter.AddStockToLocationAdapter;
import com.ralnonix.Database.DatabaseHelper;
import com.ralnonix.Model.CommonModel;
import com.ralnonix.Model.ModelCart;
import com.ralnonix.Model.ModelMoveInPendingOrder;
import com.ralnonix.R;
import com.ralnonix.Utils.AppController;
import com.ralnonix.Utils.SessionManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class AddStockToLocationFragment extends Fragment implements View.OnClickListener {
    public static final String TAG = "MoveInOverView";
    TextView txtEventName, txtBarName, txtModuleName, txtUnknown;
    Button btnEnd, btnAddStock;
    RecyclerView initialProductlist, unrecognisedCodeList;
    DatabaseHelper databaseHelper;
    AddStockToLocationAdapter adapter;
    /**
     * Holds the cart rows shown in the list; the adapter is built on this same list object, so
     * replacing or clearing it affects what the adapter sees.
     */
    ArrayList<ModelCart> modelCartProductList;
    /**
     * One-element array that wraps stockObject; rebuilt on each createJSON call and sent by
     * moveInApi.
     */
    JSONArray moveIn_Bar;
    /**
     * The single movement object for the current submit; the failure paths store it as a pending
     * order.
     */
    JSONObject stockObject;
    ProgressBar pBar;

    public AddStockToLocationFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        View view = inflater.inflate(R.layout.fragment_products_list, container, false);
        // Must run before the next lines, because btnEnd and txtModuleName are only assigned
        // inside getInitialized.
        getInitialized(view);
        btnEnd.setText(getResources().getString(R.string.submit));
        txtModuleName.setText(getResources().getString(R.string.add_stock_to_location));
        return view;
    }

    private void getInitialized(View view) {
        txtModuleName = (TextView) view.findViewById(R.id.txtModuleName);
        txtEventName = (TextView) view.findViewById(R.id.txtEventName);
        txtBarName = (TextView) view.findViewById(R.id.txtBarName);
        btnEnd = (Button) view.findViewById(R.id.btnEnd);
        btnAddStock = (Button) view.findViewById(R.id.btnAddStock);

        txtUnknown = (TextView) view.findViewById(R.id.txtUnknown);

        // The unknown-code label is hidden, and unrecognisedCodeList is looked up but given no
        // adapter here.
        txtUnknown.setVisibility(View.GONE);
        initialProductlist = (RecyclerView) view.findViewById(R.id.list);
        unrecognisedCodeList = (RecyclerView) view.findViewById(R.id.unrecognisedCodeList);

        pBar = (ProgressBar) view.findViewById(R.id.pBar);
        pBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(getActivity(), R.color.colorPrimary), PorterDuff.Mode.SRC_IN);

        databaseHelper = new DatabaseHelper(getActivity());
        modelCartProductList = new ArrayList<>();
        // Replaces the empty list from the line above with the rows read from the database.
        modelCartProductList = databaseHelper.getMoveInCart();
        Log.e("TAG", "modelCartProductList:Movein " + modelCartProductList.size());
        // Each row overwrites the labels, so the names from the last cart row are shown; with an
        // empty cart the labels keep their layout text.
        for (ModelCart model : modelCartProductList) {
            txtEventName.setText(model.getEventName());
            txtBarName.setText(model.getBarName());
        }

        adapter = new AddStockToLocationAdapter(getActivity(), modelCartProductList, this);
        LinearLayoutManager mLayoutMgr = new LinearLayoutManager(getActivity());
        initialProductlist.setItemAnimator(new DefaultItemAnimator());
        initialProductlist.setLayoutManager(mLayoutMgr);
        initialProductlist.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        btnEnd.setOnClickListener(this);
        btnAddStock.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnEnd:
                // The "Position" preferences are cleared on every Submit tap, before the
                // empty-cart check, so they are cleared even when nothing is sent.
                SharedPreferences prefs = getActivity().getSharedPreferences("Position", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                editor.clear();
                editor.commit();
                createJSON();
                break;

            case R.id.btnAddStock:
                changeFragments(new SearchBarMoveInFragment());
                break;

            default:
                break;

        }
    }

    public void changeFragments(android.support.v4.app.Fragment newFragment) {
        android.support.v4.app.FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        // Replace the content of the frame view with this fragment
        // and add the transaction to the back stack
        transaction.replace(R.id.frame, newFragment);
        // Putting the transaction on the back stack makes Back return to this screen.
        transaction.addToBackStack(null);
        // Commit the transaction; a server reply may come after the activity saved its state.
        transaction.commitAllowingStateLoss();
    }


    private void createJSON() {
        ArrayList<ModelCart> moveInCartList = new ArrayList<>();
        // The cart is reread from the database instead of using modelCartProductList, so the
        // payload reflects what is actually stored.
        moveInCartList = databaseHelper.getMoveInCart();

        JSONArray product = new JSONArray();
        moveIn_Bar = new JSONArray();

        // Builds one JSON object per cart row; if a put fails, the error is only logged and the
        // object is still added, possibly missing keys.
        for (int i = 0; i < moveInCartList.size(); i++) {
            JSONObject obj = new JSONObject();
            try {
                obj.put("product_id", moveInCartList.get(i).getProductId());
                obj.put("product_barcode", moveInCartList.get(i).getProductCode());
                obj.put("product_type", moveInCartList.get(i).getProduct_type());
                obj.put("qty", moveInCartList.get(i).getProductQty());
            } catch (Exception e) {
                e.printStackTrace();
            }
            product.put(obj);
        }

        // The event, sub-event and bar IDs come from the session, giving a payload such as
        // [{"event_id":…,"sub_event_id":…,"bar_id":…,"type":"move_in","product":[…]}].
        HashMap<String, String> selectedEventDetails = new SessionManager(getActivity()).getSelectedEventDetails();

        stockObject = new JSONObject();
        try {
            stockObject.put("event_id", selectedEventDetails.get("event_id"));
            stockObject.put("sub_event_id", selectedEventDetails.get("sub_event_id"));
            stockObject.put("bar_id", selectedEventDetails.get("bar_id"));
            stockObject.put("type", "move_in");
            stockObject.put("product", product);
        } catch (Exception e) {
            e.printStackTrace();
        }

        moveIn_Bar.put(stockObject);

        Log.e(TAG, "createJSON:stockBar " + moveIn_Bar);

        // The empty check comes after the fields have been rebuilt; an empty cart shows a toast
        // and sends no request.
        if (product.length() == 0) {
            Toast.makeText(getActivity(), getResources().getString(R.string.please_add_any_product_in_cart), Toast.LENGTH_SHORT).show();
        } else {
            moveInApi();
        }
    }

    private void moveInApi() {
        pBar.setVisibility(View.VISIBLE);
        // No second tap on Submit until this request is answered.
        btnEnd.setEnabled(false);
        HashMap<String, String> user = new SessionManager(getActivity()).getUserDetail();
        Map<String, String> params = new HashMap<>();
        // The whole array is put in as a string, so the server receives the JSON text as the
        // string value of "movement", not as nested JSON.
        params.put("movement", moveIn_Bar.toString());
        Log.e("TAG", "Param: " + params);

        String url = "https://stock.example/api/movements";
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST, url,
                new JSONObject(params),
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        Log.e("movein_response", response.toString());
                        Gson gson = new Gson();
                        // Set once the cart has been sent or moved to the pending orders, so a
                        // later failure of the screen change does not store it again.
                        boolean cartDone = false;
                        try {
                            CommonModel model = gson.fromJson(response.toString(), CommonModel.class);
                            // An error flag of false means the server accepted the movement.
                            if (!model.getError()) {
                                databaseHelper.deleteMoveInCart();
                                // Set right after the cart is deleted, so that an exception from
                                // the toast or the screen change does not make the catch block
                                // store the payload again.
                                cartDone = true;
                                databaseHelper.close();
                                Toast.makeText(getActivity(), R.string.product_has_been_submitted_to_move_in, Toast.LENGTH_SHORT).show();
                                changeFragments(new BarFragment());
                            } else {
                                // If the message is null, equals throws and the catch block treats
                                // the reply as unreadable. On "unauthorized", the cart is kept and
                                // the screen is not changed.
                                if (model.getMessage().equals("unauthorized")) {
                                    Intent i = new Intent(getActivity(), LoginContainerActivity.class);
                                    startActivity(i);
                                } else {
                                    Toast.makeText(getActivity(), R.string.failed_order, Toast.LENGTH_LONG).show();
                                    ModelMoveInPendingOrder pendingOrders = new ModelMoveInPendingOrder();
                                    // The stored pending order is stockObject alone, not the
                                    // one-element moveIn_Bar array that was sent.
                                    pendingOrders.setPendingOrders(stockObject.toString());
                                    databaseHelper.addMoveInPendingOrders(pendingOrders);
                                    databaseHelper.deleteMoveInCart();
                                    cartDone = true;
                                    databaseHelper.close();
                                    changeFragments(new BarFragment());
                                }
                            }
                        } catch (Exception e) {
                            // A response that cannot be read as a CommonModel is handled like a
                            // rejection, and the cart is moved to the pending orders, unless the
                            // cart was already sent or stored as pending.
                            e.printStackTrace();
                            FragmentActivity activity = getActivity();
                            // Nothing is stored when the cart was already handled or the fragment
                            // is no longer attached; in the detached case the cart stays in the
                            // database.
                            if (!cartDone && activity != null && isAdded()) {
                                ModelMoveInPendingOrder pendingOrders = new ModelMoveInPendingOrder();
                                pendingOrders.setPendingOrders(stockObject.toString());
                                databaseHelper.addMoveInPendingOrders(pendingOrders);
                                databaseHelper.deleteMoveInCart();
                                databaseHelper.close();
                                Toast.makeText(activity, R.string.failed_order, Toast.LENGTH_LONG).show();
                                changeFragments(new BarFragment());
                            }
                        }
                        // Runs after every path of onResponse, including the unauthorized one, so
                        // the progress bar is hidden and Submit is enabled again.
                        pBar.setVisibility(View.GONE);
                        btnEnd.setEnabled(true);
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.e("Error: " + error.getMessage());
                FragmentActivity activity = getActivity();
                // The work is done only while attached to an activity. Otherwise nothing is
                // stored, the cart is kept, and the progress bar and button are left as they are.
                if (activity != null && isAdded()) {
                    ModelMoveInPendingOrder pendingOrders = new ModelMoveInPendingOrder();
                    pendingOrders.setPendingOrders(stockObject.toString());
                    databaseHelper.addMoveInPendingOrders(pendingOrders);
                    databaseHelper.deleteMoveInCart();
                    databaseHelper.close();
                    Toast.makeText(activity, R.string.failed_order, Toast.LENGTH_LONG).show();
                    pBar.setVisibility(View.GONE);
                    btnEnd.setEnabled(true);
                    changeFragments(new BarFragment());
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json; charset=UTF-8");
                // The bearer token is read from the session user details each time Volley asks for
                // the headers.
                headers.put("Authorization", "Bearer " + user.get("api_token"));
                return headers;
            }
        };

        // Uses Volley's DefaultRetryPolicy with a 100000 ms initial timeout, one retry and a
        // multiplier of 1.0, so the retry waits up to 200000 ms.
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(100000, 1, 1.0f));

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonObjReq, "json_obj_req");
    }

    /**
     * Builds a cart row from the session's event, sub-event and bar plus the given product values,
     * then adds it through the database helper. Integer.parseInt throws NumberFormatException if
     * any of the three IDs is missing or not numeric. The shown list is not refreshed here.
     */
    public void updateProductInCart(int productId, String productName, String productCode, String productQty) {
        HashMap<String, String> eventDetails = new SessionManager(getActivity()).getSelectedEventDetails();
        Log.e(TAG, "addProductInCart: " + eventDetails.get("sub_event_id") + "***" + eventDetails.get("event_id"));
        ModelCart modelCart = new ModelCart();

        modelCart.setEventId(Integer.parseInt(eventDetails.get("event_id")));
        modelCart.setEventName(eventDetails.get("event_name"));
        modelCart.setSubEventId(Integer.parseInt(eventDetails.get("sub_event_id")));
        modelCart.setSubEventName(eventDetails.get("sub_event_name"));
        modelCart.setBarId(Integer.parseInt(eventDetails.get("bar_id")));
        modelCart.setBarName(eventDetails.get("bar_name"));
        modelCart.setProductId(productId);
        modelCart.setProductName(productName);
        modelCart.setProductCode(productCode);
        modelCart.setProductQty(productQty);
        // The product type is copied from the in-memory row with the same code; if several rows
        // match, the last one wins, and if none match it stays unset.
        for (ModelCart model : modelCartProductList) {
            if (model.getProductCode().equals(productCode)) modelCart.setProduct_type(model.getProduct_type());
        }
        // Marks the row as a move-in cart entry.
        modelCart.setFunctionType("moveIn");
        databaseHelper.addMoveInCart(modelCart);
    }

    public void deleteProduct(int position) {
        Log.e("TAG", "deleteProduct: " + position);
        // The position indexes modelCartProductList, so it must match the adapter's position in
        // that same list.
        databaseHelper.deleteMoveInProductFromCart(modelCartProductList.get(position));
        // Clearing empties the list object that the current adapter holds, before the field is
        // pointed at a fresh list from the database.
        modelCartProductList.clear();
        modelCartProductList = databaseHelper.getMoveInCart();
        Log.e("TAG", "position:unrecognised1 " + modelCartProductList.size());
        // An empty cart hides the list. Otherwise a new adapter is built on the reloaded list, and
        // this branch does not change the list's visibility.
        if (modelCartProductList.size() == 0) {
            initialProductlist.setVisibility(View.GONE);
        } else {
            adapter = new AddStockToLocationAdapter(getActivity(), modelCartProductList, this);
            LinearLayoutManager mLayoutMgr = new LinearLayoutManager(getActivity());
            initialProductlist.setLayoutManager(mLayoutMgr);
            initialProductlist.setItemAnimator(new DefaultItemAnimator());
            initialProductlist.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        }
    }

}
