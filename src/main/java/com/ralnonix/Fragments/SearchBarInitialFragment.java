/*
 * Lets the user pick a bar for the selected sub-event, then look up a product code that is typed,
 * picked from the suggestion list or read by a hardware scanner. getInitialized fills the bar
 * spinner and the suggestion list from the local DatabaseHelper tables and restores the last bar
 * from the "Position" preferences. A code found in the product EAN, sub-box or single-unit tables
 * opens InitialProductDetailFragment. A code found in none of them and not yet recorded makes the
 * device beep and vibrate and goes to unknownApi, whose answer opens getDialog so the user can
 * record it as unrecognised. codeSource, the three code fields, lookupResult and product_name
 * carry a code from its source through the request to the dialog, and onResume and onPause
 * register and unregister the scan receiver as a pair.
 */
package com.ralnonix.Fragments;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.device.ScanDevice;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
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
import com.ralnonix.Activity.ScanActivity;
import com.ralnonix.Database.DatabaseHelper;
import com.ralnonix.Model.EventBar;
import com.ralnonix.Model.ModelUnrecognisedCode;
import com.ralnonix.Model.Product;
import com.ralnonix.Model.UnknownData;
import com.ralnonix.Model.UnknownProduct;
import com.ralnonix.R;
import com.ralnonix.Utils.AppController;
import com.ralnonix.Utils.Constants;
import com.ralnonix.Utils.SessionManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchBarInitialFragment extends Fragment implements View.OnClickListener {
    /**
     * spBar lists the bars of the current sub-event. spinner is reassigned to the unit spinner of
     * whichever unknown-product form was built last.
     */
    Spinner spBar,spinner;
    AutoCompleteTextView actSearchCode;
    /**
     * productDataArrayList, subBoxArrayList and singleUnitArrayList are overwritten by each
     * lookup. A code counts as known when any of the three lookups returns at least one row.
     */
    ArrayList<Product> productDataArrayList, selectProductList,subBoxArrayList,singleUnitArrayList;
    /**
     * item_type and product_type are set only by the form's radio buttons and are fields, so a
     * choice made in one form is still set when the next form opens. unrecognised_code holds the
     * code handed over through Constants in onResume.
     */
    String item_type, product_type ,unrecognised_code="";
    /**
     * bar_id is taken from the database rows that match the chosen bar name. contentName is the
     * measurement unit picked in a form's spinner and keeps its last value between forms.
     */
    String bar_id,contentName = "",product_name,product_gtin;
    List<String> barNames ,contentList;
    ImageButton ibScan;
    /**
     * Written only by the two unknownApi callbacks and read by getDialog to decide whether to
     * prefill the product name.
     */
    int lookupResult;
    ImageView imgClose;
    String BAR;
    /**
     * Broadcast action the scan receiver is registered for in onResume.
     */
    private static final String SCAN_ACTION = "scan.rcv.message";
    /**
     * Text of the last scanner read. unknownApi and the forms use it when codeSource is 1.
     */
    private String barcodeStr="";
    /**
     * Stays null when the ScanDevice constructor throws. The start, stop and close calls on it sit
     * in try blocks that catch Throwable, so on such a device they only log.
     */
    ScanDevice sm;
    /**
     * Static, so it is shared by every instance of this fragment and replaced each time
     * getInitialized runs.
     */
    private static DatabaseHelper dbhelper;
    ArrayList<ModelUnrecognisedCode> modelUnrecognisedCodeArrayList;
    /**
     * productEanList feeds the suggestion list. The other two hold sub-box and single-unit
     * barcodes before they are appended to it.
     */
    ArrayList<String> productEanList,selectSubBoxList,selectSingleUnitList;
    ArrayAdapter<String> spinnerAdapter,spiAdapter;
    ArrayList<EventBar> eventBarArrayList, getEventBarArrayList ;
    ArrayList<Product> singleUnitCodeList, subBoxCodeList;
    FragmentManager fragmentManager;
    FragmentTransaction fragmentTransaction;
    Bundle bundle;
    int barId;
    String bar_name;
    SharedPreferences mMyPrefs;
    SharedPreferences.Editor mMyEdit;
    ProgressBar pBar;
    /**
     * Code typed into the search box that had no local match. unknownApi and the forms use it when
     * codeSource is 3.
     */
    String unrecognisedDialogCode;
    int selectedId;
    RadioButton radioButton;
    /**
     * Rows of the unrecognised-code table that match the current code. A non-empty result means
     * the code was recorded before, and no remote lookup is made.
     */
    ArrayList<ModelUnrecognisedCode> singleUnrecognisedCheck;
    Fragment fragment;
    /**
     * Set before every call to unknownApi, and read by unknownApi and both forms to pick the code
     * field.
     */
    int codeSource;
    String  barName = "",value;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // getInitialized needs the inflated view to find its widgets, so it runs before the view
        // is returned.
        View view = inflater.inflate(R.layout.fragment_search_bar_and_product, container, false);
        getInitialized(view);
        Log.e("tag","value" +value);
        return view;
    }
    private void getInitialized(View pView) {
        try {
            // Building ScanDevice can throw on hardware without the scanner service. Catching
            // Throwable keeps the screen usable with typed codes only.
            sm = new ScanDevice();
        } catch (Throwable e) {
            Log.i("SCANNER_ACTIVITY", "Scanner not instantiated - not a scanner?");
        }
        actSearchCode = (AutoCompleteTextView) pView.findViewById(R.id.actSearchCode);
        spBar = (Spinner) pView.findViewById(R.id.spBar);
        ibScan = (ImageButton) pView.findViewById(R.id.ibScan);
        imgClose = (ImageView) pView.findViewById(R.id.imgClose);
        pBar = (ProgressBar) pView.findViewById(R.id.pBar);
        // Tints the indeterminate spinner of the progress bar with the app's primary colour.
        // unknownApi shows and hides it.
        pBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(getActivity(), R.color.colorPrimary), PorterDuff.Mode.SRC_IN);

        ibScan.setOnClickListener(this);
        imgClose.setOnClickListener(this);
        SessionManager sessionManager = new SessionManager(getActivity());
        // The session map holds the event and sub-event chosen on an earlier screen.
        // Integer.parseInt below throws if sub_event_id is missing or not a number, so a sub-event
        // must be selected before this screen opens.
        HashMap<String, String> user = sessionManager.getSelectedEventDetails();
        final String subEventId = user.get("sub_event_id");
        String event_id = user.get("event_id");
        Log.e("tag", "sub_event_id" + subEventId + event_id);
        dbhelper = new DatabaseHelper(getActivity());
        eventBarArrayList = new ArrayList<>();


        // Called here with an empty name to list the bars of the sub-event. The spinner listener
        // calls it again with the chosen name to find that bar's id.
        eventBarArrayList = dbhelper.getSubBars(Integer.parseInt(subEventId), "");
        dbhelper.close();
        barNames = new ArrayList<>();
        selectSubBoxList = new ArrayList<>();
        selectSingleUnitList = new ArrayList<>();
        productDataArrayList = new ArrayList<>();
        selectProductList = new ArrayList<>();
        subBoxCodeList = new ArrayList<>();
        singleUnitCodeList = new ArrayList<>();
        subBoxArrayList = new ArrayList<>();
        singleUnitArrayList = new ArrayList<>();

        // Loads the three barcode sets that local lookups are matched against. Their combined
        // barcodes become the suggestion list.
        productDataArrayList = dbhelper.getProductsEANCode();
        subBoxCodeList = dbhelper.getSubBoxBarCode();
        singleUnitCodeList = dbhelper.getSingleUnitBarCode();
        dbhelper.close();
        productEanList = new ArrayList<>();

        Log.e("tag", "Onresponse_productDataArrayList:" + productDataArrayList.size()+ "**" + subBoxCodeList.size()  + " ***" + singleUnitCodeList.size());
        // Index 0 is a hint row, so spinner position n shows eventBarArrayList entry n-1. For
        // example, with two bars, position 2 is the second bar.
        barNames.add(0, getResources().getString(R.string.select_bar));
        for (EventBar eventBar : eventBarArrayList) {
            barNames.add(eventBar.getName());
        }
        for (Product product : productDataArrayList) {

            productEanList.add(product.getBarcode());

            Log.e("tag", "listing " + product.getBarcode());

        }

        for (Product product : subBoxCodeList) {

            selectSubBoxList.add(product.getSubboxBarcode());
        }
        for (Product product : singleUnitCodeList) {
            selectSingleUnitList.add(product.getUnitBarcode());
        }
        // The suggestion list holds product EAN codes first, then sub-box codes, then unit codes.
        // Repeated codes are not removed.
        productEanList.addAll(selectSubBoxList);
        productEanList.addAll(selectSingleUnitList);
        spinnerAdapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_code, barNames) {
            @Override
            public boolean isEnabled(int position) {
                // Returning false for position 0 greys out the hint row in the dropdown and stops
                // it from being chosen.
                if (position == 0) {
                    // Disable the first item from Spinner
                    // First item will be use for hint
                    return false;
                } else {
                    return true;
                }
            }
        };
        spinnerAdapter.setDropDownViewResource(R.layout.spinner_dropdown);
        spBar.setAdapter(spinnerAdapter);


        HashMap<String, String> eventDetails = sessionManager.getSelectedEventDetails();
        // spinner_item is -1 when no bar was saved before. Otherwise it holds the spinner position
        // saved by the listener below, together with the bar's id and name.
        mMyPrefs = getActivity().getSharedPreferences("Position", Context.MODE_PRIVATE);
        int spinnerItem = mMyPrefs.getInt("spinner_item", -1);
        String savedBarId = mMyPrefs.getString("bar_id", null);
        String savedBarName = mMyPrefs.getString("barName", null);
        Log.e("tag", "barname13" + this.barName + savedBarId);
        if (spinnerItem != -1) {
            // Restores the saved position and writes the saved bar id and name back into the
            // session. The other event details are copied over unchanged.
            spBar.setSelection(spinnerItem, true);
            spBar.setEnabled(true);
            sessionManager.selectedEventDetails(eventDetails.get("event_id"), eventDetails.get("event_name"), eventDetails.get("event_date"), eventDetails.get("address"), eventDetails.get("event_contact"), eventDetails.get("team_work_contact"), eventDetails.get("sub_event_id"),eventDetails.get("sub_event_name"), eventDetails.get("sub_event_date"), savedBarId, savedBarName);

        }
        spBar.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // Position 0 is the hint row. Skipping it keeps the session and preferences from
                // being overwritten with no bar.
                if (position != 0) {
                   barName = parent.getItemAtPosition(position).toString();
                    SessionManager sessionManager = new SessionManager(getActivity());
                    HashMap<String, String> user = sessionManager.getSelectedEventDetails();
                    getEventBarArrayList = new ArrayList<>();
                    getEventBarArrayList = dbhelper.getSubBars(Integer.parseInt(user.get("sub_event_id")),barName);
                    // When several rows come back, the loop keeps the id of the last one. When
                    // none come back, bar_id keeps the value it had before.
                    for (EventBar getEventBar : getEventBarArrayList) {
                        bar_id = String.valueOf(getEventBar.getId());
                        Log.e("tag", "barnameselected" + barName + ")))" + bar_id +"***"+  getEventBar.getSubEventId());
                    }
                    // The form's save later reads bar_id from this session entry, so a bar must be
                    // chosen here before any unrecognised code can be stored.
                    sessionManager.selectedEventDetails(user.get("event_id"), user.get("event_name"), user.get("event_date"), user.get("address"), user.get("event_contact"), user.get("team_work_contact"), user.get("sub_event_id"), user.get("sub_event_name"), user.get("sub_event_date"), bar_id, barName);
                    int selectedPosition = spBar.getSelectedItemPosition();
                    Log.e("tag", "barname" + barName + selectedPosition+ bar_id);
                    // commit writes the preferences at once, so the selection restored in
                    // getInitialized reflects the last bar picked.
                    SharedPreferences mypref = getActivity().getSharedPreferences("Position", Context.MODE_PRIVATE);
                    SharedPreferences.Editor ed = mypref.edit();
                    ed.putInt("spinner_item", selectedPosition);
                    ed.putString("bar_id", bar_id);
                    ed.putString("barName", barName);
                    ed.commit();

                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        ArrayAdapter dataAdapter = new ArrayAdapter(getActivity(), android.R.layout.simple_list_item_1, android.R.id.text1, productEanList);
        actSearchCode.setAdapter(dataAdapter);
        // With a threshold of 1, suggestions appear after the first typed character.
        actSearchCode.setThreshold(1);
        actSearchCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // The clear icon is shown only while the box holds text. onClick empties the box
                // when it is tapped.
                if (s.length() != 0)
                    imgClose.setVisibility(View.VISIBLE);
                else
                    imgClose.setVisibility(View.GONE);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // When the spinner still shows the hint row, a toast asks the user to pick a bar. The
        // check compares the selected text with the literal SELECT BAR.
        if (spBar.getSelectedItem().toString().trim().equals("SELECT BAR")) {

            actSearchCode.setEnabled(true);
            Toast.makeText(getActivity(), getResources().getString(R.string.select_a_bar), Toast.LENGTH_SHORT).show();
        } else {
            actSearchCode.setEnabled(true);
        }

        actSearchCode.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // Every lookup path (this action, a suggestion tap, the scan button, the scan keys
                // and the scan receiver) first checks that a bar is chosen.
                if (spBar.getSelectedItem().toString().trim().equals("SELECT BAR")) {
                    Toast.makeText(getActivity(), "Please select a bar.", Toast.LENGTH_SHORT).show();
                } else {
                    // Runs on a hardware Enter key event or on the keyboard's Done action. Any
                    // other action does nothing.
                    if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || (actionId == EditorInfo.IME_ACTION_DONE)) {
                        Log.i("TAG", "Enter pressed");
                        String code = actSearchCode.getText().toString();
                        Log.e("TAG", "afterTextChanged: ");
                        if (actSearchCode.getText().toString().length() != 0) {
                            // Looks the exact typed text up in all three local tables. An exact
                            // match in any of them counts as a known product.
                            selectProductList = dbhelper.getProductByEANCode(actSearchCode.getText().toString());
                            Log.e("TAG", "onEditorAction:ean " + selectProductList.size());


                            subBoxArrayList = dbhelper.getSubBoxByCode(actSearchCode.getText().toString());

                            singleUnitArrayList = dbhelper.getSingleUnitByCode(actSearchCode.getText().toString());

                            // Beep and vibration happen for every unknown code, before checking
                            // whether it was already recorded.
                            if (selectProductList.size() == 0 && subBoxArrayList.size() == 0 && singleUnitArrayList.size() == 0) {
                                singleUnrecognisedCheck = new ArrayList<>();
                                singleUnrecognisedCheck = dbhelper.getUnrecognisedByCode(actSearchCode.getText().toString());
                                Log.e("TAG", "onReceive: " + singleUnrecognisedCheck.size());

                                Vibrator vibrator = (Vibrator) getActivity().getSystemService(getActivity().VIBRATOR_SERVICE);
                                vibrator.vibrate(1000);
                                MediaPlayer mediaPlayer = MediaPlayer.create(getActivity(), R.raw.beep);
                                mediaPlayer.start(); // no need to call prepare(); create() does that for you
                                // Releases each player once its sound ends, so repeated unknown
                                // codes do not keep players open.
                                mediaPlayer.setOnCompletionListener(MediaPlayer::release);

                                // An unknown code that is not yet recorded is sent to the remote
                                // lookup with codeSource 3. A code that is already recorded only
                                // shows a toast.
                                if (singleUnrecognisedCheck.size() == 0) {
                                    unrecognisedDialogCode = actSearchCode.getText().toString();

                                    codeSource = 3;
                                    unknownApi();


                                } else {
                                    Toast.makeText(getActivity(), R.string.unrecognised_code_has_been_added, Toast.LENGTH_SHORT).show();
                                }


                            } else {

                                // A known code opens the detail screen with the typed text as
                                // product_ean. Adding the transaction to the back stack lets Back
                                // return here.
                                InitialProductDetailFragment initialProductDetailFragment = new InitialProductDetailFragment();
                                FragmentTransaction ft = getFragmentManager().beginTransaction();

                                Bundle bundle = new Bundle();
                                bundle.putString("product_ean", actSearchCode.getText().toString());
                                initialProductDetailFragment.setArguments(bundle);

                                ft.replace(R.id.frame, initialProductDetailFragment);
                                ft.addToBackStack(null);
                                ft.commit();

                            }

                        }
                    }
                }
                return false;
            }
        });
        // Suggestions come only from the three local code lists, so a tapped suggestion skips the
        // table lookup and opens the detail screen directly.
        actSearchCode.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                // Hides the keyboard before the screen changes.
                imm.hideSoftInputFromWindow(actSearchCode.getApplicationWindowToken(), 0);
                if (spBar.getSelectedItem().toString().trim().equals("SELECT BAR")) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.select_a_bar), Toast.LENGTH_SHORT).show();
                } else {


                    InitialProductDetailFragment initialProductDetailFragment = new InitialProductDetailFragment();
                    FragmentTransaction ft = getFragmentManager().beginTransaction();

                    Bundle bundle = new Bundle();
                    bundle.putString("product_ean", (String) parent.getItemAtPosition(position));
                    initialProductDetailFragment.setArguments(bundle);

                    ft.replace(R.id.frame, initialProductDetailFragment);
                    ft.addToBackStack(null);
                    ft.commit();

                }

            }
        });

    }
    @Override
    public void onClick(View v) {
        // Handles the two views given this fragment as click listener in getInitialized.
        switch (v.getId()) {
            case R.id.imgClose:
                actSearchCode.setText("");
                break;
            case R.id.ibScan:
                if (spBar.getSelectedItem().toString().trim().equals("SELECT BAR")) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.select_a_bar), Toast.LENGTH_SHORT).show();
                } else {
                    // The scan button opens ScanActivity, with switchFrom set to InitialProduct,
                    // only once a bar is chosen.
                    Intent intent = new Intent(getActivity(), ScanActivity.class);
                    intent.putExtra("switchFrom", "InitialProduct");
                    startActivity(intent);
                }
                break;


        }


    }
    /**
     * Looks the code up remotely and shows the progress bar until a response or error arrives. It
     * ends by opening getDialog, except when a successful response has no products or cannot be
     * parsed, or when the user has left this screen before the answer came.
     */
    private void unknownApi() {
        // Made visible before the request is queued. Both callbacks hide it again when they
        // finish.
        pBar.setVisibility(View.VISIBLE);
        SessionManager sessionManager = new SessionManager(getActivity());
        HashMap<String, String> user = sessionManager.getUserDetail();
        // The request body is built from this map as a JSON object with the keys barcode and
        // access_token.
        Map<String, String> params = new HashMap();
        // codeSource picks which field holds the code to look up: 1 is the last scanner read, 2 the
        // code handed over in onResume, 3 the code typed into the search box. Callers set it
        // before calling here, and the dialog reads it again afterwards to prefill the product
        // code, so it must not change while a request is in flight.
        if (codeSource == 1) {
            params.put("barcode", barcodeStr);
        } else if (codeSource == 2) {
            params.put("barcode", unrecognised_code);
        } else if (codeSource == 3) {
            params.put("barcode", unrecognisedDialogCode);
        }
        params.put("access_token", "YOUR_ACCESS_TOKEN");

        // Logs the code that will be sent. If codeSource is none of 1, 2 or 3, the map has no
        // barcode entry.
        Log.e("TAG", "Param: " + params.get("barcode"));
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                "https://www.buycott.com/api/v4/products/lookup", new JSONObject(params),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.e("unknown_response", response.toString());
                        Gson gson = new Gson();
                        UnknownData unknownData = new UnknownData();
                        // Gson reads the whole response into UnknownData only to get the success
                        // flag. The products array is parsed separately below.
                        unknownData = gson.fromJson(response.toString(), UnknownData.class);
                        try {
                            // lookupResult tells getDialog whether to prefill the name. It is 1
                            // after a successful lookup with at least one product, and 2 after an
                            // unsuccessful one or a network error. A success with an empty
                            // products array opens no dialog and leaves the flag and product_name
                            // from the previous lookup untouched. The dialog and the toast
                            // show only while this screen is still shown.
                            if (unknownData.getSuccess()) {

                                Log.e("tag", "unknown_name" + unknownData.getSuccess());
                                JSONArray jsonArray = response.getJSONArray("products");
                                UnknownProduct[] arrayunknownProduct;
                                List<UnknownProduct> listUnknownProduct = new ArrayList<>();
                                // Converts the products array into UnknownProduct objects.
                                // Arrays.asList wraps that array as a fixed-size list.
                                arrayunknownProduct = gson.fromJson(jsonArray.toString(), UnknownProduct[].class);
                                listUnknownProduct = Arrays.asList(arrayunknownProduct);
                                if (listUnknownProduct.size() > 0) {
                                    // Each pass overwrites the fields, so the last product wins.
                                    // For example, with products A and B, B's name is the one
                                    // prefilled in the form.
                                    for (UnknownProduct unknownProduct : listUnknownProduct) {
                                        product_name = unknownProduct.getProductName();
                                        product_gtin = unknownProduct.getProductGtin();
                                    }
                                    lookupResult = 1;
                                    if (getActivity() != null && isAdded())
                                        getDialog();

                                }

                            } else {
                                lookupResult = 2;
                                if (getActivity() != null && isAdded())
                                    getDialog();
                            }


                        } catch (Exception ex) {
                            // A response that cannot be parsed shows an error toast and opens no
                            // form.
                            if (getActivity() != null && isAdded())
                                Toast.makeText(getActivity(), R.string.some_error_occured, Toast.LENGTH_LONG).show();
                            ex.printStackTrace();

                        }
                        // Runs after every successful response, parsed or not.
                        pBar.setVisibility(View.GONE);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.e("Error: " + error.getMessage());
                // Any network failure still opens the dialog, with an empty product name, so the
                // code can be entered by hand. The dialog and the progress bar are only touched
                // while this screen is still shown; a reply after the user left shows nothing.
                lookupResult = 2;
                if (getActivity() != null && isAdded()) {
                    getDialog();
                    pBar.setVisibility(View.GONE);
                }
            }
        }) {
            //This is for Headers If You Needed
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Declares the body as UTF-8 JSON to match the JSONObject body.
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json; charset=UTF-8");
                return headers;
            }
        };
        // Sets a timeout of 100000 ms, which is 100 seconds per attempt, with Volley's default
        // retry count and backoff multiplier.
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(
                100000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonObjReq, "json_obj_req");
    }

    /**
     * This is not an override of a Fragment method. It runs only when other code passes key events
     * to it.
     */
    public void onKeyDown(int keyCode, KeyEvent event) {
        int eventKeyCode = event.getKeyCode();

        System.out.println("charCode = " + keyCode + "  " + event);

        // Key codes 301, 302 and 303 start a scan once a bar is chosen. The menu key is ignored,
        // and any other key closes the scanner.
        switch (eventKeyCode) {
            case 303:
            case 302:
            case 301:
                if (spBar.getSelectedItem().toString().trim().equals("SELECT BAR")) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.select_a_bar), Toast.LENGTH_SHORT).show();
                }
                else {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    // Hides the keyboard so the scan result is not mixed with typing.
                    imm.hideSoftInputFromWindow(actSearchCode.getApplicationWindowToken(), 0);
                    System.out.println("openScannerL = " + sm.getOutScanMode());
                    try {
                        sm.openScan();
                    } catch (Throwable e) {
                        Log.i("SCANNER_ACTIVITY", "Scanner not instantiated - not a scanner?");
                    }


                }

                break;
            case KeyEvent.KEYCODE_MENU:
                break;
            default:
                try {
                    sm.closeScan();

                } catch (Throwable e) {
                    Log.i("SCANNER_ACTIVITY", "Scanner not instantiated - not a scanner?");
                }
                break;

        }
    }
    /**
     * Replaces the content frame through the host activity's support fragment manager and adds the
     * change to the back stack, so Back returns here.
     */
    public void changeFragments(Fragment fragment) {
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.frame, fragment);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();

    }
    /**
     * Handles one scan broadcast. A decoded code goes through the same local and remote lookup as
     * a typed one, with codeSource 1.
     */
    private BroadcastReceiver mScanReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Reads the raw bytes from the extra named barocode and their count from length.
            if (spBar.getSelectedItem().toString().trim().equals("SELECT BAR")) {
                Toast.makeText(getActivity(), "Please select a bar.", Toast.LENGTH_SHORT).show();
            } else {

                //Here is a single scan data
                byte[] barcode = intent.getByteArrayExtra("barocode");
                int barcodeLength = intent.getIntExtra("length", 0);
                // Drops broadcasts with no bytes or with a length that does not fit the array.
                // This keeps the String constructor below from being asked for more bytes than
                // exist.
                if (barcode == null || barcodeLength < 0 || barcodeLength > barcode.length) {
                    return;
                }
                byte barcodeType = intent.getByteExtra("barcodeType", (byte) 0);
                android.util.Log.i("debug", "----codetype--" + barcodeType);
                // Decodes only the first barcodeLength bytes with the platform charset. For
                // example, length 13 on a 20-byte buffer uses bytes 0 to 12.
                barcodeStr = new String(barcode, 0, barcodeLength);
                Log.e("TAG", " barcodeStr" + barcodeStr);

                try {
                    // Stops the scanner after one read, so each key press yields one code.
                    sm.stopScan();
                } catch (Throwable e) {
                    Log.i("SCANNER_ACTIVITY", "Scanner not instantiated - not a scanner?");
                }
                // Set before unknownApi can run, so the request and the form both take barcodeStr.
                codeSource = 1;


                // A zero-length read is ignored without any lookup, sound or vibration.
                if (!barcodeStr.equals("")) {
                    selectProductList = dbhelper.getProductByEANCode(barcodeStr);


                    subBoxArrayList = dbhelper.getSubBoxByCode(barcodeStr);

                    singleUnitArrayList = dbhelper.getSingleUnitByCode(barcodeStr);

                    if (selectProductList.size() == 0 && subBoxArrayList.size() == 0 && singleUnitArrayList.size() == 0) {

                        singleUnrecognisedCheck = new ArrayList<>();
                        singleUnrecognisedCheck = dbhelper.getUnrecognisedByCode(barcodeStr);

                        Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                        v.vibrate(1000);
                        MediaPlayer mediaPlayer = MediaPlayer.create(context, R.raw.beep);
                        mediaPlayer.start(); // no need to call prepare(); create() does that for you
                        mediaPlayer.setOnCompletionListener(MediaPlayer::release);
                        if (singleUnrecognisedCheck.size() == 0) {
                            unknownApi();

                        } else {
                            Toast.makeText(getActivity(), R.string.unrecognised_code_has_been_added, Toast.LENGTH_SHORT).show();
                        }


                    } else {

                        // Unlike the typed path, this path also passes source_type ean to the
                        // detail screen.
                        Fragment fragment = new InitialProductDetailFragment();
                        FragmentTransaction ft = getFragmentManager().beginTransaction();

                        Bundle bundle = new Bundle();
                        bundle.putString("product_ean", barcodeStr);
                        bundle.putString("source_type", "ean");
                        fragment.setArguments(bundle);

                        ft.replace(R.id.frame, fragment);
                        ft.addToBackStack(null);
                        ft.commit();

                    }

                }
            }

        }
    };
    /**
     * Stops any scan and unregisters the receiver that onResume registered. Both calls are inside
     * the catch, so an exception from either is only logged.
     */
    @Override
    public void onPause() {
        super.onPause();
        // sm is null-checked because its constructor may have failed in getInitialized.
        try {
            if (null != sm) {
                sm.stopScan();
            }
            //此服务在onpause、onresume中都需要关闭和开启
            getActivity().unregisterReceiver(mScanReceiver);
        } catch (Throwable e) {
            Log.i("SCANNER_ACTIVITY", "Scanner not instantiated - not a scanner?");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registers the receiver on every resume to pair with the unregister in onPause, so scan
        // broadcasts reach this screen only while it is resumed.
        IntentFilter filter = new IntentFilter();
        filter.addAction(SCAN_ACTION);
        getActivity().registerReceiver(mScanReceiver, filter);
        // A non-empty Constants.KEY_UNRECOGNISED_CODE hands over a code from elsewhere in the app.
        // With a source type it goes straight to the detail screen. Without one it is looked up
        // remotely.
        if(!Constants.KEY_UNRECOGNISED_CODE.equals("")) {
            if(!Constants.KEY_SOURCE_CODE.equals("")) {
                Fragment fragment = new InitialProductDetailFragment();
                FragmentTransaction ft = getFragmentManager().beginTransaction();

                Bundle bundle = new Bundle();
                bundle.putString("product_ean", Constants.KEY_UNRECOGNISED_CODE);
                bundle.putString("source_type", Constants.KEY_SOURCE_CODE);
                fragment.setArguments(bundle);

                ft.replace(R.id.frame, fragment);
                ft.addToBackStack(null);
                ft.commit();
                // Both constants are cleared after the detail screen opens, so the next resume
                // does not open it again.
                Constants.KEY_SOURCE_CODE = "";
                Constants.KEY_UNRECOGNISED_CODE = "";
            }
            else{
                // On this path the constant stays set until a form is closed or saved. A resume
                // before that sends the same lookup again.
                unrecognised_code = Constants.KEY_UNRECOGNISED_CODE;
                codeSource = 2;
                unknownApi();
            }

        }
    }

    /**
     * Builds an unknown-product form from the same layout as getDialog, with its own unit list and
     * checks. On save it stays on this screen and only dismisses the form.
     */
    private void showUnknownProductForm() {
        final Dialog dialog = new Dialog(getActivity());
        dialog.setContentView(R.layout.dialog_unknown_product);
        dialog.setCanceledOnTouchOutside(true);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        final EditText etProCode = dialog.findViewById(R.id.etProCode);
        final EditText etProName = dialog.findViewById(R.id.etProName);
        final EditText etContent = dialog.findViewById(R.id.etContent);
        final Button ibSave = (Button) dialog.findViewById(R.id.ibSave);
        final EditText etEnterItem = dialog.findViewById(R.id.etEnterItem);
        final EditText etUnitPerBox = dialog.findViewById(R.id.etUnitPerBox);
        final RadioButton canRadio = dialog.findViewById(R.id.rbCan);
        final RadioButton bottleRadio = dialog.findViewById(R.id.rbBottle);
        final RadioButton rbPet = dialog.findViewById(R.id.rbPet);
        final RadioButton rbOther = dialog.findViewById(R.id.rbOther);
        final RadioButton bottleSignRadio = dialog.findViewById(R.id.rbBottleSign);
        final RadioButton boxSignRadio = dialog.findViewById(R.id.rbBoxSign);
        final RadioGroup group = dialog.findViewById(R.id.rbItemType);
        final ImageButton ibCross = dialog.findViewById(R.id.ibCross);
        final RadioButton rdbSubbox = dialog.findViewById(R.id.rdbSubbox);
        final LinearLayout linBoxCode = dialog.findViewById(R.id.linBoxCode);
        final LinearLayout linUnitCode = dialog.findViewById(R.id.linUnitCode);
        final LinearLayout linUnitSubbox = dialog.findViewById(R.id.linUnitSubbox);
        final LinearLayout linSubboxCode = dialog.findViewById(R.id.linSubboxCode);
        final LinearLayout linUnitBox = dialog.findViewById(R.id.linUnitBox);
        final EditText etBoxCode = dialog.findViewById(R.id.etBoxCode);
        final EditText etSubBoxCode = dialog.findViewById(R.id.etSubBoxCode);
        EditText etUnitPerSubBox = dialog.findViewById(R.id.etUnitPerSubBox);
        final EditText etUnitCode = dialog.findViewById(R.id.etUnitCode);
        // The spinner field is rebound to this form's spinner, and contentList and spiAdapter are
        // rebuilt on each call.
        spinner = dialog.findViewById(R.id.spinner);
        contentList = new ArrayList<>();
        contentList.add(0, "UNIT");
        contentList.add(1, "litre");
        contentList.add(2, "");
        contentList.add(3, "");
        spiAdapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner, contentList) {
            @Override
            public boolean isEnabled(int position) {
                // As with the bar spinner, the UNIT hint at index 0 cannot be picked.
                if (position == 0) {
                    // Disable the first item from Spinner
                    // First item will be use for hint
                    return false;
                } else {
                    return true;
                }
            }
        };
        spiAdapter.setDropDownViewResource(R.layout.spinner_dropdown);
        spinner.setAdapter(spiAdapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                ((TextView) adapterView.getChildAt(0)).setTextColor(Color.BLACK);
                // Greys the shown text while the hint row is selected. contentName is set only for
                // real units, so opening on the hint keeps the previous unit.
                if (position == 0) {
                    ((TextView) adapterView.getChildAt(0)).setTextColor(Color.GRAY);
                } else
                    contentName = adapterView.getItemAtPosition(position).toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        // Choosing a single unit hides every box, sub-box and unit-code row and unchecks the
        // sub-box option.
        bottleSignRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                item_type = "unit";
                bottleSignRadio.setChecked(true);
                boxSignRadio.setChecked(false);
                linBoxCode.setVisibility(View.GONE);
                linUnitBox.setVisibility(View.GONE);
                rdbSubbox.setVisibility(View.GONE);
                rdbSubbox.setChecked(false);
                linSubboxCode.setVisibility(View.GONE);
                linUnitSubbox.setVisibility(View.GONE);
                linUnitCode.setVisibility(View.GONE);

            }
        });

        // A box copies the product code into the box code field and shows the units-per-box row,
        // the sub-box option and the unit code row.
        boxSignRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                item_type = "box";
                etBoxCode.setText(etProCode.getText().toString());
                bottleSignRadio.setChecked(false);
                boxSignRadio.setChecked(true);
                linBoxCode.setVisibility(View.GONE);
                linUnitBox.setVisibility(View.VISIBLE);
                rdbSubbox.setVisibility(View.VISIBLE);
                linUnitCode.setVisibility(View.VISIBLE);

            }
        });

        // The sub-box option keeps item_type as box and shows or hides the sub-box code and
        // units-per-sub-box rows as it is checked or cleared.
        rdbSubbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                item_type = "box";
                if (rdbSubbox.isChecked()) {
                    linSubboxCode.setVisibility(View.VISIBLE);
                    linUnitSubbox.setVisibility(View.VISIBLE);
                    linUnitCode.setVisibility(View.VISIBLE);

                } else {
                    linSubboxCode.setVisibility(View.GONE);
                    linUnitSubbox.setVisibility(View.GONE);
                    linUnitCode.setVisibility(View.GONE);

                }

            }
        });
        // Each of the four product-type buttons sets product_type and unchecks the other three by
        // hand.
        bottleRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                product_type = "bottle";
                canRadio.setChecked(false);
                bottleRadio.setChecked(true);
                rbOther.setChecked(false);
                rbPet.setChecked(false);
            }
        });
        canRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                product_type = "can";
                canRadio.setChecked(true);
                bottleRadio.setChecked(false);
                rbOther.setChecked(false);
                rbPet.setChecked(false);
            }
        });
        rbOther.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                product_type = "other";
                canRadio.setChecked(false);
                bottleRadio.setChecked(false);
                rbOther.setChecked(true);
                rbPet.setChecked(false);
            }
        });
        rbPet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                product_type = "pet";
                canRadio.setChecked(false);
                bottleRadio.setChecked(false);
                rbOther.setChecked(false);
                rbPet.setChecked(true);
            }
        });

        // Prefills the product code from the field that codeSource names. The cursor is placed at
        // the end of the text.
        if (codeSource == 1) {
            etProCode.setText(barcodeStr);
            etProCode.setSelection(etProCode.getText().length());
        } else if (codeSource == 2) {
            etProCode.setText(unrecognised_code);
            etProCode.setSelection(etProCode.getText().length());
        } else if (codeSource == 3) {
            etProCode.setText(unrecognisedDialogCode);
            etProCode.setSelection(etProCode.getText().length());
        }

        ibCross.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Clearing the handed-over code stops onResume from looking it up again once the
                // form is closed.
                Constants.KEY_UNRECOGNISED_CODE = "";
                dialog.dismiss();
            }
        });
        ibSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The product code is copied into the box code or unit code field before the
                // checks run. With a non-empty product code, the unit barcode checks below pass.
                if (item_type.equals("box")) {
                    etBoxCode.setText(etProCode.getText().toString());
                } else {
                    etUnitCode.setText(etProCode.getText().toString());
                }
                // Checks run in order, and the first failing one shows its toast and saves
                // nothing. Sub-box fields are checked only while the sub-box option is ticked.
                if (etProName.getText().toString().length() == 0) {
                    Toast.makeText(getActivity(), R.string.pls_enter_product_name, Toast.LENGTH_SHORT).show();

                } else if (etContent.getText().toString().length() == 0) {
                    Toast.makeText(getActivity(), R.string.pls_enter_measurement, Toast.LENGTH_SHORT).show();

                } else if (contentName == "") {
                    Toast.makeText(getActivity(), R.string.pls_enter_measurement_unit, Toast.LENGTH_SHORT).show();

                } else if (product_type == "" || product_type == null) {
                    Toast.makeText(getActivity(), R.string.pls_select_product_type, Toast.LENGTH_SHORT).show();

                } else if (item_type == "" || item_type == null) {

                    Toast.makeText(getActivity(), R.string.pls_select_type, Toast.LENGTH_SHORT).show();


                } else if (etEnterItem.getText().toString().length() == 0) {
                    Toast.makeText(getActivity(), R.string.pls_enter_item, Toast.LENGTH_SHORT).show();

                } else if (item_type == "unit" && etUnitCode.getText().length() == 0) {

                    Toast.makeText(getContext(), R.string.please_specify_unit_barcode, Toast.LENGTH_SHORT).show();

                } else if (item_type == "box" && etUnitCode.getText().length() == 0) {
                    Toast.makeText(getContext(), R.string.please_specify_unit_barcode, Toast.LENGTH_SHORT).show();

                } else if (item_type == "box" && etUnitPerBox.getText().length() == 0) {
                    Toast.makeText(getContext(), R.string.pls_enter_of_unit, Toast.LENGTH_SHORT).show();

                } else if (rdbSubbox.isChecked() && etSubBoxCode.getText().length() == 0) {

                    Toast.makeText(getContext(), R.string.pls_enter_of_subbox_code, Toast.LENGTH_SHORT).show();

                } else if (rdbSubbox.isChecked() && etUnitPerSubBox.getText().length() == 0) {

                    Toast.makeText(getContext(), R.string.pls_enter_of_sub_unit, Toast.LENGTH_SHORT).show();

                } else {
                    SessionManager sessionMan = new SessionManager(getContext().getApplicationContext());
                    HashMap<String, String> user = sessionMan.getSelectedEventDetails();
                    ModelUnrecognisedCode modelUnrecognisedCode = new ModelUnrecognisedCode();
                    modelUnrecognisedCode.setProductCode(etProCode.getText().toString());
                    modelUnrecognisedCode.setProductName(etProName.getText().toString());
                    // The amount and unit are joined without a space. For example, 1 with litre
                    // gives 1litre.
                    modelUnrecognisedCode.setContent(etContent.getText().toString() + contentName);
                    modelUnrecognisedCode.setUnitPerBox(etUnitPerBox.getText().toString());
                    modelUnrecognisedCode.setItemQuantity(etEnterItem.getText().toString());
                    modelUnrecognisedCode.setItemType(item_type);
                    modelUnrecognisedCode.setProductType(product_type);
                    // The event, sub-event and bar ids are parsed from the session. bar_id comes
                    // from the bar spinner, so parsing fails if no bar was ever chosen.
                    modelUnrecognisedCode.setEventId(Integer.parseInt((user.get("event_id"))));
                    modelUnrecognisedCode.setSubEventId(Integer.parseInt(user.get("sub_event_id")));
                    modelUnrecognisedCode.setBarId(Integer.parseInt(user.get("bar_id")));
                    modelUnrecognisedCode.setBoxBarCode(etBoxCode.getText().toString());
                    modelUnrecognisedCode.setSubBoxCode(etSubBoxCode.getText().toString());
                    modelUnrecognisedCode.setUnitPerSB(etUnitPerSubBox.getText().toString());
                    modelUnrecognisedCode.setUnitBarCode(etUnitCode.getText().toString());

                    // Stores the new row in the unrecognised table. From then on the lookups find
                    // it and show the already-added toast instead of a remote lookup.
                    dbhelper.addUnrecognisedCode(modelUnrecognisedCode);
                    modelUnrecognisedCodeArrayList = new ArrayList<>();
                    modelUnrecognisedCodeArrayList = dbhelper.getUnrecognisedCode();
                    Toast.makeText(getActivity(), R.string.unrecognised_code_has_been_added_in_cart, Toast.LENGTH_SHORT).show();
                    Constants.KEY_UNRECOGNISED_CODE = "";
                    dialog.dismiss();


                }


            }
        });

        dialog.show();
    }


    /**
     * Unknown-product form opened after the remote lookup. The code comes from the codeSource
     * source, and the name comes from the lookup when lookupResult is 1.
     */
    private void getDialog() {
        // Each call builds a new Dialog, so a second lookup finishing while one form is open
        // stacks a second form on top.
        final Dialog dialog = new Dialog(getActivity());
        dialog.setContentView(R.layout.dialog_unknown_product);
        dialog.setCanceledOnTouchOutside(true);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        final EditText etProCode = dialog.findViewById(R.id.etProCode);
        final EditText etProName = dialog.findViewById(R.id.etProName);
        final EditText etContent = dialog.findViewById(R.id.etContent);
        final Button ibSave = (Button) dialog.findViewById(R.id.ibSave);
        final EditText etEnterItem = dialog.findViewById(R.id.etEnterItem);
        final EditText etUnitPerBox = dialog.findViewById(R.id.etUnitPerBox);
        final RadioButton canRadio = dialog.findViewById(R.id.rbCan);
        final RadioButton bottleRadio = dialog.findViewById(R.id.rbBottle);
        final RadioButton rbPet = dialog.findViewById(R.id.rbPet);
        final RadioButton rbOther = dialog.findViewById(R.id.rbOther);
        final RadioButton bottleSignRadio = dialog.findViewById(R.id.rbBottleSign);
        final RadioButton boxSignRadio = dialog.findViewById(R.id.rbBoxSign);
        final RadioGroup group = dialog.findViewById(R.id.rbItemType);
        // layContent holds the measurement fields. Only the single-unit choice shows it, and the
        // box choices hide it.
        final LinearLayout layContent = dialog.findViewById(R.id.layContent);
        final ImageButton ibCross = dialog.findViewById(R.id.ibCross);
        final RadioButton rdbSubbox = dialog.findViewById(R.id.rdbSubbox);
        final LinearLayout linBoxCode = dialog.findViewById(R.id.linBoxCode);
        final LinearLayout linUnitCode = dialog.findViewById(R.id.linUnitCode);
        final LinearLayout linUnitSubbox = dialog.findViewById(R.id.linUnitSubbox);
        final LinearLayout linSubboxCode = dialog.findViewById(R.id.linSubboxCode);
        final LinearLayout linUnitBox = dialog.findViewById(R.id.linUnitBox);
        final EditText etBoxCode = dialog.findViewById(R.id.etBoxCode);
        final EditText etSubBoxCode = dialog.findViewById(R.id.etSubBoxCode);
        EditText etUnitPerSubBox = dialog.findViewById(R.id.etUnitPerSubBox);
        final EditText etUnitCode = dialog.findViewById(R.id.etUnitCode);
        spinner = dialog.findViewById(R.id.spinner);
        // The second insert at index 3 shifts the earlier entry along, so the list reads UNIT, ml,
        // cl, kl, li.
        contentList = new ArrayList<>();
        contentList.add(0, "UNIT");
        contentList.add(1, "ml");
        contentList.add(2, "cl");
        contentList.add(3, "li");
        contentList.add(3, "kl");
        spiAdapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner, contentList) {
            @Override
            public boolean isEnabled(int position) {
                // The UNIT hint at index 0 cannot be picked, so contentName changes only when a
                // real unit is chosen.
                if (position == 0) {
                    // Disable the first item from Spinner
                    // First item will be use for hint
                    return false;
                } else {
                    return true;
                }
            }
        };
        spiAdapter.setDropDownViewResource(R.layout.spinner_dropdown);
        spinner.setAdapter(spiAdapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                ((TextView) adapterView.getChildAt(0)).setTextColor(Color.BLACK);
                if (position == 0) {
                    ((TextView) adapterView.getChildAt(0)).setTextColor(Color.GRAY);
                } else
                    contentName = adapterView.getItemAtPosition(position).toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        // Single unit shows the measurement row and hides every box-related row, so only amount
        // and unit are asked for.
        bottleSignRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                item_type = "unit";
                bottleSignRadio.setChecked(true);
                boxSignRadio.setChecked(false);
                linBoxCode.setVisibility(View.GONE);
                linUnitBox.setVisibility(View.GONE);
                rdbSubbox.setVisibility(View.GONE);
                rdbSubbox.setChecked(false);
                linSubboxCode.setVisibility(View.GONE);
                linUnitSubbox.setVisibility(View.GONE);
                linUnitCode.setVisibility(View.GONE);
                layContent.setVisibility(View.VISIBLE);

            }
        });

        // Box copies the current product code into the box code field and hides the measurement
        // row. The save handler skips the measurement checks for boxes.
        boxSignRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                item_type = "box";
                etBoxCode.setText(etProCode.getText().toString());
                bottleSignRadio.setChecked(false);
                boxSignRadio.setChecked(true);
                linBoxCode.setVisibility(View.GONE);
                linUnitBox.setVisibility(View.VISIBLE);
                rdbSubbox.setVisibility(View.VISIBLE);
                linUnitCode.setVisibility(View.VISIBLE);
                layContent.setVisibility(View.GONE);

            }
        });

        // The sub-box option marks the item as a box. Both branches hide the measurement row.
        rdbSubbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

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

            }
        });
        // Clicks are handled by hand: each of the four buttons sets product_type and unchecks the
        // others.
        bottleRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                product_type = "bottle";
                canRadio.setChecked(false);
                bottleRadio.setChecked(true);
                rbOther.setChecked(false);
                rbPet.setChecked(false);
            }
        });
        canRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                product_type = "can";
                canRadio.setChecked(true);
                bottleRadio.setChecked(false);
                rbOther.setChecked(false);
                rbPet.setChecked(false);
            }
        });
        rbOther.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                product_type = "other";
                canRadio.setChecked(false);
                bottleRadio.setChecked(false);
                rbOther.setChecked(true);
                rbPet.setChecked(false);
            }
        });
        rbPet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                product_type = "pet";
                canRadio.setChecked(false);
                bottleRadio.setChecked(false);
                rbOther.setChecked(false);
                rbPet.setChecked(true);
            }
        });

        // Same code source choice as in unknownApi. The field stays editable, so the user can
        // correct the code before saving.
        if (codeSource == 1) {
            etProCode.setText(barcodeStr);
            etProCode.setSelection(etProCode.getText().length());
        } else if (codeSource == 2) {
            etProCode.setText(unrecognised_code);
            etProCode.setSelection(etProCode.getText().length());
        } else if (codeSource == 3) {
            etProCode.setText(unrecognisedDialogCode);
            etProCode.setSelection(etProCode.getText().length());
        }
        Log.e("tag", "unknownValue" + lookupResult);
        // After a successful lookup, the form is prefilled with the name of the last product
        // returned. After a failed one, the name field is cleared for manual entry.
        if (lookupResult == 1) {
            etProName.setText(product_name);
            etProName.setSelection(etProName.getText().length());
        } else if (lookupResult == 2) {
            etProName.setText("");
        }
        // Closing clears the handed-over code, so onResume does not look it up again.
        ibCross.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Constants.KEY_UNRECOGNISED_CODE = "";
                dialog.dismiss();
            }
        });
        ibSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The product code is copied into the box code or unit code field only when a type
                // is chosen. With no type, a toast asks for one.
                if (bottleSignRadio.isChecked() || boxSignRadio.isChecked()) {
                    if (item_type.equals("box")) {
                        etBoxCode.setText(etProCode.getText().toString());
                    } else {
                        etUnitCode.setText(etProCode.getText().toString());
                    }
                } else
                    Toast.makeText(getActivity(), R.string.boxnit, Toast.LENGTH_SHORT).show();
                // The name is checked first. Then, with a type chosen, the checks run in order
                // until the first one that fails.
                if (etProName.getText().toString().length() == 0) {
                    Toast.makeText(getActivity(), R.string.pls_enter_product_name, Toast.LENGTH_SHORT).show();

                } else if (bottleSignRadio.isChecked() || boxSignRadio.isChecked()) {
                    // The measurement unit and amount are required only for single units. For
                    // boxes both stay hidden and unchecked.
                    if (item_type == "unit" && contentName == "") {
                        Toast.makeText(getActivity(), R.string.pls_enter_measurement_unit, Toast.LENGTH_SHORT).show();
                    } else if (item_type == "unit" && etContent.getText().toString().length() == 0) {
                        Toast.makeText(getActivity(), R.string.pls_enter_measurement, Toast.LENGTH_SHORT).show();
                    } else if (product_type == "" || product_type == null) {
                        Toast.makeText(getActivity(), R.string.pls_select_product_type, Toast.LENGTH_SHORT).show();
                    } else if (item_type == "" || item_type == null) {
                        Toast.makeText(getActivity(), R.string.pls_select_type, Toast.LENGTH_SHORT).show();
                    } else if (etEnterItem.getText().toString().length() == 0) {
                        Toast.makeText(getActivity(), R.string.pls_enter_item, Toast.LENGTH_SHORT).show();
                    } else if (item_type == "unit" && etUnitCode.getText().length() == 0) {
                        Toast.makeText(getContext(), R.string.please_specify_unit_barcode, Toast.LENGTH_SHORT).show();

                    } else if (item_type == "box" && etUnitPerBox.getText().length() == 0) {
                        Toast.makeText(getContext(), R.string.pls_enter_of_unit, Toast.LENGTH_SHORT).show();

                    } else if (item_type == "box" && etUnitCode.getText().length() == 0) {
                        Toast.makeText(getContext(), R.string.please_specify_unit_barcode, Toast.LENGTH_SHORT).show();

                    } else if (rdbSubbox.isChecked() && etSubBoxCode.getText().length() == 0) {

                        Toast.makeText(getContext(), R.string.pls_enter_of_subbox_code, Toast.LENGTH_SHORT).show();

                    } else if (rdbSubbox.isChecked() && etUnitPerSubBox.getText().length() == 0) {

                        Toast.makeText(getContext(), R.string.pls_enter_of_sub_unit, Toast.LENGTH_SHORT).show();

                    } else {
                        SessionManager sessionMan = new SessionManager(getContext().getApplicationContext());
                        HashMap<String, String> user = sessionMan.getSelectedEventDetails();
                        ModelUnrecognisedCode modelUnrecognisedCode = new ModelUnrecognisedCode();
                        modelUnrecognisedCode.setProductCode(etProCode.getText().toString());
                        modelUnrecognisedCode.setProductName(etProName.getText().toString());
                        // The amount and unit are joined without a space. For example, 330 with ml
                        // gives 330ml.
                        modelUnrecognisedCode.setContent(etContent.getText().toString() + contentName);
                        modelUnrecognisedCode.setUnitPerBox(etUnitPerBox.getText().toString());
                        modelUnrecognisedCode.setItemQuantity(etEnterItem.getText().toString());
                        modelUnrecognisedCode.setItemType(item_type);
                        modelUnrecognisedCode.setProductType(product_type);
                        modelUnrecognisedCode.setEventId(Integer.parseInt((user.get("event_id"))));
                        modelUnrecognisedCode.setSubEventId(Integer.parseInt(user.get("sub_event_id")));
                        // bar_id is parsed from the session entry written when a bar was chosen on
                        // the spinner.
                        modelUnrecognisedCode.setBarId(Integer.parseInt(user.get("bar_id")));
                        modelUnrecognisedCode.setBoxBarCode(etBoxCode.getText().toString());
                        modelUnrecognisedCode.setSubBoxCode(etSubBoxCode.getText().toString());
                        modelUnrecognisedCode.setUnitPerSB(etUnitPerSubBox.getText().toString());
                        modelUnrecognisedCode.setUnitBarCode(etUnitCode.getText().toString());

                        // Stores the row in the unrecognised table, so later lookups of the same
                        // code show the already-added toast instead of calling the server.
                        dbhelper.addUnrecognisedCode(modelUnrecognisedCode);
                        modelUnrecognisedCodeArrayList = new ArrayList<>();
                        modelUnrecognisedCodeArrayList = dbhelper.getUnrecognisedCode();
                        Toast.makeText(getActivity(), R.string.unrecognised_code_has_been_added_in_cart, Toast.LENGTH_SHORT).show();
                        // After saving, the stock overview replaces this screen through the
                        // activity's fragment manager. The handed-over code and the search text
                        // are cleared before the form closes.
                        InitialStockOverviewFragment initialStockOverviewFragment = new InitialStockOverviewFragment();
                        changeFragments(initialStockOverviewFragment);
                        Constants.KEY_UNRECOGNISED_CODE = "";
                        actSearchCode.setText("");
                        dialog.dismiss();
                    }
                } else {
                    // Reached when neither the unit nor the box type is chosen, so nothing is
                    // saved.
                    Toast.makeText(getActivity(), R.string.boxnit, Toast.LENGTH_SHORT).show();
                }


            }
        });
        dialog.show();
    }


}
