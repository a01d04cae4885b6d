/*
 * Lets a user look up a stock code and, when the code is known but has no end-stock cart entry
 * yet, opens EndStockFragment for it. A code can arrive four ways: typed and confirmed with Enter
 * or Done, picked from the autocomplete list, sent in a scan broadcast, or left in
 * Constants.KEY_SCANNED_CODE and read on resume. Each path runs the same lookup against
 * DatabaseHelper. It checks the product, sub-box and single-unit tables and the end cart. Then it
 * warns that the code is unknown, says it already exists, or replaces the frame with
 * EndStockFragment. The scan receiver is registered in onResume and unregistered in onPause.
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
import android.widget.TextView;
import android.widget.Toast;

import com.ralnonix.Activity.ScanActivity;
import com.ralnonix.Database.DatabaseHelper;
import com.ralnonix.Model.ModelEndStock;
import com.ralnonix.Model.Product;
import com.ralnonix.R;
import com.ralnonix.Utils.Constants;

import java.util.ArrayList;

public class SearchProductFragment extends Fragment implements View.OnClickListener {
    /**
     * Stays null when the ScanDevice constructor throws, so every later call on it sits in a
     * try/catch or is guarded by a null check.
     */
    ScanDevice sm;
    ImageButton ibScan;
    AutoCompleteTextView actSearchCode;
    DatabaseHelper dbHelper;
    /**
     * Results of the latest lookup in each table; every lookup path overwrites these fields rather
     * than keeping its own copies.
     */
    ArrayList<Product> selectProductList;
    ArrayList<Product> subBoxArrayList;
    ArrayList<Product> singleUnitArrayList;
    ArrayList<Product> productDataArrayList;
    ArrayList<Product> subBoxCodeList;
    ArrayList<Product> singleUnitCodeList;
    ArrayList<String> selectSubBoxList;
    ArrayList<String> selectSingleUnitList;
    ArrayList<String> productEanList;
    /**
     * Assigned here and again in getInitialized; the lookups test it for emptiness to tell whether
     * the code already has an end-cart entry.
     */
    ArrayList<ModelEndStock> modelEndStockArrayList = new ArrayList<>();
    /**
     * Set to "product", "subbox" or "unit" by the lookups and passed to EndStockFragment as
     * "from_table".
     */
    String selected_table;
    String searchValue;
    ImageView imgClose;
    private static final String SCAN_ACTION = "scan.rcv.message";
    /**
     * Last barcode decoded by mScanReceiver; empty when the broadcast carried no usable bytes,
     * which makes the receiver skip the lookup.
     */
    private String barcodeStr = "";

    Bundle bundle;
    FragmentManager fragmentManager;
    FragmentTransaction fragmentTransaction;
    Fragment fragment;
    String code_entered;

    public SearchProductFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_search_product, container, false);
        // Must run before the view is returned, since it wires the listeners and loads the
        // suggestion list from the database.
        getInitialized(v);
        Log.e("tag", "searchValue" + searchValue);

        return v;
    }

    private void getInitialized(View view) {
        // Catching Throwable rather than Exception also absorbs errors thrown while loading the
        // scanner class on devices without it.
        try {
            sm = new ScanDevice();
        } catch (Throwable e) {
            Log.i("SCANNER_ACTIVITY", "Scanner not instantiated - not a scanner?");
        }
        ibScan = (ImageButton) view.findViewById(R.id.ibScan);
        actSearchCode = (AutoCompleteTextView) view.findViewById(R.id.actSearchCode);
        imgClose = (ImageView) view.findViewById(R.id.imgClose);
        ibScan.setOnClickListener(this);
        imgClose.setOnClickListener(this);
        dbHelper = new DatabaseHelper(getActivity());
        modelEndStockArrayList = new ArrayList<>();
        selectSubBoxList = new ArrayList<>();
        selectSingleUnitList = new ArrayList<>();
        productDataArrayList = new ArrayList<>();
        selectProductList = new ArrayList<>();
        subBoxCodeList = new ArrayList<>();
        singleUnitCodeList = new ArrayList<>();
        subBoxArrayList = new ArrayList<>();
        singleUnitArrayList = new ArrayList<>();
        // Replaces the empty list created above with the database result, so only the loaded EAN
        // codes feed the suggestions.
        productDataArrayList = dbHelper.getProductsEANCode();
        subBoxCodeList = dbHelper.getSubBoxBarCode();
        singleUnitCodeList = dbHelper.getSingleUnitBarCode();
        productEanList = new ArrayList<>();
        for (Product product : productDataArrayList) {
            productEanList.add(product.getBarcode());
        }
        for (Product product : subBoxCodeList) {
            selectSubBoxList.add(product.getSubboxBarcode());
        }
        for (Product product : singleUnitCodeList) {
            selectSingleUnitList.add(product.getUnitBarcode());
        }
        // The suggestion list holds product EAN codes first, then sub-box barcodes, then
        // single-unit barcodes, with duplicates kept as they come.
        productEanList.addAll(selectSubBoxList);
        productEanList.addAll(selectSingleUnitList);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_list_item_1,
                android.R.id.text1, productEanList);
        actSearchCode.setAdapter(adapter);
        // A threshold of 1 shows suggestions after the first typed character.
        actSearchCode.setThreshold(1);
        actSearchCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Shows the clear icon only while there is text; clearing the field through
                // imgClose hides it again through this callback.
                if (charSequence.length() != 0)
                    imgClose.setVisibility(View.VISIBLE);
                else
                    imgClose.setVisibility(View.GONE);
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        actSearchCode.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Because && binds tighter than ||, this reads (event non-null and Enter) or Done,
                // so Done triggers the lookup even when event is null.
                if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER || actionId == EditorInfo.IME_ACTION_DONE) {
                    Log.i("TAG", "Enter pressed");
                    String t = actSearchCode.getText().toString();
                    Log.e("TAG", "afterTextChanged: ");
                    if (actSearchCode.getText().toString().length() != 0) {

                        selectProductList = dbHelper.getProductByEANCode(actSearchCode.getText().toString());
                        Log.e("TAG", "onEditorAction:ean " + selectProductList.size());
                        subBoxArrayList = dbHelper.getSubBoxByCode(actSearchCode.getText().toString());
                        singleUnitArrayList = dbHelper.getSingleUnitByCode(actSearchCode.getText().toString());
                        modelEndStockArrayList = dbHelper.getEndCart(actSearchCode.getText().toString());
                        // Unknown code: a one-second vibration, a beep and a toast. The player
                        // releases itself when playback completes.
                        if (selectProductList.size() == 0 && subBoxArrayList.size() == 0 && singleUnitArrayList.size() == 0) {
                            ((Vibrator) getActivity().getSystemService(getActivity().VIBRATOR_SERVICE)).vibrate(1000);
                            MediaPlayer mediaPlayer = MediaPlayer.create(getActivity(), R.raw.beep);
                            mediaPlayer.start();
                            mediaPlayer.setOnCompletionListener(MediaPlayer::release);
                            Toast.makeText(getActivity(), R.string.product_code_does_not_exist, Toast.LENGTH_SHORT).show();
                        } else if (modelEndStockArrayList.size() == 0) {
                            // Tables are tried in a fixed priority. A code found as a sub-box and
                            // a unit but not as a product gives "subbox".
                            if (selectProductList.size() != 0) {
                                selected_table = "product";
                            } else if (subBoxArrayList.size() != 0) {
                                selected_table = "subbox";
                            } else if (singleUnitArrayList.size() != 0) {
                                selected_table = "unit";
                            }
                            Fragment fragment = new EndStockFragment();
                            FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                            Bundle b = new Bundle();
                            b.putString("product_art", actSearchCode.getText().toString());
                            b.putString("from_table", selected_table);
                            fragment.setArguments(b);
                            fragmentTransaction.replace(R.id.frame, fragment);
                            // Adding to the back stack lets Back return to this search screen.
                            fragmentTransaction.addToBackStack(null);
                            fragmentTransaction.commit();
                        } else {
                            // The code is known and already has an end-cart entry, so nothing is
                            // opened.
                            Toast.makeText(getActivity(), R.string.product_code__exist, Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                // Returning false leaves the event unconsumed, so the view's default handling
                // still runs.
                return false;
            }
        });
        actSearchCode.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Hides the keyboard before the lookup, because picking a suggestion does not
                // close it by itself.
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(actSearchCode.getApplicationWindowToken(), 0);
                // Runs the same lookup as the editor action, on the text the suggestion just
                // filled into the field.
                if (actSearchCode.getText().toString().length() != 0) {
                    selectProductList = dbHelper.getProductByEANCode(actSearchCode.getText().toString());
                    Log.e("TAG", "onEditorAction:ean " + selectProductList.size());
                    subBoxArrayList = dbHelper.getSubBoxByCode(actSearchCode.getText().toString());
                    singleUnitArrayList = dbHelper.getSingleUnitByCode(actSearchCode.getText().toString());
                    modelEndStockArrayList = dbHelper.getEndCart(actSearchCode.getText().toString());
                    if (selectProductList.size() == 0 && subBoxArrayList.size() == 0 && singleUnitArrayList.size() == 0) {
                        ((Vibrator) getActivity().getSystemService(getActivity().VIBRATOR_SERVICE)).vibrate(1000);
                        MediaPlayer mediaPlayer = MediaPlayer.create(getActivity(), R.raw.beep);
                        mediaPlayer.start();
                        mediaPlayer.setOnCompletionListener(MediaPlayer::release);
                        Toast.makeText(getActivity(), R.string.product_code_does_not_exist, Toast.LENGTH_SHORT).show();
                    } else if (modelEndStockArrayList.size() == 0) {
                        if (selectProductList.size() != 0) {
                            selected_table = "product";
                        } else if (subBoxArrayList.size() != 0) {
                            selected_table = "subbox";
                        } else if (singleUnitArrayList.size() != 0) {
                            selected_table = "unit";
                        }
                        Fragment fragment = new EndStockFragment();
                        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                        Bundle b = new Bundle();
                        b.putString("product_art", actSearchCode.getText().toString());
                        b.putString("from_table", selected_table);
                        fragment.setArguments(b);
                        fragmentTransaction.replace(R.id.frame, fragment);
                        fragmentTransaction.addToBackStack(null);
                        fragmentTransaction.commit();
                    } else {
                        Toast.makeText(getActivity(), R.string.product_code__exist, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Starts ScanActivity and tags the request with "switchFrom" so that activity can tell
            // this screen sent it.
            case R.id.ibScan:
                Intent intent = new Intent(getActivity(), ScanActivity.class);
                intent.putExtra("switchFrom", "searchProduct");
                startActivity(intent);
                break;
            case R.id.imgClose:
                // Clearing the text also hides the close icon through the text watcher.
                actSearchCode.setText("");
                break;
        }
    }

    /**
     * Fragment has no key callback of its own, so this runs only when a caller passes key events
     * to it.
     */
    public void onKeyDown(int keyCode, KeyEvent event) {

        int iKey = event.getKeyCode();


        System.out.println("charCode = " + keyCode + "  " + event);

        // Any of the key codes 301, 302 or 303 hides the keyboard and opens the scanner.
        if (iKey == 301 || iKey == 302 || iKey == 303) {

            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(actSearchCode.getApplicationWindowToken(), 0);

            // The output mode is read only for the log line below; -1 when there is no scanner.
            int outScanMode = sm != null ? sm.getOutScanMode() : -1;

            System.out.println("openScannerL = " + outScanMode);

            // If sm is null the NullPointerException is caught here and only logged.
            try {
                sm.openScan();
            } catch (Throwable e) {
                Log.i("SCANNER_ACTIVITY", "Scanner not instantiated - not a scanner?");
            }
        } else if (iKey != KeyEvent.KEYCODE_MENU) {
            try {
                sm.closeScan();
            } catch (Throwable e) {
                Log.i("SCANNER_ACTIVITY", "Scanner not instantiated - not a scanner?");
            }
        }
    }

    /**
     * Goes through the activity's support fragment manager and adds to the back stack, like the
     * transactions in the lookups.
     */
    public void changeFragments(Fragment fragment) {
        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.frame, fragment);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }


    @Override
    public void onPause() {
        super.onPause();
        try {
            if (sm != null) {
                // Stops an active scan before the fragment leaves the foreground.
                sm.stopScan();
            }
            // Pairs with the registration in onResume; if the receiver is not registered the
            // exception is caught and only logged.
            getActivity().unregisterReceiver(mScanReceiver);
        } catch (Throwable e) {
            Log.i("SCANNER_ACTIVITY", "Scanner not instantiated - not a scanner?");
        }
    }

    /**
     * Handles SCAN_ACTION broadcasts while the fragment is resumed and runs the shared lookup on
     * the decoded barcode.
     */
    private BroadcastReceiver mScanReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The extra keys must match those written by the sender; a missing byte array gives
            // null and a missing length gives 0.
            byte[] barcode = intent.getByteArrayExtra("barocode");
            int barcodeLength = intent.getIntExtra("length", 0);
            byte barcodeType = intent.getByteExtra("barcodeType", (byte) 0);
            android.util.Log.i("debug", "----codetype--" + barcodeType);
            // Builds the string only when the length fits the array, using the platform default
            // charset. For example, length 13 with a 20-byte array decodes the first 13 bytes.
            if (barcode != null && barcodeLength >= 0 && barcodeLength <= barcode.length) {
                barcodeStr = new String(barcode, 0, barcodeLength);
            } else {
                barcodeStr = "";
            }
            Log.e("TAG", " barcodeStr" + barcodeStr);
            try {
                // Stops scanning after each received code, so another scan needs a new trigger
                // key.
                sm.stopScan();
            } catch (Throwable e) {
                Log.i("SCANNER_ACTIVITY", "Scanner not instantiated - not a scanner?");
            }
            // An empty decode, whether no bytes or length 0, skips the lookup entirely.
            if (!barcodeStr.equals("")) {
                selectProductList = dbHelper.getProductByEANCode(barcodeStr);
                subBoxArrayList = dbHelper.getSubBoxByCode(barcodeStr);
                singleUnitArrayList = dbHelper.getSingleUnitByCode(barcodeStr);
                modelEndStockArrayList = dbHelper.getEndCart(barcodeStr);
                // Uses the receiver's context for vibration and sound, but the fragment's activity
                // for the toast.
                if (selectProductList.size() == 0 && subBoxArrayList.size() == 0 && singleUnitArrayList.size() == 0) {
                    ((Vibrator) context.getSystemService(context.VIBRATOR_SERVICE)).vibrate(1000);
                    MediaPlayer mediaPlayer = MediaPlayer.create(context, R.raw.beep);
                    mediaPlayer.start();
                    mediaPlayer.setOnCompletionListener(MediaPlayer::release);
                    Toast.makeText(getActivity(), R.string.product_code_does_not_exist, Toast.LENGTH_SHORT).show();
                } else if (modelEndStockArrayList.size() == 0) {
                    if (selectProductList.size() != 0) {
                        selected_table = "product";
                    } else if (subBoxArrayList.size() != 0) {
                        selected_table = "subbox";
                    } else if (singleUnitArrayList.size() != 0) {
                        selected_table = "unit";
                    }

                    // The scanned barcode, not the text field, becomes the "product_art" argument.
                    Fragment fragment = new EndStockFragment();
                    FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                    Bundle b = new Bundle();
                    b.putString("product_art", barcodeStr);
                    b.putString("from_table", selected_table);
                    fragment.setArguments(b);
                    fragmentTransaction.replace(R.id.frame, fragment);
                    fragmentTransaction.addToBackStack(null);
                    fragmentTransaction.commit();


                } else {
                    Toast.makeText(getActivity(), R.string.product_code__exist, Toast.LENGTH_SHORT).show();
                }

            }
        }

    };


    @Override
    public void onResume() {
        super.onResume();

        // Registered on each resume and removed in onPause, so broadcasts reach the receiver only
        // while the fragment is in the foreground.
        IntentFilter filter = new IntentFilter();
        filter.addAction(SCAN_ACTION);
        getActivity().registerReceiver(mScanReceiver, filter);

        Log.e("TAG", "onResume:BadProduct " + Constants.KEY_SCANNED_CODE);
        // The shared static code is handled once, with the same lookup as typed codes.
        if (!Constants.KEY_SCANNED_CODE.equals("")) {
            selectProductList = dbHelper.getProductByEANCode(Constants.KEY_SCANNED_CODE);

            Log.e("TAG", "onEditorAction:ean " + selectProductList.size());
            subBoxArrayList = dbHelper.getSubBoxByCode(Constants.KEY_SCANNED_CODE);
            singleUnitArrayList = dbHelper.getSingleUnitByCode(Constants.KEY_SCANNED_CODE);
            modelEndStockArrayList = dbHelper.getEndCart(Constants.KEY_SCANNED_CODE);
            if (selectProductList.size() == 0 && subBoxArrayList.size() == 0 && singleUnitArrayList.size() == 0) {
                ((Vibrator) getActivity().getSystemService(getActivity().VIBRATOR_SERVICE)).vibrate(1000);
                MediaPlayer mediaPlayer = MediaPlayer.create(getActivity(), R.raw.beep);
                mediaPlayer.start();
                mediaPlayer.setOnCompletionListener(MediaPlayer::release);
                Toast.makeText(getActivity(), R.string.product_code_does_not_exist, Toast.LENGTH_SHORT).show();
            } else if (modelEndStockArrayList.size() == 0) {
                if (selectProductList.size() != 0) {
                    selected_table = "product";
                } else if (subBoxArrayList.size() != 0) {
                    selected_table = "subbox";
                } else if (singleUnitArrayList.size() != 0) {
                    selected_table = "unit";
                }
                Fragment fragment = new EndStockFragment();
                FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                Bundle b = new Bundle();
                b.putString("product_art", Constants.KEY_SCANNED_CODE);
                b.putString("from_table", selected_table);
                fragment.setArguments(b);
                fragmentTransaction.replace(R.id.frame, fragment);
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();

            } else {
                Toast.makeText(getActivity(), R.string.product_code__exist, Toast.LENGTH_SHORT).show();
            }
            // Reset to empty after handling, so the next resume does not run the same lookup and
            // open the fragment again.
            Constants.KEY_SCANNED_CODE = "";
        }

    }


}
