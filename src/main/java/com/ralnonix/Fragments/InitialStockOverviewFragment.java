/*
 * Shows the initial-stock cart and any unrecognised codes saved in the local database, lets the
 * user add stock or remove rows, and on confirmation sends everything to the server in one POST.
 * getInitialized loads both lists from DatabaseHelper and binds the cart list to an
 * InitialStockAdapter, which gets this fragment so it can call the public update and delete
 * methods. createJSON rebuilds the payload from the database into the stockBar and stockObject
 * fields, and only then calls initialStockApi, which reads those fields. So createJSON must run
 * first. On a server error, an unreadable reply or a network error, stockObject is saved as a
 * pending order and the cart is cleared. An "unauthorized" reply clears nothing.
 */
package com.ralnonix.Fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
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
import com.ralnonix.Adapter.InitialStockAdapter;
import com.ralnonix.Adapter.UnknownProductAdapter;
import com.ralnonix.Database.DatabaseHelper;
import com.ralnonix.Model.CommonModel;
import com.ralnonix.Model.ModelCart;
import com.ralnonix.Model.ModelInitialPendingOrders;
import com.ralnonix.Model.ModelUnrecognisedCode;
import com.ralnonix.R;
import com.ralnonix.Utils.AppController;
import com.ralnonix.Utils.SessionManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class InitialStockOverviewFragment extends Fragment implements View.OnClickListener {

    public  static final String TAG="InitialOverView";
    Button btnEnd, btnAddStock;
    TextView txtModuleName, txtEventName, txtUnknown, txtBarName;
    /**
     * initialProductlist holds the cart rows; unrecognisedCodeList is only looked up here and gets
     * no adapter in this class.
     */
    RecyclerView initialProductlist, unrecognisedCodeList;
    InitialStockAdapter adapter;
    UnknownProductAdapter unknownProductAdapter;
    ProgressBar pBar;
    // database handler
    DatabaseHelper databaseHelper;

    //Array List for Cart Model
    ArrayList<ModelCart> modelCartProductList;
    /**
     * Reloaded from the database after each delete, so adapter positions index into the order the
     * database last returned.
     */
    ArrayList<ModelUnrecognisedCode> modelUnrecognisedCodesArrayList;

    /**
     * Taken from the session; written to the header only when unrecognised codes exist.
     */
    String event_name, bar_name;

    /**
     * stockBar and stockObject are filled by createJSON; stockObject is kept so the failure paths
     * can store the exact submitted object as a pending order.
     */
    JSONArray stockBar;
    JSONObject stockObject,stock_data;

    public InitialStockOverviewFragment() {

    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View mainLayout = inflater.inflate(R.layout.fragment_products_list, container, false);

        // Must run before the next line, because it is what binds txtModuleName.
        getInitialized(mainLayout);

        txtModuleName.setText(getResources().getString(R.string.initial_Stock));
        return mainLayout;
    }

    // getting the View of the layout and initializing the variables
    private void getInitialized(View mainLayout) {

        txtModuleName = (TextView) mainLayout.findViewById(R.id.txtModuleName);
        txtEventName = (TextView) mainLayout.findViewById(R.id.txtEventName);
        txtBarName = (TextView) mainLayout.findViewById(R.id.txtBarName);
        btnEnd = (Button) mainLayout.findViewById(R.id.btnEnd);
        initialProductlist = (RecyclerView) mainLayout.findViewById(R.id.list);
        unrecognisedCodeList = (RecyclerView) mainLayout.findViewById(R.id.unrecognisedCodeList);
        pBar = mainLayout.findViewById(R.id.pBar);
        // database
        databaseHelper = new DatabaseHelper(getActivity());

        // These empty lists are replaced by the database results further down; they only guard
        // against use before those loads.
        modelCartProductList = new ArrayList<>();
        modelUnrecognisedCodesArrayList = new ArrayList<>();

        txtUnknown = (TextView) mainLayout.findViewById(R.id.txtUnknown);
        btnAddStock = (Button) mainLayout.findViewById(R.id.btnAddStock);

        // Tints the indeterminate spinner with the primary colour; SRC_IN keeps the drawable's
        // shape and replaces its colour.
        pBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(getActivity(), R.color.colorPrimary), PorterDuff.Mode.SRC_IN);

        modelCartProductList = databaseHelper.getInitialCart();

        SessionManager sessionManager = new SessionManager(getActivity());

        HashMap<String, String> eventDetails = sessionManager.getSelectedEventDetails();
        event_name = eventDetails.get("event_name");
        bar_name = eventDetails.get("bar_name");

        Log.e("TAG", "modelCartProductList:databaseHelper " + modelCartProductList.size());

        // Each item overwrites the header, so the last cart row's event and bar names win; with an
        // empty cart the header keeps its layout text.
        for (ModelCart cartItem : modelCartProductList) {
            txtEventName.setText(cartItem.getEventName());
            txtBarName.setText(cartItem.getBarName());
        }

        // The adapter receives this fragment so its rows can call updateProductInCart and
        // deleteProduct by position.
        adapter = new InitialStockAdapter(getActivity(), modelCartProductList, InitialStockOverviewFragment.this);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        initialProductlist.setItemAnimator(new DefaultItemAnimator());
        initialProductlist.setLayoutManager(mLayoutManager);
        initialProductlist.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        modelUnrecognisedCodesArrayList = databaseHelper.getUnrecognisedCode();

        // With no unrecognised codes the link is hidden; otherwise the header switches to the
        // session's event and bar names, overriding the names taken from the cart rows above.
        if (modelUnrecognisedCodesArrayList.size() == 0) {
            txtUnknown.setVisibility(View.GONE);
        } else {
            txtUnknown.setVisibility(View.VISIBLE);
            txtEventName.setText(event_name);
            txtBarName.setText(bar_name);
        }

        // Opens the unknown-product screen through changeFragments, so Back returns here.
        txtUnknown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeFragments(new FragmentUnknownProduct());
            }
        });

        btnEnd.setOnClickListener(this);
        btnAddStock.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnEnd:
                // Confirmation dialog; touching outside does not close it, but the cross, No and
                // Yes buttons all dismiss it.
                final Dialog dialogSubmit = new Dialog(getContext());
                dialogSubmit.setContentView(R.layout.dialog_submit_initial_stock);
                dialogSubmit.setCanceledOnTouchOutside(false);
                dialogSubmit.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                ImageView closeButton = (ImageButton) dialogSubmit.findViewById(R.id.ibCross);
                Button ibYes = (Button) dialogSubmit.findViewById(R.id.btnYes);
                Button ibNo = (Button) dialogSubmit.findViewById(R.id.btnNo);

                ibYes.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Wipes every entry in the "Position" preferences file with a synchronous
                        // commit before the payload is built. This happens even when createJSON
                        // then finds nothing to send.
                        SharedPreferences.Editor editor = getActivity().getSharedPreferences("Position", Context.MODE_PRIVATE).edit();
                        editor.clear();
                        editor.commit();
                        createJSON();
                        dialogSubmit.dismiss();
                    }
                });

                ibNo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogSubmit.dismiss();
                    }
                });

                closeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogSubmit.dismiss();
                    }
                });

                dialogSubmit.show();
                break;

            case R.id.btnAddStock:
                // Adding stock goes to the bar search screen, again pushed onto the back stack.
                changeFragments(new SearchBarInitialFragment());
                break;
        }

    }

    // function to call fragment screen
    public void changeFragments(Fragment fragment) {
        // Replaces whatever is in R.id.frame and records the transaction on the back stack with no
        // name, so one Back press undoes it.
        android.support.v4.app.FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.frame, fragment);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    /**
     * Rebuilds a full cart row from the session's event, sub-event and bar details plus the given
     * product fields, and saves it through addInitialProductCart. It does not touch
     * modelCartProductList or the adapter.
     */
    public void updateProductInCart(int productId, String productName, String productCode, String productQty) {

        SessionManager sessionManager = new SessionManager(getActivity());

        HashMap<String, String> user = sessionManager.getSelectedEventDetails();
        Log.e(TAG, "addProductInCart: " + user.get("sub_event_id") + "***" + user.get("event_id"));

        ModelCart modelCart = new ModelCart();

        // Integer.parseInt throws NumberFormatException if the session value is missing or not
        // numeric, for example an unset bar_id.
        modelCart.setEventId(Integer.parseInt(user.get("event_id")));
        modelCart.setEventName(user.get("event_name"));
        modelCart.setSubEventId(Integer.parseInt(user.get("sub_event_id")));
        modelCart.setSubEventName(user.get("sub_event_name"));
        modelCart.setBarId(Integer.parseInt(user.get("bar_id")));
        modelCart.setBarName(user.get("bar_name"));

        modelCart.setProductId(productId);
        modelCart.setProductName(productName);
        modelCart.setProductCode(productCode);
        modelCart.setProductQty(productQty);
        // the update rewrites every column, so the row's type is carried over from the listed row
        for (ModelCart cart : modelCartProductList) {
            // Matches on product code; if several rows share the code, the last one's type is
            // used, and if none match the type stays unset.
            if (cart.getProductCode().equals(productCode)) modelCart.setProduct_type(cart.getProduct_type());
        }
        // Marks the row as belonging to the initial-stock flow.
        modelCart.setFunctionType("initial");

        databaseHelper.addInitialProductCart(modelCart);
    }

    // Function to delete Product from cart
    public void deleteProduct(int position) {
        // Removes the row at the adapter position, then reloads the cart and rebuilds the adapter.
        // The reload returns a new list object, so the old adapter would keep pointing at the
        // stale one.
        Log.e("TAG", "deleteProduct: " + position);
        //deleting the product from cart
        databaseHelper.deleteInitialProductFromCart(modelCartProductList.get(position));

        // Empties the list the current adapter still holds before the field is pointed at the
        // fresh database result.
        modelCartProductList.clear();
        modelCartProductList = databaseHelper.getInitialCart();

        Log.e("TAG", "position:unrecognised1 " + modelCartProductList.size());

        // An empty cart hides the list rather than binding a new adapter; the old adapter is left
        // holding the cleared list.
        if (modelCartProductList.size() == 0) {
            initialProductlist.setVisibility(View.GONE);
        } else {
            adapter = new InitialStockAdapter(getActivity(), modelCartProductList, InitialStockOverviewFragment.this);
            LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
            initialProductlist.setLayoutManager(mLayoutManager);
            initialProductlist.setItemAnimator(new DefaultItemAnimator());
            initialProductlist.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        }
    }

    // function to delete the unrecognised code list
    public void deleteUnrecognisedCode(int position) {
        // Deletes by position in the current unrecognised list and reloads that list; no view is
        // refreshed and txtUnknown keeps its visibility.
        Log.e("TAG", "deleteProduct: " + position);

        databaseHelper.deleteUnrecognisedCode(modelUnrecognisedCodesArrayList.get(position));

        modelUnrecognisedCodesArrayList.clear();
        modelUnrecognisedCodesArrayList = databaseHelper.getUnrecognisedCode();

        Log.e("TAG", "position:unrecognised1 " + modelUnrecognisedCodesArrayList.size());

    }

    // creating json array for initial stock
    private void createJSON() {
        stock_data = new JSONObject();

        ArrayList<String> highlight1 = new ArrayList<String>();
        ArrayList<String> highlight2 = new ArrayList<String>();

        // Reads fresh from the database rather than from the in-memory lists, so the payload
        // matches what is stored even if the adapters lag behind.
        ArrayList<ModelCart> modelCarts = databaseHelper.getInitialCart();
        ArrayList<ModelUnrecognisedCode> modelUnrecognisedCodes = databaseHelper.getUnrecognisedCode();

        final JSONArray jArray = new JSONArray();
        stockBar = new JSONArray();

        for (ModelCart cart : modelCarts) { // loop for array list of product model

            // One object per cart row; if a put fails, the partial object is still appended at the
            // end of the loop.
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("product_id", cart.getProductId());
                jsonObject.put("product_barcode", cart.getProductCode());
                jsonObject.put("product_type", cart.getProduct_type());
                jsonObject.put("qty", cart.getProductQty());

            } catch (Exception e) {
                e.printStackTrace();
            }
            jArray.put(jsonObject);
        }

        // Unknown products go into a separate array sent under "unknown_product".
        final JSONArray jsonArrayUncode = new JSONArray();

        for (ModelUnrecognisedCode modelUnrecognisedCode : modelUnrecognisedCodes) { // loop for array list of unrecognised code model
            JSONObject jsonObject = new JSONObject();
            final String totalQty = modelUnrecognisedCode.getItemQuantity();
            final String perBox = modelUnrecognisedCode.getUnitPerBox();
            try {
                jsonObject.put("product_code", modelUnrecognisedCode.getProductCode());
                jsonObject.put("product_name", modelUnrecognisedCode.getProductName());
                jsonObject.put("product_measurment", modelUnrecognisedCode.getContent());
                jsonObject.put("box_unit", modelUnrecognisedCode.getUnitPerBox());
                jsonObject.put("box_barcode", modelUnrecognisedCode.getBoxBarCode());
                jsonObject.put("sub_box_unit", modelUnrecognisedCode.getUnitPerSB());
                jsonObject.put("sub_box_barcode", modelUnrecognisedCode.getSubBoxCode());
                jsonObject.put("unit", modelUnrecognisedCode.getItemQuantity());
                jsonObject.put("unit_barcode", modelUnrecognisedCode.getUnitBarCode());
                jsonObject.put("item_type", modelUnrecognisedCode.getProductType());
                jsonObject.put("product_type", modelUnrecognisedCode.getItemType());

                // For boxes the total is quantity times units per box: quantity "3" and "12" per
                // box gives "36". Any other type sends the quantity as is. A non-numeric value
                // throws NumberFormatException. That is caught below, and the object is appended
                // without total_qty.
                if (modelUnrecognisedCode.getItemType().equals("box")) {
                    jsonObject.put("total_qty", String.valueOf((Integer.parseInt(modelUnrecognisedCode.getItemQuantity()) * Integer.parseInt(modelUnrecognisedCode.getUnitPerBox()))));
                } else {
                    jsonObject.put("total_qty", totalQty);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            jsonArrayUncode.put(jsonObject);
        }
        // The ids are copied as strings straight from the session into the top-level stock object.
        SessionManager session = new SessionManager(getActivity());
        HashMap<String, String> event_details = session.getSelectedEventDetails();
        stockObject=new JSONObject();
        try {

            stockObject.put("event_id", event_details.get("event_id"));
            stockObject.put("sub_event_id", event_details.get("sub_event_id"));
            stockObject.put("bar_id", event_details.get("bar_id"));

            stockObject.put("product", jArray);
            stockObject.put("unknown_product", jsonArrayUncode);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // stockBar always holds exactly one object, which wraps both product arrays.
        stockBar.put(stockObject);

        Log.e(TAG, "createJSON: " + jsonArrayUncode + "****" + jArray);
        Log.e(TAG, "createJSON:stockBar " + stockBar);

        // Nothing is sent when both arrays are empty; the user just sees a toast.
        if (jArray.length() == 0 && jsonArrayUncode.length() == 0) {
            Toast.makeText(getActivity(), getResources().getString(R.string.please_add_any_product_in_cart), Toast.LENGTH_SHORT).show();
        } else {
            // Checks for an active, connected network. When offline, the cart stays in the
            // database and only a toast is shown.
            ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            if (activeNetwork != null && activeNetwork.isConnected()) {
                initialStockApi();
            } else {
                Toast.makeText(getActivity(), R.string.sorry_not_connect, Toast.LENGTH_SHORT).show();
            }
        }
    }

    // api for initial stock
    private void initialStockApi() {
        // Tag used to cancel the request
        String tag_json_obj = "json_obj_req";

        //Showing Progressbar
        pBar.setVisibility(View.VISIBLE);

        // The session supplies the api_token used in the Authorization header below.
        final SessionManager session = new SessionManager(getActivity());

        // Fetching user details
        final HashMap<String, String> loggedDetail = session.getUserDetail();

        // post the parameter and generate a JSON request as url point to a JSON object
        Map<String, String> jsonParams = new HashMap<>();

        // stockBar is sent as a JSON string value, so the server receives the array encoded inside
        // a string field, not as a nested array.
        jsonParams.put("stock_bar", stockBar.toString());

        Log.e("TAG", "Param: " + jsonParams);

        // Volley delivers both listeners on the main thread, so they can touch views and show
        // toasts directly.
        JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST, "https://inventory-host.example/api/confirm-stock", new JSONObject(jsonParams),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.e("initial_response", response.toString());
                        Gson gson = new Gson();
                        try {
                            // getString throws if "uknownStatus" is absent. Control then jumps to
                            // the catch block, which treats the reply as a failure.
                            String uknownStatus = response.getString("uknownStatus");
                            Log.e(TAG, "onResponse:un " + uknownStatus);
                            // parse json data in commonModel
                            CommonModel commonModel = gson.fromJson(response.toString(), CommonModel.class);
                            Log.e("tag", "dssddsd" + commonModel.getStatus() + commonModel.getMessage());

                            // On success the cart is cleared and the database closed. "false"
                            // returns straight to BarFragment; any other value shows the exit
                            // dialog, whose button leads to BarFragment.
                            if (!commonModel.getError()) {

                                if (uknownStatus.equals("false")) {
                                    databaseHelper.deleteInitialCart();
                                    databaseHelper.close();
                                    Toast.makeText(getActivity(), R.string.intial_stock_submitted, Toast.LENGTH_SHORT).show();

                                    changeFragments(new BarFragment());

                                }else {
                                    databaseHelper.deleteInitialCart();
                                    databaseHelper.close();
                                    Toast.makeText(getActivity(), R.string.intial_stock_submitted, Toast.LENGTH_SHORT).show();
                                    showExitDialog();
                                }

                            } else {
                                // An "unauthorized" reply only opens the login activity; the cart
                                // is kept and no pending order is stored.
                                if (commonModel.getMessage().equals("unauthorized")) {
                                    Intent intent = new Intent(getActivity(), LoginContainerActivity.class);
                                    startActivity(intent);

                                } else {
                                    // Any other server error keeps the payload as a pending order
                                    // and clears the cart, so the stock is not lost and the screen
                                    // starts empty.
                                    Toast.makeText(getActivity(), R.string.failed_order, Toast.LENGTH_LONG).show();
                                    ModelInitialPendingOrders orders = new ModelInitialPendingOrders();
                                    orders.setPendingOrders(stockObject.toString());
                                    databaseHelper.addIntialPendingOrders(orders);
                                    databaseHelper.deleteInitialCart();
                                    databaseHelper.close();
                                    changeFragments(new BarFragment());
                                }
                            }
                        } catch (Exception e) {
                            // A parse failure falls back to the same pending-order path, but only
                            // while the fragment is still attached to an activity.
                            e.printStackTrace();
                            Context context = getActivity();
                            if (context != null && isAdded()) {
                                ModelInitialPendingOrders orders = new ModelInitialPendingOrders();
                                orders.setPendingOrders(stockObject.toString());
                                databaseHelper.addIntialPendingOrders(orders);
                                databaseHelper.deleteInitialCart();
                                databaseHelper.close();
                                Toast.makeText(getActivity(), R.string.failed_order, Toast.LENGTH_LONG).show();
                                changeFragments(new BarFragment());
                            }
                        }
                        //Stoping Progressbar
                        pBar.setVisibility(View.GONE);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // If the fragment has been detached, the handler returns early: no pending order
                // is saved and the cart stays in the database.
                VolleyLog.e("Error: " + error.getMessage());
                Context context = getActivity();
                if (context == null || !isAdded()) {
                    return;
                }
                // Same fallback as a server error: store stockObject, clear the cart, hide the
                // spinner, then go back to BarFragment.
                ModelInitialPendingOrders orders = new ModelInitialPendingOrders();
                orders.setPendingOrders(stockObject.toString());
                databaseHelper.addIntialPendingOrders(orders);
                databaseHelper.deleteInitialCart();
                databaseHelper.close();
                Toast.makeText(getActivity(), R.string.failed_order, Toast.LENGTH_LONG).show();
                pBar.setVisibility(View.GONE);
                changeFragments(new BarFragment());
            }
        }) {

            /**
             * Passing some request headers
             */

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Sends JSON with the session's bearer token; a missing token yields the literal
                // text "Bearer null".
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json; charset=UTF-8");
                headers.put("Authorization", "Bearer " + loggedDetail.get("api_token"));
                return headers;
            }
        };

        // Each attempt may wait up to 100000 ms. Volley retries the default number of times,
        // growing the timeout by the backoff multiplier, so a slow server can receive the POST
        // more than once.
        req.setRetryPolicy(new DefaultRetryPolicy(100000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(req, tag_json_obj);

    }

    /**
     * Shows a centred dialog with an Exit button that navigates to BarFragment. Touching outside
     * does not close it, but the dialog stays cancellable by Back, which dismisses it without
     * navigating.
     */
    private void showExitDialog() {
        final Dialog dialog = new Dialog(getActivity());
        dialog.setContentView(R.layout.dialog_contact);
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.getWindow().setGravity(Gravity.CENTER);

        Button btnExit = (Button) dialog.findViewById(R.id.btnExit);
        btnExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               dialog.dismiss();
               changeFragments(new BarFragment());
            }
        });
        dialog.show();
    }


}
