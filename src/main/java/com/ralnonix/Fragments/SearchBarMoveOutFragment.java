/*
 * Lets the user pick a bar of the current sub event and then look up a product code, which can be
 * typed with autocomplete, read from a hardware scanner broadcast, or passed back through
 * Constants.KEY_SCANNED_CODE after ScanActivity. onCreateView calls getInitialized, which loads
 * bars and barcodes through DatabaseHelper, fills the spinner and the autocomplete list, restores
 * the last bar from the "Position" preferences and wires the listeners. The chosen bar is shared
 * through SessionManager and those preferences, and most lookup paths first refuse to go on while
 * the spinner text is "SELECT BAR". A code that matches opens MoveOutProductDetailFragment in
 * R.id.frame, with a back stack entry. onResume registers the scan receiver and consumes a pending
 * scanned code, and onPause stops scanning and unregisters the receiver.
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
import android.support.v4.app.FragmentActivity;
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

public class SearchBarMoveOutFragment extends Fragment implements View.OnClickListener {
    /**
     * Stays null when the ScanDevice constructor throws; onPause checks for null, and the other
     * calls sit in catch Throwable blocks, which also absorb a NullPointerException.
     */
    ScanDevice sm;
    AutoCompleteTextView actSearchCode;
    Spinner spBar;
    ImageButton ibScan;
    ImageView imgClose;
    ArrayAdapter<String> spinnerAdapter;
    /**
     * Index 0 holds the placeholder string, and index i holds the name of eventBarArrayList.get(i
     * - 1), so spinner positions are one ahead of list indexes.
     */
    List<String> barNames;
    /**
     * Autocomplete source built in this order: product EAN barcodes, then sub-box barcodes, then
     * single-unit barcodes; duplicates are kept.
     */
    ArrayList<String> productEanList;
    ArrayList<String> selectSubBoxList;
    ArrayList<String> selectSingleUnitList;
    ArrayList<ModelUnrecognisedCode> modelUnrecognisedCodeArrayList;
    ArrayList<ModelUnrecognisedCode> singleUnrecognisedCheck;
    int barId;
    int codeValue;
    Bundle bundle;
    ArrayList<Product> productDataArrayList;
    ArrayList<Product> selectUnitList;
    ArrayList<Product> subBoxArrayList;
    ArrayList<Product> singleUnitArrayList;
    ArrayList<Product> selectProductList;
    ArrayList<EventBar> eventBarArrayList;
    ArrayList<EventBar> getEventBarArrayList;
    Fragment fragment;
    ArrayList<Product> subBoxCodeList;
    ArrayList<Product> singleUnitCodeList;
    String barName = "";
    RadioButton radioButton;
    /**
     * Action of the scanner broadcast that onResume registers mScanReceiver for.
     */
    private static final String SCAN_ACTION = "scan.rcv.message";
    private DatabaseHelper dbhelper;
    String item_type;
    String product_type;
    SharedPreferences mMyPrefs;
    SharedPreferences.Editor mMyEdit;
    String value;
    /**
     * Text decoded from the most recent scanner broadcast, reused only within that onReceive call.
     */
    private String barcodeStr = "";
    String unrecognised_code = "";
    String unrecognisedDialogCode;
    int selectedId;
    String bar_name;
    String bar_id;
    FragmentTransaction fragmentTransaction;
    FragmentManager fragmentManager;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_search_bar_and_product, container, false);
        // getInitialized must run before the view is returned, because it binds every widget field
        // from this view.
        getInitialized(view);
        Log.e("tag", "value" + value);
        return view;
    }

    /**
     * The sub event id comes from the session and goes through Integer.parseInt, so a missing or
     * non-numeric "sub_event_id" throws here and the view is never built.
     */
    private void getInitialized(View view) {
        // On devices without the scanner library the constructor throws, and catching Throwable
        // leaves sm null instead of crashing the screen.
        try {
            sm = new ScanDevice();
        } catch (Throwable e) {
            Log.i("SCANNER_ACTIVITY", "Scanner not instantiated - not a scanner?");
        }
        actSearchCode = (AutoCompleteTextView) view.findViewById(R.id.actSearchCode);
        spBar = (Spinner) view.findViewById(R.id.spBar);
        ibScan = (ImageButton) view.findViewById(R.id.ibScan);
        imgClose = (ImageView) view.findViewById(R.id.imgClose);
        ibScan.setOnClickListener(this);
        imgClose.setOnClickListener(this);
        SessionManager sessionManager = new SessionManager(getActivity());
        HashMap<String, String> selectedEventDetails = sessionManager.getSelectedEventDetails();
        String subEventID = selectedEventDetails.get("sub_event_id");
        dbhelper = new DatabaseHelper(getActivity());
        eventBarArrayList = new ArrayList<>();
        eventBarArrayList = dbhelper.getSubBars(Integer.parseInt(subEventID), "");
        barNames = new ArrayList<>();
        selectSubBoxList = new ArrayList<>();
        selectSingleUnitList = new ArrayList<>();
        productDataArrayList = new ArrayList<>();
        selectProductList = new ArrayList<>();
        subBoxCodeList = new ArrayList<>();
        singleUnitCodeList = new ArrayList<>();
        subBoxArrayList = new ArrayList<>();
        singleUnitArrayList = new ArrayList<>();
        productDataArrayList = dbhelper.getProductsEANCode();
        subBoxCodeList = dbhelper.getSubBoxBarCode();
        singleUnitCodeList = dbhelper.getSingleUnitBarCode();
        productEanList = new ArrayList<>();
        Log.e("tag", "Onresponse_productDataArrayList:" + productDataArrayList.size());
        // The placeholder is inserted first so that every real bar sits at position 1 or higher,
        // which the isEnabled override and the restore check rely on.
        barNames.add(0, getResources().getString(R.string.select_bar));
        for (EventBar eventBar : eventBarArrayList) {
            barNames.add(eventBar.getName());
        }
        for (Product product : productDataArrayList){
            productEanList.add(product.getBarcode());
        }
        for (Product product : subBoxCodeList){
            selectSubBoxList.add(product.getSubboxBarcode());
        }
        for (Product product : singleUnitCodeList){
            selectSingleUnitList.add(product.getUnitBarcode());
        }
        // Sub-box and single-unit codes are appended after the EAN codes, so all three kinds of
        // code are offered as suggestions in a single list.
        productEanList.addAll(selectSubBoxList);
        productEanList.addAll(selectSingleUnitList);
        spinnerAdapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_code, barNames) {
            @Override
            public boolean isEnabled(int position) {
                // Disabling position 0 keeps the placeholder out of the drop-down choices, though
                // it is still shown as the initial selection.
                if (position == 0) {
                    return false;
                }
                return true;
            }
        };
        spinnerAdapter.setDropDownViewResource(R.layout.spinner_dropdown);
        spBar.setAdapter(spinnerAdapter);
        HashMap<String, String> eventDetail = sessionManager.getSelectedEventDetails();
        SharedPreferences pref = getActivity().getSharedPreferences("Position", Context.MODE_PRIVATE); // 0 - for private mode
        // -1 means no bar was saved. The saved value is a spinner index; it is restored only while
        // the bar at that index is the saved bar of this sub event.
        int position =
                pref.getInt(
                        "spinner_item",
                        -1); //-1 is the default value
        String savedBarId = pref.getString("bar_id", null);
        String savedBarName = pref.getString("barName", null);
        Log.e("tag", "barname13" + this.barName + savedBarId);
        // Example: saved position 2 with bar_id "7" is restored only if
        // eventBarArrayList.get(1).getId() is 7. If the sub event has fewer bars or a different
        // bar there, the spinner stays on the placeholder.
        if (position > 0 && position <= eventBarArrayList.size() && String.valueOf(eventBarArrayList.get(position - 1).getId()).equals(savedBarId)) {
            spBar.setSelection(position,true);
            spBar.setEnabled(true);
            // Rewrites the whole session record, copying every event field unchanged and replacing
            // only the bar id and name with the saved ones.
            sessionManager.selectedEventDetails(eventDetail.get("event_id"), eventDetail.get("event_name"), eventDetail.get("event_date"),
                    eventDetail.get("address"), eventDetail.get("event_contact"), eventDetail.get("team_work_contact"),
                    eventDetail.get("sub_event_id"), eventDetail.get("sub_event_name"), eventDetail.get("sub_event_date"), savedBarId, savedBarName);
        }

            spBar.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                    // Position 0 is skipped, so landing on the placeholder never clears the saved
                    // bar in preferences or the session.
                    if (position != 0) {
                        barName = parent.getItemAtPosition(position).toString();
                        SessionManager sessionManager = new SessionManager(getActivity());
                        HashMap<String, String> eventDetail = sessionManager.getSelectedEventDetails();
                        getEventBarArrayList = new ArrayList<>();
                        // Looks up bars of the sub event by the chosen name. bar_id ends as the id
                        // of the last match; with no match it keeps its earlier value, which is
                        // null before any selection.
                        getEventBarArrayList = dbhelper.getSubBars(Integer.parseInt(eventDetail.get("sub_event_id")), barName);
                        for (EventBar eventBar : getEventBarArrayList) {
                            bar_id = String.valueOf(eventBar.getId());
                        }
                        // Stores the chosen bar in the session together with unchanged copies of
                        // the other event fields, so code elsewhere sees the current bar.
                        sessionManager.selectedEventDetails(eventDetail.get("event_id"), eventDetail.get("event_name"), eventDetail.get("event_date"),
                                eventDetail.get("address"), eventDetail.get("event_contact"), eventDetail.get("team_work_contact"),
                                eventDetail.get("sub_event_id"), eventDetail.get("sub_event_name"), eventDetail.get("sub_event_date"), bar_id, barName);
                        // The index and bar saved here are what the restore check in
                        // getInitialized compares on the next view creation.
                        int spinnerPosition = spBar.getSelectedItemPosition();
                        Log.e("tag", "barname" + barName);
                        SharedPreferences pref = getActivity().getSharedPreferences("Position", Context.MODE_PRIVATE); // 0 - for private mode
                        SharedPreferences.Editor editor = pref.edit();
                        editor.putInt("spinner_item", spinnerPosition);
                        editor.putString("bar_id", bar_id);
                        editor.putString("barName", barName);
                        // commit writes synchronously, so the saved bar is already on disk if the
                        // fragment is rebuilt right away.
                        editor.commit();
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_list_item_1, android.R.id.text1, productEanList );
        actSearchCode.setAdapter(adapter);
        // A threshold of 1 starts showing suggestions after the first typed character.
        actSearchCode.setThreshold(1);

        actSearchCode.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                // The clear icon is shown only while the field holds text; imgClose empties it
                // through onClick.
                if (s.length() != 0) {
                    imgClose.setVisibility(View.VISIBLE);
                } else {
                    imgClose.setVisibility(View.GONE);
                }
            }

            public void afterTextChanged(Editable s) {

            }
        });

        actSearchCode.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // barNames always holds the placeholder entry, so getSelectedItem is not null
                // here; the text is compared with the literal "SELECT BAR".
                if(spBar.getSelectedItem().toString().trim().equals("SELECT BAR")) {
                    Toast.makeText(getActivity(), "Please select a bar.", Toast.LENGTH_SHORT).show();
                }
                else {
                    // Accepts either a hardware Enter key event or the IME Done action; for IME
                    // actions keyEvent is null, so it is checked first.
                    if ((keyEvent != null && (keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || (actionId == EditorInfo.IME_ACTION_DONE)) {
                        // Enter pressed
                        Log.i("TAG", "Enter pressed");
                        String code = actSearchCode.getText().toString();
                        Log.e("TAG", "afterTextChanged: ");
                        // An empty field triggers no database lookup and shows no message.
                        if (actSearchCode.getText().toString().length() != 0) {
                            // The code is tried as a product EAN, a sub-box code and a single-unit
                            // code; a match in any one of the three is enough to open the detail
                            // screen.
                            selectProductList = dbhelper.getProductByEANCode(actSearchCode.getText().toString());
                            Log.e("TAG", "onEditorAction:ean " + selectProductList.size());
                            subBoxArrayList = dbhelper.getSubBoxByCode(actSearchCode.getText().toString());
                            singleUnitArrayList = dbhelper.getSingleUnitByCode(actSearchCode.getText().toString());
                            // Only when all three lookups are empty does the user get a one-second
                            // vibration, a beep and a toast.
                            if (selectProductList.size() == 0 && subBoxArrayList.size() == 0 && singleUnitArrayList.size() == 0) {
                                ((Vibrator) getActivity().getSystemService(getActivity().VIBRATOR_SERVICE)).vibrate(1000);
                                MediaPlayer mMediaPlayer = MediaPlayer.create(getActivity(), R.raw.beep);
                                mMediaPlayer.start();
                                // Releasing the player when playback completes frees the
                                // MediaPlayer created for each failed lookup.
                                mMediaPlayer.setOnCompletionListener(MediaPlayer::release);
                                Toast.makeText(getActivity(), R.string.product_code_does_not_exist, Toast.LENGTH_SHORT).show();

                            } else {
                                // The detail fragment gets the typed code as "product_ean" and
                                // "ean" as "source_type"; the back stack entry lets Back return to
                                // this search screen.
                                Fragment fragmentA = new MoveOutProductDetailFragment();
                                FragmentTransaction transactionA = getFragmentManager().beginTransaction();
                                Bundle bundleA = new Bundle();
                                bundleA.putString("product_ean", code);
                                bundleA.putString("source_type", "ean");
                                fragmentA.setArguments(bundleA);
                                transactionA.replace(R.id.frame, fragmentA);
                                transactionA.addToBackStack(null);
                                transactionA.commit();
                            }
                        }
                    }
                }
                // Returning false leaves the action unconsumed, so the default editor handling
                // still runs after the lookup.
                return false;
            }
        });

            // A picked suggestion goes straight to the detail screen without a database lookup,
            // since every suggestion came from the database lists, and no "source_type" is passed.
            actSearchCode.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Hides the soft keyboard before the bar check, so it closes even when the
                    // user is then told to pick a bar.
                    InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.hideSoftInputFromWindow(actSearchCode.getApplicationWindowToken(), 0);
                    if (spBar.getSelectedItem().toString().trim().equals("SELECT BAR")) {
                        Toast.makeText(getActivity(), getResources().getString(R.string.select_a_bar), Toast.LENGTH_SHORT).show();
                    }
                    else {
                        Fragment fragmentA = new MoveOutProductDetailFragment();
                        FragmentTransaction transactionA = getFragmentManager().beginTransaction();
                        Bundle bundleA = new Bundle();
                        bundleA.putString("product_ean", (String) parent.getItemAtPosition(position));
                        fragmentA.setArguments(bundleA);
                        transactionA.replace(R.id.frame, fragmentA);
                        transactionA.addToBackStack(null);
                        transactionA.commit();
                    }
                }
            });
    }

    @Override
    public void onClick(View v) {
        // ibScan opens ScanActivity tagged with switchFrom "searchProduct" once a bar is chosen;
        // imgClose empties the search field.
        switch (v.getId()) {
            case R.id.ibScan:
                if (spBar.getSelectedItem().toString().trim().equals("SELECT BAR")) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.select_a_bar), Toast.LENGTH_SHORT).show();
                }
                else {
                    Intent i = new Intent(getActivity(), ScanActivity.class);
                    i.putExtra("switchFrom","searchProduct");
                    startActivity(i);
                }
                break;
            case R.id.imgClose:
                // Setting empty text fires onTextChanged with length 0, which hides imgClose
                // again.
                actSearchCode.setText("");
                break;
        }
    }
    /**
     * Active only between onResume and onPause, so scans arriving while the fragment is paused are
     * not handled here.
     */
    private BroadcastReceiver mScanReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
          if(spBar.getSelectedItem().toString().trim().equals("SELECT BAR")) {
              Toast.makeText(getActivity(),"Please select a bar.",Toast.LENGTH_SHORT).show();
          }
          else {
              // The byte array is read from the extra key "barocode", spelled as written, together
              // with "length".
              byte[] barcode = intent.getByteArrayExtra("barocode");
              int barcodeLength = intent.getIntExtra("length", 0);
              // The broadcast is ignored unless 0 <= length <= array size. Otherwise new
              // String(barcode, 0, barcodeLength) would throw.
              if (barcode == null || barcodeLength < 0 || barcodeLength > barcode.length) {
                  return;
              }
              // The barcode type is only logged and does not affect the lookup.
              byte barcodeType = intent.getByteExtra("barcodeType", (byte) 0);
              android.util.Log.i("debug", "----codetype--" + barcodeType);
              // Decodes only the first barcodeLength bytes with the platform default charset; a
              // length of 0 gives an empty string and skips the lookup below.
              barcodeStr = new String(barcode, 0, barcodeLength);
              Log.e("TAG", " barcodeStr" + barcodeStr);
              try {
                  // Scanning is stopped after each received code, so the trigger must be pressed
                  // again for the next read.
                  sm.stopScan();
              } catch (Throwable e) {
                  Log.i("SCANNER_ACTIVITY", "Scanner not instantiated - not a scanner?");
              }
              codeValue = 1;
              if (!barcodeStr.equals("")) {
                  selectProductList = dbhelper.getProductByEANCode(barcodeStr);
                      subBoxArrayList = dbhelper.getSubBoxByCode(barcodeStr);
                      // Single-unit matches go into selectUnitList here, while the typed-code path
                      // uses singleUnitArrayList; the two paths do not share this result.
                      selectUnitList = dbhelper.getSingleUnitByCode(barcodeStr);
                      if (selectProductList.size() == 0 && subBoxArrayList.size() == 0 && selectUnitList.size() == 0) {
                          ((Vibrator) getActivity().getSystemService(getActivity().VIBRATOR_SERVICE)).vibrate(1000);
                          MediaPlayer mMediaPlayer = MediaPlayer.create(getActivity(), R.raw.beep);
                          mMediaPlayer.start();
                          mMediaPlayer.setOnCompletionListener(MediaPlayer::release);
                          Toast.makeText(getActivity(), R.string.product_code_does_not_exist, Toast.LENGTH_SHORT).show();

                      } else {
                          // Same navigation as the typed-code path: the scanned text is passed as
                          // "product_ean" with "ean" as "source_type".
                          Fragment fragmentA = new MoveOutProductDetailFragment();
                          FragmentTransaction transactionA = getFragmentManager().beginTransaction();
                          Bundle bundleA = new Bundle();
                          bundleA.putString("product_ean", barcodeStr);
                          bundleA.putString("source_type", "ean");
                          fragmentA.setArguments(bundleA);
                          transactionA.replace(R.id.frame, fragmentA);
                          transactionA.addToBackStack(null);
                          transactionA.commit();
                      }
                  }
              }
          }
        };


        // Hardware scanner trigger keys open the scanner; other keys except MENU close it
        public void onKeyDown(int keyCode, KeyEvent event) {
            // The switch uses event.getKeyCode(); the keyCode parameter is only printed.
            int nKeyCode = event.getKeyCode();
            System.out.println("charCode = " + keyCode + "  " + event);
            switch (nKeyCode) {
                // Key codes 301, 302 and 303 share the open-scanner branch after the bar check.
                case 301:
                case 302:
                case 303:
                    if (spBar.getSelectedItem().toString().trim().equals("SELECT BAR")) {
                        Toast.makeText(getActivity(), getResources().getString(R.string.select_a_bar), Toast.LENGTH_SHORT).show();
                    }
                    else {
                        InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputManager.hideSoftInputFromWindow(actSearchCode.getApplicationWindowToken(), 0);
                        System.out.println("openScannerL = " + sm.getOutScanMode());
                        try {
                            sm.openScan();
                        } catch (Throwable e) {
                            Log.i("SCANNER_ACTIVITY", "Scanner not instantiated - not a scanner?");

                        }
                    }
                    break;
                // MENU leaves the scanner state unchanged; any other key goes to the default
                // branch and closes the scanner.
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
     * Uses the activity's support fragment manager, while the other navigation in this class uses
     * getFragmentManager; both replace R.id.frame and add a back stack entry.
     */
    public void changeFragments(Fragment itemFragment) {
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.replace(R.id.frame, itemFragment);
        ft.addToBackStack(null);
        ft.commit();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregistering pairs with the registration in onResume; an exception from either step is
        // caught and only logged.
        try {
            if (sm != null)
                sm.stopScan();
            getActivity().unregisterReceiver(mScanReceiver);
        } catch (Throwable e) {
            Log.i("SCANNER_ACTIVITY", "Scanner not instantiated - not a scanner?");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registering on every resume pairs with the unregister in onPause, so the receiver is
        // registered once at a time.
        IntentFilter filter = new IntentFilter();
        filter.addAction(SCAN_ACTION);
        getActivity().registerReceiver(mScanReceiver, filter);
        // A non-empty KEY_SCANNED_CODE opens the detail screen straight away, with no bar check
        // and no "source_type" argument.
        if (!Constants.KEY_SCANNED_CODE.equals("")) {
            Fragment fragmentA = new MoveOutProductDetailFragment();
            FragmentTransaction transactionA = getFragmentManager().beginTransaction();
            Bundle bundleA = new Bundle();
            bundleA.putString("product_ean", Constants.KEY_SCANNED_CODE);
            fragmentA.setArguments(bundleA);
            transactionA.replace(R.id.frame, fragmentA);
            transactionA.addToBackStack(null);
            transactionA.commit();
            // Resetting the shared code after navigating means it is consumed once, so a later
            // resume does not open the same product again.
            Constants.KEY_SCANNED_CODE = "";
        }
    }
}
