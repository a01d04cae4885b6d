/*
 * Looks up a typed, picked or scanned code in three barcode tables (product EAN, sub-box, single
 * unit) and, if the code is known and not already in the return cart, opens ReturnProductFragment
 * for it. Codes arrive by four routes: the keyboard's enter or done action, a pick from the
 * autocomplete list, a code left in Constants.KEY_SCANNED_CODE when the fragment resumes, and a
 * "scan.rcv.message" broadcast from the device scanner. All four routes run the same check and
 * write to the same select* fields, modelReturnArrayList and selected_table. An unknown code
 * vibrates, beeps and shows a toast, while a code already in the return cart only shows a toast.
 */
package com.ralnonix.Fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.device.ScanDevice;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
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
import android.widget.TextView;
import android.widget.Toast;

import com.ralnonix.Activity.ScanActivity;
import com.ralnonix.Database.DatabaseHelper;
import com.ralnonix.Model.ModelReturn;
import com.ralnonix.Model.Product;
import com.ralnonix.R;
import com.ralnonix.Utils.Constants;

import java.util.ArrayList;

/**
 * Handles clicks for the scan button and the clear icon, both wired in getInitialized.
 */
public class SearchReturnProductFragment extends Fragment implements View.OnClickListener {

    ImageButton ibScan;
    AutoCompleteTextView actSearchCode;
    ImageView imgClose;
    /**
     * Stays null when the ScanDevice constructor throws, so every later call on it is wrapped in a
     * catch of Throwable that also absorbs the NullPointerException.
     */
    ScanDevice sm;

    DatabaseHelper databaseHelper;
    /**
     * Full barcode tables loaded once in getInitialized and used only to fill the autocomplete
     * suggestions.
     */
    ArrayList<Product> productArrayList;
    ArrayList<Product> subBoxArrayList;
    ArrayList<Product> unitArrayList;

    /**
     * Lookup results for the code currently being checked, overwritten by each route, so they
     * reflect only the latest code.
     */
    ArrayList<Product> selectProductList;
    ArrayList<Product> selectSubBoxList;
    ArrayList<Product> selectUnitList;
    ArrayList<String> subBoxList;
    ArrayList<String> unitList;
    /**
     * Suggestion list for the autocomplete: EAN codes first, then sub-box codes, then unit codes;
     * a code present in more than one table appears more than once.
     */
    ArrayList<String> productCodeList;
    /**
     * Return-cart rows matching the current code; a non-empty result blocks opening the return
     * screen.
     */
    ArrayList<ModelReturn> modelReturnArrayList = new ArrayList<>();

    /**
     * Set to "product", "subbox" or "unit" from the first non-empty lookup, in that order, and
     * passed on as "from_table".
     */
    String selected_table;

    private static final String SCAN_ACTION = "scan.rcv.message";
    /**
     * Last code decoded from a scanner broadcast.
     */
    private String barcodeStr = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_search_product, container, false);
        getInitialized(v);
        return v;
    }

    /**
     * Builds the scanner handle, binds the views and loads every barcode into the autocomplete,
     * then installs the text, editor-action and item-click listeners. It must run before onResume,
     * which uses databaseHelper.
     */
    private void getInitialized(View v) {
        // A device without this scanner API throws here; the error is logged and the screen still
        // works for typed codes.
        try {
            sm = new ScanDevice();
        } catch (Throwable e) {
            Log.i("SCANNER_ACTIVITY", "Scanner not instantiated - not a scanner?");
        }
        ibScan = v.findViewById(R.id.ibScan);
        actSearchCode = v.findViewById(R.id.actSearchCode);
        imgClose = v.findViewById(R.id.imgClose);
        ibScan.setOnClickListener(this);
        imgClose.setOnClickListener(this);
        databaseHelper = new DatabaseHelper(getActivity());
        productArrayList = new ArrayList<>();
        subBoxArrayList = new ArrayList<>();
        unitArrayList = new ArrayList<>();
        selectProductList = new ArrayList<>();
        selectSubBoxList = new ArrayList<>();
        selectUnitList = new ArrayList<>();
        subBoxList = new ArrayList<>();
        unitList = new ArrayList<>();
        productCodeList = new ArrayList<>();
        modelReturnArrayList = new ArrayList<>();

        // These three calls replace the empty lists created just above, so the suggestions come
        // only from the database.
        productArrayList = databaseHelper.getProductsEANCode();
        subBoxArrayList = databaseHelper.getSubBoxBarCode();
        unitArrayList = databaseHelper.getSingleUnitBarCode();
        for (Product product : productArrayList) {
            productCodeList.add(product.getBarcode());
        }
        for (Product product : subBoxArrayList) {
            subBoxList.add(product.getSubboxBarcode());
        }
        for (Product product : unitArrayList) {
            unitList.add(product.getUnitBarcode());
        }
        // The sub-box and unit codes are appended after the product codes so one dropdown covers
        // all three tables.
        productCodeList.addAll(subBoxList);
        productCodeList.addAll(unitList);
        ArrayAdapter<String> productAdapter = new ArrayAdapter<String>
                (getActivity(), android.R.layout.simple_list_item_1, android.R.id.text1, productCodeList);
        actSearchCode.setAdapter(productAdapter);
        // Suggestions appear after the first typed character.
        actSearchCode.setThreshold(1);
        actSearchCode.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // The clear icon is shown only while the field has text, so tapping it always has
                // something to clear.
                if (s.length() != 0)
                    imgClose.setVisibility(View.VISIBLE);
                else
                    imgClose.setVisibility(View.GONE);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {


            }
        });
        actSearchCode.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Fires on a hardware enter key (event is null for plain IME actions, hence the
                // null check) or on the IME done action.
                if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || (actionId == EditorInfo.IME_ACTION_DONE)) {
                    Log.i("TAG", "Enter pressed");
                    actSearchCode.getText().toString();
                    Log.e("TAG", "afterTextChanged: ");
                    // An empty field does nothing: no lookup, no toast.
                    if (actSearchCode.getText().toString().length() != 0) {
                        selectProductList = databaseHelper.getProductByEANCode(actSearchCode.getText().toString());
                        selectSubBoxList = databaseHelper.getSubBoxByCode(actSearchCode.getText().toString());
                        selectUnitList = databaseHelper.getSingleUnitByCode(actSearchCode.getText().toString());
                        modelReturnArrayList = databaseHelper.getReturnCart(actSearchCode.getText().toString());
                        // A code is unknown only when all three tables return nothing; a hit in
                        // any one table counts as found.
                        if (selectProductList.size() == 0 && selectSubBoxList.size() == 0 && selectUnitList.size() == 0) {
                            Vibrator vb = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
                            vb.vibrate(1000);
                            MediaPlayer mp = MediaPlayer.create(getActivity(), R.raw.beep);
                            mp.start();
                            // Releases the player once the beep ends, so each failed lookup frees
                            // its own MediaPlayer.
                            mp.setOnCompletionListener(MediaPlayer::release);
                            Toast.makeText(getActivity(), R.string.product_code_does_not_exist, Toast.LENGTH_SHORT).show();
                        } else {
                            // Example: a code found in the sub-box table with no cart row gives
                            // selected_table "subbox" and opens the return screen; the same code
                            // with one cart row only shows the "exists" toast.
                            if (modelReturnArrayList.size() == 0) {
                                // Product wins over sub-box, and sub-box over unit, when a code
                                // matches more than one table.
                                if (selectProductList.size() != 0) {
                                    selected_table = "product";
                                } else if (selectSubBoxList.size() != 0) {
                                    selected_table = "subbox";
                                } else if (selectUnitList.size() != 0) {
                                    selected_table = "unit";
                                }
                                // ReturnProductFragment receives the raw code as "product_art" and
                                // the table name as "from_table".
                                ReturnProductFragment fragment = new ReturnProductFragment();
                                FragmentTransaction ft = getFragmentManager().beginTransaction();
                                Bundle bundle = new Bundle();
                                bundle.putString("product_art", actSearchCode.getText().toString());
                                bundle.putString("from_table", selected_table);
                                fragment.setArguments(bundle);
                                ft.replace(R.id.frame, fragment);
                                // Adding to the back stack lets back return to this search screen.
                                ft.addToBackStack(null);
                                ft.commit();
                            } else {
                                Toast.makeText(getActivity(), R.string.product_code__exist, Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }
                // Returning false leaves the event unconsumed, so default editor handling still
                // runs.
                return false;
            }
        });
        actSearchCode.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {

                // When the user picks a suggestion, the field already holds the chosen code, so
                // the keyboard is hidden and the same lookup as on enter runs on the field text.
                InputMethodManager mgr = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                mgr.hideSoftInputFromWindow(actSearchCode.getApplicationWindowToken(), 0);
                if (actSearchCode.getText().toString().length() != 0) {
                    selectProductList = databaseHelper.getProductByEANCode(actSearchCode.getText().toString());
                    selectSubBoxList = databaseHelper.getSubBoxByCode(actSearchCode.getText().toString());
                    selectUnitList = databaseHelper.getSingleUnitByCode(actSearchCode.getText().toString());
                    modelReturnArrayList = databaseHelper.getReturnCart(actSearchCode.getText().toString());
                    if (selectProductList.size() == 0 && selectSubBoxList.size() == 0 && selectUnitList.size() == 0) {
                        Vibrator vb = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
                        vb.vibrate(1000);
                        MediaPlayer mp = MediaPlayer.create(getActivity(), R.raw.beep);
                        mp.start();
                        mp.setOnCompletionListener(MediaPlayer::release);
                        Toast.makeText(getActivity(), R.string.product_code_does_not_exist, Toast.LENGTH_SHORT).show();
                    } else {
                        // Same branching as the editor-action path: cart check first, then table
                        // precedence product, sub-box, unit.
                        if (modelReturnArrayList.size() == 0) {
                            if (selectProductList.size() != 0) {
                                selected_table = "product";
                            } else if (selectSubBoxList.size() != 0) {
                                selected_table = "subbox";
                            } else if (selectUnitList.size() != 0) {
                                selected_table = "unit";
                            }
                            ReturnProductFragment fragment = new ReturnProductFragment();
                            FragmentTransaction ft = getFragmentManager().beginTransaction();
                            Bundle bundle = new Bundle();
                            bundle.putString("product_art", actSearchCode.getText().toString());
                            bundle.putString("from_table", selected_table);
                            fragment.setArguments(bundle);
                            ft.replace(R.id.frame, fragment);
                            ft.addToBackStack(null);
                            ft.commit();
                        } else {
                            Toast.makeText(getActivity(), R.string.product_code__exist, Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The scan button opens ScanActivity tagged with "searchProduct"; the clear icon empties
        // the field, which in turn hides the icon through the text watcher.
        switch (v.getId()) {
            case R.id.ibScan:
                Intent addIntent = new Intent(getActivity(), ScanActivity.class);
                addIntent.putExtra("switchFrom", "searchProduct");
                startActivity(addIntent);
                break;
            case R.id.imgClose:
                actSearchCode.setText("");
                break;
        }
    }

    @Override
    public void onResume() {
        // The scanner receiver is registered here and unregistered in onPause, so broadcasts are
        // handled only while this fragment is resumed, and each register has a matching
        // unregister.
        super.onResume();
        IntentFilter filter = new IntentFilter();
        filter.addAction(SCAN_ACTION);
        getActivity().registerReceiver(mScanReceiver, filter);
        Log.e("TAG", "onResume:BadProduct " + Constants.KEY_SCANNED_CODE);
        // Constants.KEY_SCANNED_CODE is a shared static field; a non-empty value is handled as a
        // fresh code, the same way as typed input.
        if (!Constants.KEY_SCANNED_CODE.equals("")) {
            selectProductList = databaseHelper.getProductByEANCode(Constants.KEY_SCANNED_CODE);
            selectSubBoxList = databaseHelper.getSubBoxByCode(Constants.KEY_SCANNED_CODE);
            selectUnitList = databaseHelper.getSingleUnitByCode(Constants.KEY_SCANNED_CODE);
            modelReturnArrayList = databaseHelper.getReturnCart(Constants.KEY_SCANNED_CODE);
            Log.e("TAG", "onResume:returnBad " + selectProductList.size() + selectSubBoxList.size() + selectUnitList.size() + modelReturnArrayList.size());
            if (selectProductList.size() == 0 && selectSubBoxList.size() == 0 && selectUnitList.size() == 0) {
                Vibrator vb = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
                vb.vibrate(1000);
                MediaPlayer mp = MediaPlayer.create(getActivity(), R.raw.beep);
                mp.start();
                mp.setOnCompletionListener(MediaPlayer::release);
                Toast.makeText(getActivity(), R.string.product_code_does_not_exist, Toast.LENGTH_SHORT).show();
            } else {
                if (modelReturnArrayList.size() == 0) {
                    if (selectProductList.size() != 0) {
                        selected_table = "product";
                    } else if (selectSubBoxList.size() != 0) {
                        selected_table = "subbox";
                    } else if (selectUnitList.size() != 0) {
                        selected_table = "unit";
                    }
                    ReturnProductFragment fragment = new ReturnProductFragment();
                    FragmentTransaction ft = getFragmentManager().beginTransaction();
                    Bundle bundle = new Bundle();
                    // Passes the shared code rather than the field text, since this route never
                    // fills the text field.
                    bundle.putString("product_art", Constants.KEY_SCANNED_CODE);
                    bundle.putString("from_table", selected_table);
                    fragment.setArguments(bundle);
                    ft.replace(R.id.frame, fragment);
                    ft.addToBackStack(null);
                    ft.commit();
                } else {
                    Toast.makeText(getActivity(), R.string.product_code__exist, Toast.LENGTH_SHORT).show();
                }
            }
            // Clearing the shared code after handling stops the next resume from checking the same
            // code again.
            Constants.KEY_SCANNED_CODE = "";
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Must pair with the registration in onResume; unregistering a receiver that is not
        // registered throws IllegalArgumentException.
        getActivity().unregisterReceiver(mScanReceiver);
    }

    /**
     * Decodes the scanner's byte payload into barcodeStr, stops the scan, and runs the same lookup
     * as the other routes using the receiving context for vibration, sound and toasts.
     */
    private BroadcastReceiver mScanReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The raw bytes come from the "barocode" extra and the valid byte count from "length";
            // the type byte is only logged.
            byte[] barcode = intent.getByteArrayExtra("barocode");
            int barcodeLength = intent.getIntExtra("length", 0);
            byte barcodeType = intent.getByteExtra("barcodeType", (byte) 0);
            android.util.Log.i("debug", "----codetype--" + barcodeType);
            // Drops the broadcast when the byte array is missing or the stated length does not fit
            // it, which keeps the String constructor below in range.
            if (barcode == null || barcodeLength < 0 || barcodeLength > barcode.length) {
                return;
            }
            // Only the first barcodeLength bytes are used; for example a length of 13 with a
            // 32-byte buffer yields a 13-character code, decoded with the platform default
            // charset.
            barcodeStr = new String(barcode, 0, barcodeLength);
            Log.e("TAG", " barcodeStr" + barcodeStr);
            // Stops the scan after each decoded code so one trigger press yields one lookup.
            try {
                sm.stopScan();
            } catch (Throwable e) {
                Log.i("SCANNER_ACTIVITY", "Scanner not instantiated - not a scanner?");
            }

            // A zero-length payload gives an empty string and is ignored.
            if (!barcodeStr.equals("")) {
                selectProductList = databaseHelper.getProductByEANCode(barcodeStr);
                selectSubBoxList = databaseHelper.getSubBoxByCode(barcodeStr);
                selectUnitList = databaseHelper.getSingleUnitByCode(barcodeStr);
                modelReturnArrayList = databaseHelper.getReturnCart(barcodeStr);
                if (selectProductList.size() == 0 && selectSubBoxList.size() == 0 && selectUnitList.size() == 0) {
                    Vibrator vb = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                    vb.vibrate(1000);
                    MediaPlayer mp = MediaPlayer.create(context, R.raw.beep);
                    mp.start();
                    mp.setOnCompletionListener(MediaPlayer::release);
                    Toast.makeText(context, R.string.product_code_does_not_exist, Toast.LENGTH_SHORT).show();
                } else {
                    if (modelReturnArrayList.size() == 0) {
                        if (selectProductList.size() != 0) {
                            selected_table = "product";
                        } else if (selectSubBoxList.size() != 0) {
                            selected_table = "subbox";
                        } else if (selectUnitList.size() != 0) {
                            selected_table = "unit";
                        }
                        ReturnProductFragment fragment = new ReturnProductFragment();
                        // This uses getFragmentManager while the fragment is resumed, which holds
                        // because the receiver is unregistered in onPause.
                        FragmentTransaction ft = getFragmentManager().beginTransaction();
                        Bundle bundle = new Bundle();
                        bundle.putString("product_art", barcodeStr);
                        bundle.putString("from_table", selected_table);
                        fragment.setArguments(bundle);
                        ft.replace(R.id.frame, fragment);
                        ft.addToBackStack(null);
                        ft.commit();
                    } else {
                        Toast.makeText(context, R.string.product_code__exist, Toast.LENGTH_SHORT).show();
                    }
                }
            }


        }

    };

    /**
     * Fragment has no key callback of its own, so this only runs when called directly; it opens
     * the scanner on the three trigger keys, ignores the menu key, and closes the scanner on any
     * other key.
     */
    public void onKeyDown(final int charCode, KeyEvent event) {
        // The switch uses the event's key code; the charCode parameter is only printed.
        int keyCode = event.getKeyCode();
        System.out.println("charCode = " + charCode + "  " + event);

        switch (keyCode) {
            // device scan trigger keys
            case 302:
            case 301:
            case 303:
                // Hides the soft keyboard before scanning so it does not cover the screen while
                // the scanner is active.
                InputMethodManager mgr = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                mgr.hideSoftInputFromWindow(actSearchCode.getApplicationWindowToken(), 0);
                // Prints -1 instead of a scan mode when no scanner handle exists.
                System.out.println("openScannerL = " + (sm != null ? sm.getOutScanMode() : -1));

                try {
                    sm.openScan();
                } catch (Throwable e) {
                    Log.i("SCANNER_ACTIVITY", "Scanner not instantiated - not a scanner?");
                }
                break;
            // The menu key leaves the scanner state unchanged.
            case KeyEvent.KEYCODE_MENU:
                break;
            // Any other key closes the scanner, so typing on the keyboard also ends an open scan.
            default:
                try {
                    sm.closeScan();
                } catch (Throwable e) {
                    Log.i("SCANNER_ACTIVITY", "Scanner not instantiated - not a scanner?");
                }
                break;
        }
    }
}
