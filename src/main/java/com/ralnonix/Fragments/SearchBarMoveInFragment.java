/*
 * Lets the user pick a bar for the current sub event and then look up a product code by typing it,
 * picking a suggestion, or scanning it with the device scanner. A code found in any of three
 * database lookups opens MoveInProductDetailFragment. getInitialized, called from onCreateView,
 * loads bars and barcodes through DatabaseHelper, fills the spinner and the suggestion list,
 * restores the last bar from the "Position" preferences and attaches every listener. Choosing a
 * bar writes its id and name into both the session and those preferences. Scan results arrive as
 * broadcasts while the fragment is resumed, and onKeyDown is not a Fragment callback, so it runs
 * only when other code calls it.
 */
package com.ralnonix.Fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.device.ScanDevice;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.ralnonix.Activity.ScanActivity;
import com.ralnonix.Database.DatabaseHelper;
import com.ralnonix.Model.EventBar;
import com.ralnonix.Model.ModelUnrecognisedCode;
import com.ralnonix.Model.Product;
import com.ralnonix.R;
import com.ralnonix.Utils.Constants;
import com.ralnonix.Utils.SessionManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SearchBarMoveInFragment extends Fragment implements View.OnClickListener {

    /**
     * Created in getInitialized and shared by the editor listener and the scan receiver; the
     * receiver is only registered in onResume, which runs after onCreateView, so it is set by
     * then.
     */
    private DatabaseHelper dbhelper;
    AutoCompleteTextView actSearchCode;
    ImageButton ibScan;
    ImageView imgClose;
    Spinner spBar;
    ArrayAdapter<String> spinnerAdapter;
    String value;
    ArrayList<String> selectSubBoxList, selectSingleUnitList, productEanList;
    Fragment fragment;
    FragmentTransaction fragmentTransaction;
    FragmentManager fragmentManager;
    String product_type, item_type;
    Bundle bundle;
    String bar_id, barName = "";
    String bar_name;
    String unrecognised_code = "";
    RadioButton radioButton;
    SharedPreferences.Editor mMyEdit;
    SharedPreferences mMyPrefs;
    ArrayList<EventBar> eventBarArrayList;
    ArrayList<ModelUnrecognisedCode> modelUnrecognisedCodeArrayList;
    ArrayList<Product> singleUnitArrayList;
    ArrayList<ModelUnrecognisedCode> singleUnrecognisedCheck;
    ArrayList<Product> selectUnitList;
    ArrayList<Product> subBoxArrayList;
    ArrayList<Product> subBoxCodeList;
    ArrayList<Product> selectProductList;
    ArrayList<Product> singleUnitCodeList;
    ArrayList<Product> productDataArrayList;
    ArrayList<EventBar> getEventBarArrayList;
    String unrecognisedDialogCode;
    int selectedId;
    int barId;
    List<String> barNames;
    int codeValue;
    /**
     * Left null when the ScanDevice constructor throws; onPause checks for null, and the openScan,
     * closeScan and stopScan calls each sit in a catch-Throwable block.
     */
    ScanDevice sm;
    /**
     * Text of the most recent scan, decoded by mScanReceiver and used as the lookup key.
     */
    private String barcodeStr = "";

    /**
     * Broadcast action the scan receiver is registered for in onResume.
     */
    private static final String SCAN_ACTION = "scan.rcv.message";


    /**
     * Inflates the layout and hands the whole setup to getInitialized before returning the view.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.fragment_search_bar_and_product, container, false);
        getInitialized(mView);
        Log.e("tag", "value" + value);
        return mView;
    }

    /**
     * The session must already hold a numeric sub_event_id, because Integer.parseInt throws
     * NumberFormatException on a missing or non-numeric value and stops the setup.
     */
    private void getInitialized(View mView) {
        try {
            // Construction is wrapped so the fragment still works as a manual search screen when
            // the scanner class cannot be created.
            sm = new ScanDevice();
        } catch (Throwable throwable) {
            Log.i("SCANNER_ACTIVITY", "Scanner not instantiated - not a scanner?");
        }
        actSearchCode = (AutoCompleteTextView) mView.findViewById(R.id.actSearchCode);
        spBar = (Spinner) mView.findViewById(R.id.spBar);
        ibScan = (ImageButton) mView.findViewById(R.id.ibScan);
        imgClose = (ImageView) mView.findViewById(R.id.imgClose);
        ibScan.setOnClickListener(this);
        imgClose.setOnClickListener(this);

        SessionManager sessionManager = new SessionManager(getActivity());
        String subEventId = sessionManager.getSelectedEventDetails().get("sub_event_id");

        dbhelper = new DatabaseHelper(getActivity());
        eventBarArrayList = new ArrayList<>();

        // These bars become spinner entries after the placeholder, so spinner position p
        // corresponds to eventBarArrayList index p - 1; with bars A and B, position 2 is B at
        // index 1.
        eventBarArrayList = dbhelper.getSubBars(Integer.parseInt(subEventId), "");

        barNames = new ArrayList<String>();
        selectSubBoxList = new ArrayList<String>();
        selectSingleUnitList = new ArrayList<String>();
        productDataArrayList = new ArrayList<Product>();
        subBoxCodeList = new ArrayList<Product>();
        singleUnitCodeList = new ArrayList<Product>();
        selectProductList = new ArrayList<Product>();
        subBoxArrayList = new ArrayList<Product>();
        singleUnitArrayList = new ArrayList<Product>();

        // The three barcode lists are loaded once here for suggestions only; submitting a code
        // queries the database again.
        productDataArrayList = dbhelper.getProductsEANCode();
        subBoxCodeList = dbhelper.getSubBoxBarCode();
        singleUnitCodeList = dbhelper.getSingleUnitBarCode();

        productEanList = new ArrayList<>();
        Log.e("tag", "Onresponse_productDataArrayList:" + productDataArrayList.size());


        // The placeholder at index 0 is why the adapter disables position 0, why the selection
        // listener ignores it, and why the restore check subtracts one.
        barNames.add(0, getResources().getString(R.string.select_bar));
        for (EventBar eventBar : eventBarArrayList) {
            barNames.add(eventBar.getName());
        }

        for (Product product : productDataArrayList) {
            productEanList.add(product.getBarcode());
        }
        for (Product subBox : subBoxCodeList) {
            selectSubBoxList.add(subBox.getSubboxBarcode());
        }
        for (Product singleUnit : singleUnitCodeList) {
            selectSingleUnitList.add(singleUnit.getUnitBarcode());
        }
        // Suggestions hold product barcodes, then sub-box barcodes, then unit barcodes, in that
        // order, and duplicates are kept.
        productEanList.addAll(selectSubBoxList);
        productEanList.addAll(selectSingleUnitList);


        // Returning false for position 0 makes the placeholder unselectable in the dropdown while
        // it can still show as the initial value.
        spinnerAdapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_code, barNames) {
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

        //Bar Preference
        HashMap<String, String> eventDetails = sessionManager.getSelectedEventDetails();

        // The "Position" file holds spinner_item, bar_id and barName as written by onItemSelected;
        // the defaults -1 and null make the restore check fail when nothing was saved.
        SharedPreferences barIdPrefs = getActivity().getSharedPreferences("Position", Context.MODE_PRIVATE);
        int spinnerItem = barIdPrefs.getInt("spinner_item", -1);
        String savedBarId = barIdPrefs.getString("bar_id", null);
        String savedBarName = barIdPrefs.getString("barName", null);

        Log.e("tag", "barname13" + barName + savedBarId);

        // This restores the last bar by spinner position, only while the bar at that position is
        // the saved bar of this sub event. The session is rewritten with the saved id and name,
        // and the other event details are left unchanged.
        if (spinnerItem > 0 && spinnerItem <= eventBarArrayList.size() && String.valueOf(eventBarArrayList.get(spinnerItem - 1).getId()).equals(savedBarId)) {
            spBar.setSelection(spinnerItem, true);
            spBar.setEnabled(true);
            sessionManager.selectedEventDetails(eventDetails.get("event_id"), eventDetails.get("event_name"), eventDetails.get("event_date"), eventDetails.get("address"), eventDetails.get("event_contact"), eventDetails.get("team_work_contact"), eventDetails.get("sub_event_id"), eventDetails.get("sub_event_name"), eventDetails.get("sub_event_date"), savedBarId, savedBarName);
        }
        spBar.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the placeholder and leaves session and preferences untouched.
                if (position != 0) {
                    barName = parent.getItemAtPosition(position).toString();
                    SessionManager sessionManager = new SessionManager(getActivity());

                    HashMap<String, String> eventDetails = sessionManager.getSelectedEventDetails();

                    getEventBarArrayList = new ArrayList<>();
                    // Bars are looked up again by the chosen name; the loop keeps the id of the
                    // last match, and when nothing matches, bar_id keeps whatever value it had
                    // before.
                    getEventBarArrayList = dbhelper.getSubBars(Integer.parseInt(eventDetails.get("sub_event_id")), barName);
                    for (EventBar eventBar : getEventBarArrayList) {
                        bar_id = String.valueOf(eventBar.getId());
                    }
                    // All other event details are read back from the session and written
                    // unchanged, so only the bar id and name change.
                    sessionManager.selectedEventDetails(eventDetails.get("event_id"), eventDetails.get("event_name"), eventDetails.get("event_date"), eventDetails.get("address"), eventDetails.get("event_contact"), eventDetails.get("team_work_contact"), eventDetails.get("sub_event_id"), eventDetails.get("sub_event_name"), eventDetails.get("sub_event_date"), bar_id, barName);

                    int spinnerPos = spBar.getSelectedItemPosition();
                    Log.e("tag", "barname" + barName);
                    SharedPreferences barIdPrefs = getActivity().getSharedPreferences("Position", Context.MODE_PRIVATE);//save the id into the shared Preference so we can get this id anywhere
                    SharedPreferences.Editor prefsEditor = barIdPrefs.edit();
                    prefsEditor.putInt("spinner_item", spinnerPos);
                    prefsEditor.putString("bar_id", bar_id);
                    prefsEditor.putString("barName", barName);
                    // commit writes synchronously, so the saved bar is stored before the listener
                    // returns and the next getInitialized can restore it.
                    prefsEditor.commit();

                }
            }


            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // With a threshold of 1 the dropdown starts after the first character; ArrayAdapter's
        // filter offers entries whose text or one of whose words starts with the typed prefix.
        ArrayAdapter adapter = new ArrayAdapter(getActivity(), android.R.layout.simple_list_item_1, android.R.id.text1, productEanList);
        actSearchCode.setAdapter(adapter);
        actSearchCode.setThreshold(1);

        actSearchCode.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // The clear button is shown only while there is text, so clearing via imgClose
                // also hides it again.
                if (s.length() != 0) {
                    imgClose.setVisibility(View.VISIBLE);
                } else {
                    imgClose.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        actSearchCode.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // Every entry point compares the selected spinner text with the literal "SELECT
                // BAR" and refuses to search while it matches.
                if (spBar.getSelectedItem().toString().trim().equals("SELECT BAR")) {
                    Toast.makeText(getActivity(), "Please select a bar.", Toast.LENGTH_SHORT).show();
                } else {
                    // Only the Enter key or the Done action starts a search, and an empty field is
                    // ignored; other editor actions fall through to the final return.
                    if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || (actionId == EditorInfo.IME_ACTION_DONE)) {
                        Log.i("TAG", "Enter pressed");
                        actSearchCode.getText().toString();
                        Log.e("TAG", "afterTextChanged: ");

                        if (actSearchCode.getText().toString().length() != 0) {
                            selectProductList = dbhelper.getProductByEANCode(actSearchCode.getText().toString());
                            Log.e("TAG", "onEditorAction:ean " + selectProductList.size());
                            subBoxArrayList = dbhelper.getSubBoxByCode(actSearchCode.getText().toString());
                            singleUnitArrayList = dbhelper.getSingleUnitByCode(actSearchCode.getText().toString());

                            // A code counts as unknown only when the product, sub-box and
                            // single-unit lookups all return nothing; any one match is enough to
                            // open the details.
                            if (selectProductList.size() == 0 && subBoxArrayList.size() == 0 && singleUnitArrayList.size() == 0) {
                                ((Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE)).
                                        vibrate(1000);
                                MediaPlayer mp = MediaPlayer.create(getActivity(), R.raw.beep);
                                mp.start();
                                // Releasing the player on completion frees it once the beep has
                                // played, since the local reference is dropped right away.
                                mp.setOnCompletionListener(MediaPlayer::release);
                                Toast.makeText(getActivity(), R.string.product_code_does_not_exist, Toast.LENGTH_SHORT).show();
                            } else {
                                Fragment fragment = new MoveInProductDetailFragment();
                                final FragmentTransaction transaction = getFragmentManager().beginTransaction();
                                Bundle bundle = new Bundle();
                                // The detail screen receives the raw typed text under product_ean,
                                // whichever of the three tables matched.
                                bundle.putString("product_ean", actSearchCode.getText().toString());
                                fragment.setArguments(bundle);
                                transaction.replace(R.id.frame, fragment);
                                // Adding the replacement to the back stack lets Back return to
                                // this search screen.
                                transaction.addToBackStack(null);
                                transaction.commit();
                            }
                        }
                    }
                }
                // Returning false means the action is not consumed, so the widget's default
                // handling still runs afterwards.
                return false;
            }
        });

        actSearchCode.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View arg1, int position, long arg3) {
                // The keyboard is hidden before the bar check, so it closes even when the toast
                // blocks the search.
                InputMethodManager in = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                in.hideSoftInputFromWindow(actSearchCode.getApplicationWindowToken(), 0);
                if (spBar.getSelectedItem().toString().trim().equals("SELECT BAR")) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.select_a_bar), Toast.LENGTH_SHORT).show();
                } else {
                    Fragment fragment = new MoveInProductDetailFragment();
                    final FragmentTransaction transaction = getFragmentManager().beginTransaction();
                    Bundle bundle = new Bundle();
                    // A picked suggestion opens the details directly with that string, without the
                    // existence check the Enter path does, since every suggestion came from one of
                    // the three barcode lists.
                    bundle.putString("product_ean", (String) parent.getItemAtPosition(position));
                    fragment.setArguments(bundle);
                    transaction.replace(R.id.frame, fragment);
                    transaction.addToBackStack(null);
                    transaction.commit();
                }
            }
        });


    }


    @Override
    public void onClick(View v) {
        // The scan button opens ScanActivity only once a bar is chosen, passing switchFrom
        // "searchProduct"; the close button just empties the field.
        switch (v.getId()) {
            case R.id.ibScan:
                if (spBar.getSelectedItem().toString().trim().equals("SELECT BAR")) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.select_a_bar), Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent(getActivity(), ScanActivity.class);
                    intent.putExtra("switchFrom", "searchProduct");
                    startActivity(intent);
                }

                break;

            case R.id.imgClose:
                actSearchCode.setText("");
                break;

        }
    }


    public void onKeyDown(int charCode, KeyEvent event) {
        // Decisions use event.getKeyCode(); charCode is only printed.
        int keyCode = event.getKeyCode();
        System.out.println("charCode = " + charCode + "  " + event);
        // keys 301-303 open the scanner; any other key except menu closes it
        if (keyCode == 302 || keyCode == 301 || keyCode == 303) {
            if (spBar.getSelectedItem().toString().trim().equals("SELECT BAR")) {
                Toast.makeText(getActivity(), getResources().getString(R.string.select_a_bar), Toast.LENGTH_SHORT).show();
            } else {
                // The keyboard is hidden before the scanner is opened.
                InputMethodManager in = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                in.hideSoftInputFromWindow(actSearchCode.getApplicationWindowToken(), 0);
                System.out.println("openScannerL = " + sm.getOutScanMode());
                try {
                    sm.openScan();
                } catch (Throwable throwable) {
                    Log.i("SCANNER_ACTIVITY", "Scanner not instantiated - not a scanner?");
                }
            }
        } else if (keyCode != KeyEvent.KEYCODE_MENU) {
            try {
                sm.closeScan();
            } catch (Throwable throwable) {
                Log.i("SCANNER_ACTIVITY", "Scanner not instantiated - not a scanner?");
            }
        }
    }

    /**
     * Receives scan broadcasts only between onResume and onPause and runs the same three lookups
     * as manual entry, adding source_type "ean" to the arguments.
     */
    private BroadcastReceiver mScanReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (spBar.getSelectedItem().toString().trim().equals("SELECT BAR")) {
                Toast.makeText(getActivity(), "Please select a bar.", Toast.LENGTH_SHORT).show();
            } else {
                // The extra key "barocode" is read exactly as spelled here, and the scan is
                // dropped when it is missing.
                byte[] barcode = intent.getByteArrayExtra("barocode");
                int barcodeLength = intent.getIntExtra("length", 0);
                // The bounds check keeps new String(barcode, 0, length) from throwing; a 20-byte
                // array with length 13 decodes the first 13 bytes, while a missing length defaults
                // to 0 and yields an empty string that is skipped below.
                if (barcode == null || barcodeLength < 0 || barcodeLength > barcode.length) {
                    return;
                }
                byte barcodeType = intent.getByteExtra("barcodeType", (byte) 0);
                Log.i("debug", "----codetype--" + barcodeType);
                // Bytes are decoded with the platform default charset.
                barcodeStr = new String(barcode, 0, barcodeLength);
                Log.e("TAG", " barcodeStr" + barcodeStr);
                try {
                    // Scanning is stopped as soon as one code has been read.
                    sm.stopScan();
                } catch (Throwable throwable) {
                    Log.i("SCANNER_ACTIVITY", "Scanner not instantiated - not a scanner?");
                }
                codeValue = 1;
                // An empty decode does no lookup, shows no toast and does not navigate.
                if (!barcodeStr.equals("")) {
                    selectProductList = dbhelper.getProductByEANCode(barcodeStr);
                    subBoxArrayList = dbhelper.getSubBoxByCode(barcodeStr);
                    selectUnitList = dbhelper.getSingleUnitByCode(barcodeStr);

                    if (selectProductList.size() == 0 && subBoxArrayList.size() == 0 && selectUnitList.size() == 0) {
                        ((Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE)).
                                vibrate(1000);
                        MediaPlayer mp = MediaPlayer.create(getActivity(), R.raw.beep);
                        mp.start();
                        mp.setOnCompletionListener(MediaPlayer::release);
                        Toast.makeText(getActivity(), R.string.product_code_does_not_exist, Toast.LENGTH_SHORT).show();
                    } else {
                        Fragment fragment = new MoveInProductDetailFragment();
                        final FragmentTransaction transaction = getFragmentManager().beginTransaction();
                        Bundle bundle = new Bundle();
                        bundle.putString("product_ean", barcodeStr);
                        bundle.putString("source_type", "ean");
                        fragment.setArguments(bundle);
                        transaction.replace(R.id.frame, fragment);
                        transaction.addToBackStack(null);
                        transaction.commit();
                    }
                }
            }
        }
    };

    /**
     * Uses the activity's support fragment manager rather than getFragmentManager, with the same
     * replace into R.id.frame and back-stack entry as the other navigation paths.
     */
    public void changeFragments(Fragment fragment) {
        final FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.frame, fragment);
        transaction.addToBackStack(null);
        transaction.commit();
    }


    /**
     * Stops the scanner and removes the receiver registered in onResume, so no scans are handled
     * while paused; the catch also absorbs a failed unregister.
     */
    @Override
    public void onPause() {
        super.onPause();
        try {
            if (sm != null) {
                sm.stopScan();
            }
            getActivity().unregisterReceiver(mScanReceiver);
        } catch (Throwable throwable) {
            Log.i("SCANNER_ACTIVITY", "Scanner not instantiated - not a scanner?");
        }
    }


    /**
     * Registers the scan receiver on every resume, pairing with the unregister in onPause.
     */
    @Override
    public void onResume() {
        super.onResume();

        IntentFilter filter = new IntentFilter();
        filter.addAction(SCAN_ACTION);
        getActivity().registerReceiver(mScanReceiver, filter);

        // A code left in Constants.KEY_SCANNED_CODE opens the details without the bar check or
        // database lookup, and the field is reset afterwards so the same code opens the details
        // only once.
        if (!Constants.KEY_SCANNED_CODE.equals("")) {
            Fragment fragment = new MoveInProductDetailFragment();
            final FragmentTransaction transaction = getFragmentManager().beginTransaction();
            Bundle bundle = new Bundle();
            bundle.putString("product_ean", Constants.KEY_SCANNED_CODE);
            fragment.setArguments(bundle);
            transaction.replace(R.id.frame, fragment);
            transaction.addToBackStack(null);
            transaction.commit();
            Constants.KEY_SCANNED_CODE = "";
        }

    }

}
