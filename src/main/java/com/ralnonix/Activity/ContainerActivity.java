/*
 * Hosts the app's screens as fragments in one frame, and uploads stock operations that were stored
 * offline once a connection is available. On creation it registers a connectivity receiver, runs
 * one sync check and shows the event-selection fragment. Header buttons and back navigation then
 * swap fragments through changeFragments, and hardware key events go to whichever search fragment
 * is showing. A sync runs seven reader methods, each of which fills a list field and a
 * joined-string field from one pending table. offlineApi then posts those strings with Volley and
 * deletes the sent rows on success. The readers must finish before offlineApi runs, because it
 * reads their fields and the helper they leave behind.
 */
package com.ralnonix.Activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.DatabaseUtils;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.ralnonix.Database.DatabaseHelper;
import com.ralnonix.Fragments.BarFragment;
import com.ralnonix.Fragments.EventBarFragment;
import com.ralnonix.Fragments.SearchBarInitialFragment;
import com.ralnonix.Fragments.SearchBarMoveInFragment;
import com.ralnonix.Fragments.SearchBarMoveOutFragment;
import com.ralnonix.Fragments.SearchDeliveryProductFragment;
import com.ralnonix.Fragments.SearchProductFragment;
import com.ralnonix.Fragments.SearchReturnProductFragment;
import com.ralnonix.Fragments.SelectEventFargment;
import com.ralnonix.Fragments.SettingFragment;
import com.ralnonix.Model.CommonModel;
import com.ralnonix.Model.ModelDeliveryPendingOrder;
import com.ralnonix.Model.ModelEndPendingOrder;
import com.ralnonix.Model.ModelInitialPendingOrders;
import com.ralnonix.Model.ModelMoveInPendingOrder;
import com.ralnonix.Model.ModelMoveOutPendingOrder;
import com.ralnonix.Model.ModelNewProductPendingOrder;
import com.ralnonix.Model.ModelReturnPendingOrder;
import com.ralnonix.R;
import com.ralnonix.Utils.AppController;
import com.ralnonix.Utils.ConnectivityReceiver;
import com.ralnonix.Utils.SessionManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Serves as the click listener for the three header views and as the connectivity listener, so
 * both kinds of callback land in this one activity.
 */
public class ContainerActivity extends AppCompatActivity implements OnClickListener, ConnectivityReceiver.ConnectivityReceiverListener {

    FrameLayout frame;
    ImageButton ib_settings, ib_menu;
    ImageView logo;
    /**
     * Each pending-table reader replaces this helper with a new one and closes it. offlineApi
     * later calls getReadableDatabase and getWritableDatabase on whichever helper the last reader
     * left here.
     */
    DatabaseHelper databaseHelper;

    /**
     * Each list holds the rows read from one pending table during the latest sync. Every sync
     * replaces these lists, and their sizes decide whether offlineApi runs at all.
     */
    ArrayList<ModelInitialPendingOrders> modelPendingInitialArrayList;

    ArrayList<ModelNewProductPendingOrder> modelAddNewPendingOrderArrayList;
    ArrayList<ModelDeliveryPendingOrder> modelDeliveryPendingOrderArrayList;
    ArrayList<ModelEndPendingOrder> modelEndPendingOrderArrayList;
    ArrayList<ModelMoveInPendingOrder> modelMoveInPendingOrderArrayList;
    ArrayList<ModelMoveOutPendingOrder> modelMoveOutPendingOrderArrayList;
    ArrayList<ModelReturnPendingOrder> modelReturnPendingOrderArrayList;

    JSONObject stock;
    /**
     * The first seven hold the bracketed join of one table's pending values, or null when that
     * table had no rows in the latest sync.
     */
    String initialData, moveInData, moveOutData, endData, returnData, deliveryData, addNewData, loginValue;
    public static ContainerActivity sharedInstance;
    ConnectivityReceiver connectivityReceiver;
    /** True while an upload is in flight, so no second one sends the same pending rows. */
    boolean uploading;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_container);
        // Wires the views, starts connectivity handling and shows the first screen.
        getInitialized();
    }

    private void getInitialized() {
        frame = (FrameLayout) findViewById(R.id.frame);
        ib_settings = (ImageButton) findViewById(R.id.ib_settings);
        ib_menu = (ImageButton) findViewById(R.id.ib_menu);
        logo = (ImageView) findViewById(R.id.logo);

        ib_settings.setOnClickListener(this);
        ib_menu.setOnClickListener(this);
        logo.setOnClickListener(this);

        // Each connectivity broadcast reaches onNetworkConnectionChanged through the listener set
        // in onResume. Every reconnect can therefore start a new upload, unless one is in flight.
        // The receiver is unregistered in onDestroy.
        connectivityReceiver = new ConnectivityReceiver();
        registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

        // Runs one sync right away, so rows stored earlier are uploaded at startup without waiting
        // for a connectivity broadcast.
        checkConnection();

        // The first screen also goes onto the back stack, since changeFragments always adds the
        // transaction.
        changeFragments(new SelectEventFargment());
    }

    @Override
    public void onBackPressed() {

        // Which fragment is in the frame decides the back behaviour. It may be the event picker,
        // one of the two bar screens, or any other fragment.
        final Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.frame);
        if (currentFragment instanceof SelectEventFargment) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.yourDialog);
            builder.setMessage(R.string.exit_dialog_code);
            builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                @SuppressWarnings("deprecation")
                public void onClick(DialogInterface dialog, int which) {
                    // On Yes, the task is sent to the background and the activity finishes, then
                    // the process is killed and the VM exits. Nothing in the app keeps running
                    // after that, including any queued upload request.
                    moveTaskToBack(true);
                    ContainerActivity.this.finish();
                    android.os.Process.killProcess(android.os.Process.myPid());
                    System.exit(0);
                }
            });

            builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                @SuppressWarnings("deprecation")
                public void onClick(DialogInterface dialog, int which) {
                    // Choosing No only closes the dialog and keeps the event picker on screen.
                    dialog.cancel();
                }
            });
            builder.show();
        } else if (currentFragment instanceof BarFragment || currentFragment instanceof EventBarFragment) {
            // From the bar screens, back pushes a new event picker rather than popping the stack,
            // so the stack keeps growing.
            changeFragments(new SelectEventFargment());
        } else {
            // For other fragments the default pops the back stack to the previous screen, and the
            // activity finishes once the stack is empty.
            super.onBackPressed();
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        System.out.println("charCode = " + keyCode);

        int inputCode = event.getKeyCode();

        final Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.frame);

        // Back follows onBackPressed's fragment rules instead of the default. Any other key goes
        // to the search fragment in the frame, and returning true marks it as consumed.
        if (inputCode == KeyEvent.KEYCODE_BACK) {
            this.onBackPressed();
        } else if (currentFragment instanceof SearchBarInitialFragment) {
            ((SearchBarInitialFragment) currentFragment).onKeyDown(keyCode, event);
            return true;
        } else if (currentFragment instanceof SearchBarMoveInFragment) {
            ((SearchBarMoveInFragment) currentFragment).onKeyDown(keyCode, event);
            return true;
        } else if (currentFragment instanceof SearchBarMoveOutFragment) {
            ((SearchBarMoveOutFragment) currentFragment).onKeyDown(keyCode, event);
            return true;
        } else if (currentFragment instanceof SearchDeliveryProductFragment) {
            ((SearchDeliveryProductFragment) currentFragment).onKeyDown(keyCode, event);
            return true;
        } else if (currentFragment instanceof SearchReturnProductFragment) {
            ((SearchReturnProductFragment) currentFragment).onKeyDown(keyCode, event);
            return true;
        } else if (currentFragment instanceof SearchProductFragment) {
            ((SearchProductFragment) currentFragment).onKeyDown(keyCode, event);
            return true;
        }
        // When no search fragment is showing, false lets the system apply its default handling to
        // the key.
        return false;
    }

    /**
     * Replaces whatever is in the frame and records the transaction on the back stack. Every call
     * therefore adds one back-stack entry, even when the same fragment type is shown again. The
     * commit runs asynchronously, so findFragmentById reflects the new fragment only after the
     * transaction has executed.
     */
    public void changeFragments(Fragment fragment) {
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = manager.beginTransaction();
        fragmentTransaction.replace(R.id.frame, fragment);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    @Override
    public void onClick(View v) {
        // Settings opens SettingFragment, the menu button opens the event picker and the logo
        // opens EventBarFragment. Other ids are ignored.
        switch (v.getId()) {
            case R.id.ib_settings:
                changeFragments(new SettingFragment());
                break;
            case R.id.ib_menu:
                changeFragments(new SelectEventFargment());
                break;
            case R.id.logo:
                changeFragments(new EventBarFragment());
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The listener is registered on every resume, so the instance that resumed last receives
        // the receiver's connectivity callbacks.
        AppController.getInstance().setConnectivityListener(this);
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(connectivityReceiver);
        // The global listener is cleared only while it still points at this activity, so a newer
        // instance's registration is kept.
        if (ConnectivityReceiver.connectivityReceiverListener == this) {
            AppController.getInstance().setConnectivityListener(null);
        }
        super.onDestroy();
    }

    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        // Broadcast-driven changes and the startup check both end in syncPendingOrders.
        syncPendingOrders(isConnected);
    }

    private void checkConnection() {
        // A one-off query of the current connection state, used once in getInitialized.
        boolean isConnected = ConnectivityReceiver.isConnected();
        syncPendingOrders(isConnected);
    }


    /**
     * When connected, it reads all seven pending-order tables and posts them if any table has
     * rows and no upload is in flight. When offline, it only logs.
     */
    private void syncPendingOrders(boolean isConnected) {
        String message;
        if (isConnected) {
             // Resetting all seven strings stops a table emptied since the last sync from
             // resending its old joined value. Without this, rows already deleted after a
             // successful upload would be posted again.
             initialData = moveInData = moveOutData = endData = returnData = deliveryData = addNewData = null;
             // All seven readers must run before the size check below. Before the first connected
             // sync the lists are still null, and each reader replaces its list.
             getInitialPendingOrders();
            getMoveInPendingOrders();
            getMoveOutPendingOrders();
            getEndStockPendingOrders();
            getDeliveryPendingOrders();
            getReturnPendingOrders();
            getAddNewProductPendingOrders();
        // For example, if only the move-out table holds 2 rows, this test passes and offlineApi
        // posts one request in which the other six fields are null.
        if(modelPendingInitialArrayList.size()!=0 || modelAddNewPendingOrderArrayList.size()!=0 || modelDeliveryPendingOrderArrayList.size()!=0 || modelEndPendingOrderArrayList.size() !=0 || modelMoveInPendingOrderArrayList.size() !=0 || modelMoveOutPendingOrderArrayList.size()!=0 || modelReturnPendingOrderArrayList.size()!=0)
        {
            offlineApi();
        }}
        else {
            message = "Sorry! internet is not connected";
            Log.e("TAG", "showSnack: " + message);
        }
    }

    /**
     * Reads the initial-stock pending table. Its joined string becomes the "stock_bar" field of
     * the upload.
     */
    private void getInitialPendingOrders() {

        final HashMap<String, String> params = new HashMap<String, String>();
        databaseHelper = new DatabaseHelper(this);

        modelPendingInitialArrayList = new ArrayList<>();
        // The empty list created just above is replaced by the helper's result straight away.
        modelPendingInitialArrayList =databaseHelper.getIntialPendingOrders();

        for(ModelInitialPendingOrders initial:modelPendingInitialArrayList)
        {
            Log.e("TAG", "getPendingOrders 1: "+initial.getPendingOrders());
        }
        databaseHelper.close();
        if(modelPendingInitialArrayList.size() != 0){
            ArrayList<String> initialOrders = new ArrayList<>();
            for(int i=0; i<modelPendingInitialArrayList.size(); i++){
                String initialOrder = modelPendingInitialArrayList.get(i).getPendingOrders();
                initialOrders.add(initialOrder);
            }
            // The join uses ArrayList.toString, so a null row value appears as the text "null"
            // inside the brackets.
            initialData = initialOrders.toString();

            Log.e("TAG", "getPendingOrders:1 " + initialData);
        }

    }

    /**
     * Reads the move-in table in the same way. Its string is posted as "movement_in".
     */
    private void getMoveInPendingOrders() {
        HashMap<String, String> params = new HashMap<String, String>();
        databaseHelper = new DatabaseHelper(this);
        modelMoveInPendingOrderArrayList = new ArrayList<>();
        modelMoveInPendingOrderArrayList= databaseHelper.getMoveInPendingOrders();
        for(ModelMoveInPendingOrder moveIn:modelMoveInPendingOrderArrayList)
        {
            Log.e("TAG", "getPendingOrders:2 "+moveIn.getPendingOrders());
        }
        databaseHelper.close();
        if(modelMoveInPendingOrderArrayList.size() != 0){
            ArrayList<String> moveInOrders = new ArrayList<>();
            for(int i=0; i<modelMoveInPendingOrderArrayList.size(); i++){
                String movement_in = modelMoveInPendingOrderArrayList.get(i).getPendingOrders();
                moveInOrders.add(movement_in);
            }
            moveInData = moveInOrders.toString();
            Log.e("TAG", "getPendingOrders:2 " + moveInData);
        }

    }

    /**
     * Reads the move-out table in the same way. Its string is posted as "movement_out".
     */
    private void getMoveOutPendingOrders() {
        HashMap<String, String> params = new HashMap<String, String>();
        databaseHelper = new DatabaseHelper(this);
        modelMoveOutPendingOrderArrayList = new ArrayList<>();
        modelMoveOutPendingOrderArrayList= databaseHelper.getMoveOutPendingOrders();
        for(ModelMoveOutPendingOrder moveOut:modelMoveOutPendingOrderArrayList)
        {
            Log.e("TAG", "getPendingOrders:3 "+moveOut.getPendingOrders());
        }
        databaseHelper.close();
        if(modelMoveOutPendingOrderArrayList.size() != 0){
            ArrayList<String> moveOutOrders = new ArrayList<>();
            for(int i=0; i<modelMoveOutPendingOrderArrayList.size(); i++){
                String movement_out = modelMoveOutPendingOrderArrayList.get(i).getPendingOrders();
                moveOutOrders.add(movement_out);
            }
            moveOutData = moveOutOrders.toString();
            Log.e("TAG", "getPendingOrders:3 " + moveOutData);
        }

    }

    /**
     * Reads the end-stock table in the same way. Its string is posted as "end_stock_data".
     */
    private void getEndStockPendingOrders() {
        HashMap<String, String> params = new HashMap<String, String>();
        databaseHelper = new DatabaseHelper(this);
        modelEndPendingOrderArrayList = new ArrayList<>();
        modelEndPendingOrderArrayList= databaseHelper.getEndStockPendingOrders();
        for(ModelEndPendingOrder end:modelEndPendingOrderArrayList)
        {
            Log.e("TAG", "getPendingOrders:4 "+end.getPendingOrders());
        }

        databaseHelper.close();
        if(modelEndPendingOrderArrayList.size() != 0){
            ArrayList<String> endStockOrders = new ArrayList<>();
            for(int i=0; i<modelEndPendingOrderArrayList.size(); i++){
                String end_stock_data = modelEndPendingOrderArrayList.get(i).getPendingOrders();
                endStockOrders.add(end_stock_data);
            }
            endData = endStockOrders.toString();
            Log.e("TAG", "getPendingOrders:4" + endData);
        }

    }

    /**
     * Reads the delivery table in the same way. Its string is posted as "deliver_data".
     */
    private void getDeliveryPendingOrders() {
        HashMap<String, String> params = new HashMap<String, String>();
        databaseHelper = new DatabaseHelper(this);
        modelDeliveryPendingOrderArrayList = new ArrayList<>();
        modelDeliveryPendingOrderArrayList= databaseHelper.getDeliveryPendingOrders();
        for(ModelDeliveryPendingOrder delivery:modelDeliveryPendingOrderArrayList)
        {
            Log.e("TAG", "getPendingOrders: 5 "+delivery.getPendingOrders());
        }

        databaseHelper.close();
        if(modelDeliveryPendingOrderArrayList.size() != 0){
            ArrayList<String> deliveryOrders = new ArrayList<>();
            for(int i=0; i<modelDeliveryPendingOrderArrayList.size(); i++){
                String delivery_data = modelDeliveryPendingOrderArrayList.get(i).getPendingOrders();
                deliveryOrders.add(delivery_data);
            }
            deliveryData = deliveryOrders.toString();
            Log.e("TAG", "getPendingOrders:5 " + deliveryData);
        }
    }

    /**
     * Reads the return table in the same way. Its string is posted as "return_data".
     */
    private void getReturnPendingOrders() {
        HashMap<String, String> params = new HashMap<String, String>();
        databaseHelper = new DatabaseHelper(this);
        modelReturnPendingOrderArrayList = new ArrayList<>();
        modelReturnPendingOrderArrayList= databaseHelper.getReturnPendingOrders();
        for(ModelReturnPendingOrder returns:modelReturnPendingOrderArrayList)
        {
            Log.e("TAG", "getPendingOrders:6"+returns.getPendingOrders());
        }

        databaseHelper.close();
        if(modelReturnPendingOrderArrayList.size() != 0){
            ArrayList<String> returnOrders = new ArrayList<>();
            for(int i=0; i<modelReturnPendingOrderArrayList.size(); i++){
                String return_data = modelReturnPendingOrderArrayList.get(i).getPendingOrders();
                returnOrders.add(return_data);
            }
            returnData = returnOrders.toString();
            Log.e("TAG", "getPendingOrders:6" + returnData);
        }
    }

    /**
     * Reads the new-product table in the same way. Its string is posted as "new_product".
     */
    private void getAddNewProductPendingOrders() {

        HashMap<String, String> params = new HashMap<String, String>();
        databaseHelper = new DatabaseHelper(this);
        modelAddNewPendingOrderArrayList = new ArrayList<>();
        modelAddNewPendingOrderArrayList= databaseHelper.getNewProductPendingOrders();
        for(ModelNewProductPendingOrder newProduct:modelAddNewPendingOrderArrayList)
        {
            Log.e("TAG", "getPendingOrders:7 "+newProduct.getPendingOrders());
        }

        databaseHelper.close();
        if(modelAddNewPendingOrderArrayList.size() != 0){
            ArrayList<String> addNewOrders = new ArrayList<>();
            for(int i=0; i<modelAddNewPendingOrderArrayList.size(); i++){
                String addData = modelAddNewPendingOrderArrayList.get(i).getPendingOrders();
                addNewOrders.add(addData);
            }
            addNewData = addNewOrders.toString();
            Log.e("TAG", "getPendingOrders:7 " + addNewData);
        }


    }

    /**
     * Sends every pending category in one POST. The rows sent are deleted only when the server
     * answers without an error, so any failure leaves them to be sent again on the next
     * connection, and rows stored while the request is in flight stay for the next one.
     */
    private void offlineApi() {
        // While an earlier request is still pending, this sync's freshly read strings are dropped.
        // The next connected sync reads them again from the tables.
        if (uploading) {
            return;
        }
        uploading = true;
        // The last row of each table now: the rows sent are those up to it.
        final HashMap<String, Long> sent = new HashMap<>();
        for (String table : new String[]{DatabaseHelper.TABLE_INITIAL_PENDING_ORDERS, DatabaseHelper.TABLE_MOVE_IN_PENDING_ORDERS,
                DatabaseHelper.TABLE_MOVE_OUT_PENDING_ORDERS, DatabaseHelper.TABLE_ENDSTOCK_PENDING_ORDERS, DatabaseHelper.TABLE_DELIVERY_PENDING_ORDERS,
                DatabaseHelper.TABLE_RETURN_PENDING_ORDERS, DatabaseHelper.TABLE_ADDNEW_PENDING}) {
            // IFNULL turns an empty table into 0, so the later delete of "rowid <= 0" removes
            // nothing there. For example, if a table holds rows at rowid 3 and 5, the snapshot is
            // 5. Rows inserted afterwards get a larger rowid and survive the delete.
            sent.put(table, DatabaseUtils.longForQuery(databaseHelper.getReadableDatabase(), "SELECT IFNULL(MAX(rowid), 0) FROM " + table, null));
        }
        final SessionManager sessionManager = new SessionManager(getApplicationContext());
        // The stored session details are read once here. The header override below uses the
        // "api_token" entry from them.
        final HashMap<String, String> userDetail = sessionManager.getUserDetail();

        final HashMap<String, String> params = new HashMap<String, String>();

        // Each value is an ArrayList.toString() string, not a JSON array. For example, two rows
        // "a" and "b" are sent as "[a, b]". A field is assigned only when its table has rows, and
        // syncPendingOrders clears them first, so an empty table is sent as null.
        params.put("stock_bar", initialData);
        params.put("movement_in", moveInData);
        params.put("movement_out", moveOutData);
        params.put("end_stock_data", endData);
        params.put("new_product", addNewData);
        params.put("deliver_data", deliveryData);
        params.put("return_data", returnData);


        Log.e("TAG", "Param: " + params);
        String url = "https://api.inventory.example/api/stock-offline";

        final JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, new JSONObject(params), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.e("initial_response", response.toString());
                // The flag is cleared before parsing, so a reply that fails to parse does not
                // block later uploads.
                uploading = false;
                Gson gson = new Gson();
                try {
                    // Any exception during parsing or handling, including a null message meeting
                    // equals, lands in the catch below. The rows are then kept and a failure toast
                    // is shown.
                    CommonModel model = gson.fromJson(response.toString(), CommonModel.class);
                    Log.e("tag", "dssddsd" + model.getStatus() + model.getMessage());
                    // A reply that reports no error is the only path that deletes the sent rows from
                    // the seven pending tables.
                    if (!model.getError()) {
                        Toast.makeText(getApplicationContext(), R.string.product_has_been_submitted, Toast.LENGTH_SHORT).show();
                        // Deletes from each table only the rows up to that table's snapshot taken
                        // before the request.
                        for (Map.Entry<String, Long> table : sent.entrySet()) {
                            databaseHelper.getWritableDatabase().delete(table.getKey(), "rowid <= ?", new String[]{String.valueOf(table.getValue())});
                        }
                    }else {
                        // An "unauthorized" reply opens the login screen and keeps the rows, so
                        // they go out again after a later reconnect.
                        if (model.getMessage().equals("unauthorized")) {
                            Intent intent = new Intent(getApplicationContext(), LoginContainerActivity.class);
                            startActivity(intent);
                        }else{
                            Toast.makeText(getApplicationContext(),R.string.failed_order,Toast.LENGTH_LONG).show(); }
                    }
                }catch(Exception e){
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), R.string.failed_order, Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.e("Error: " + error.getMessage());
                // Transport errors and timeouts also clear the flag and leave every pending row in
                // place.
                uploading = false;
                Toast.makeText(getApplicationContext(), R.string.failed_order, Toast.LENGTH_LONG).show();
            }
        }){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json; charset=UTF-8");
                // The session's api_token is sent as a bearer token with every attempt.
                headers.put("Authorization", "Bearer " + userDetail.get("api_token"));
                return headers;
            }
        };
        // Each attempt waits up to 100000 ms, with Volley's default retry count and backoff
        // multiplier, and uploading stays true for that whole time.
        request.setRetryPolicy(new DefaultRetryPolicy(100000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // The request goes on the app-wide queue under the tag "json_obj_req". Volley delivers
        // both callbacks on the main thread, where the flag and the deletes are handled.
        AppController.getInstance().addToRequestQueue(request, "json_obj_req");
    }






}
