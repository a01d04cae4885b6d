/*
 * Looks up a typed, picked or scanned code and, if it is a known code not yet in the delivery
 * cart, opens DeliveryFragment for it. Codes come from four places: typing plus Enter or Done,
 * picking an autocomplete suggestion, a code left in Constants.KEY_SCANNED_CODE on return from
 * ScanActivity, and a "scan.rcv.message" broadcast. Each path runs the same check: it queries the
 * product, sub-box and unit tables and the delivery cart. With no match it vibrates, beeps and
 * shows a toast; with a match already in the cart it shows a different toast; otherwise it
 * replaces R.id.frame with DeliveryFragment. The broadcast receiver is registered in onResume and
 * unregistered in onPause, so broadcasts are handled only while the fragment is resumed.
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

public class SearchDeliveryProductFragment extends Fragment implements View.OnClickListener {
    ImageButton ibScan;
    AutoCompleteTextView actSearchCode;
    ImageView imgClose;
    DatabaseHelper databaseHelper;
    /**
     * Full code lists loaded once in getInitialized; they are used only to build the autocomplete
     * suggestions.
     */
    ArrayList<Product> productArrayList;
    ArrayList<Product> subBoxArrayList;
    ArrayList<Product> unitArrayList;

    /**
     * Results of the most recent lookup, overwritten by whichever input path ran last.
     */
    ArrayList<Product> selectProductList;
    ArrayList<Product> selectSubBoxList;
    ArrayList<Product> selectUnitList;

    /**
     * Table name passed to DeliveryFragment as "from_table", chosen from the latest lookup.
     */
    String selected_table;
    ArrayList<String> subBoxList;
    ArrayList<String> unitList;

    /**
     * Autocomplete source: EAN codes first, then sub-box barcodes, then unit barcodes, with
     * duplicates kept.
     */
    ArrayList<String> productCodeList;

    /**
     * Delivery cart rows for the latest code; a non-empty list means the code is already in the
     * cart.
     */
    ArrayList<ModelReturn> modelReturnArrayList = new ArrayList<>();

    /**
     * Stays null when construction fails; every use is wrapped in a Throwable catch, which also
     * absorbs the resulting NullPointerException.
     */
    ScanDevice sm;
    /**
     * Broadcast action the scanner sends decoded codes under, matched by the filter in onResume.
     */
    private final static String SCAN_ACTION = "scan.rcv.message";


    public SearchDeliveryProductFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search_product, container, false);
        getInitialized(view);
        return view;
    }

    private void getInitialized(View view) {


        // Catching Throwable covers errors as well as exceptions, so a device where ScanDevice
        // cannot be built still shows the screen, with sm left null.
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


        // These calls replace the empty lists created just above.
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


        // Appended after the EAN codes, so suggestions list product codes ahead of sub-box and
        // unit codes.
        productCodeList.addAll(subBoxList);
        productCodeList.addAll(unitList);

        // The adapter filters productCodeList by the typed prefix to produce suggestions.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),android.R.layout.simple_list_item_1,android.R.id.text1,productCodeList);
        actSearchCode.setAdapter(adapter);
        // Suggestions appear from the first typed character instead of the default of two.
        actSearchCode.setThreshold(1);

        actSearchCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear icon is visible only while the field holds text, so clearing it
                // through imgClose also hides the icon.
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
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                // Fires for a hardware Enter key (keyEvent non-null) or the soft keyboard's Done
                // action (keyEvent may be null, hence the null check).
                if ((keyEvent != null && (keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || (i == EditorInfo.IME_ACTION_DONE)) {
                    Log.i("TAG", "Enter pressed");
                    String pass = actSearchCode.getText().toString();
                    Log.e("TAG", "afterTextChanged: ");
                    // Blank input does nothing, with no feedback.
                    if (actSearchCode.getText().toString().length() != 0) {

                        // All three tables are queried with the same text, so one code can match
                        // more than one table; the branch below settles which one wins.
                        selectProductList = databaseHelper.getProductByEANCode(actSearchCode.getText().toString());
                        selectSubBoxList = databaseHelper.getSubBoxByCode(actSearchCode.getText().toString());
                        selectUnitList = databaseHelper.getSingleUnitByCode(actSearchCode.getText().toString());

                        // The cart check runs even when no table matches, but its result is read
                        // only after a match.
                        modelReturnArrayList = databaseHelper.getDeliveryCart(actSearchCode.getText().toString());


                        // No table knows the code: one second of vibration, a beep and a toast.
                        // The player releases itself when the sound ends.
                        if (selectProductList.size() == 0 && selectSubBoxList.size() == 0 && selectUnitList.size() == 0) {
                            ((Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE)).vibrate(1000);
                            MediaPlayer mediaPlayer = MediaPlayer.create(getActivity(), R.raw.beep);
                            mediaPlayer.start();
                            mediaPlayer.setOnCompletionListener(MediaPlayer::release);
                            Toast.makeText(getActivity(), R.string.product_code_does_not_exist, Toast.LENGTH_SHORT).show();

                        } else if (modelReturnArrayList.size() == 0) {
                            // Priority is product, then sub-box, then unit; for example, a code
                            // found in both the sub-box and unit tables gives "subbox".
                            if (selectProductList.size() != 0) {
                                selected_table = "product";
                            } else if (selectSubBoxList.size() != 0) {
                                selected_table = "subbox";
                            } else if (selectUnitList.size() != 0) {
                                selected_table = "unit";
                            }
                            Log.e("tag", "sdsddf" + actSearchCode.getText().toString());

                            // DeliveryFragment receives the raw code as "product_art" and the
                            // winning table as "from_table".
                            DeliveryFragment fragment = new DeliveryFragment();
                            FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                            Bundle args = new Bundle();
                            args.putString("product_art", actSearchCode.getText().toString());
                            args.putString("from_table", selected_table);
                            fragment.setArguments(args);
                            fragmentTransaction.replace(R.id.frame, fragment);
                            // Adding to the back stack lets Back return to this search screen.
                            fragmentTransaction.addToBackStack(null);
                            fragmentTransaction.commit();
                        } else {
                            Toast.makeText(getActivity(), R.string.product_code__exist, Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                // Returning false leaves the event unconsumed, so default handling still runs
                // after the lookup.
                return false;
            }
        });


        actSearchCode.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {

                // hiding keyboard after selecting auto text completion search
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(actSearchCode.getApplicationWindowToken(), 0);

                // Same lookup as the Enter path, run on the suggestion that was just picked into
                // the field.
                if (actSearchCode.getText().toString().length() != 0) {

                    selectProductList = databaseHelper.getProductByEANCode(actSearchCode.getText().toString());
                    selectSubBoxList = databaseHelper.getSubBoxByCode(actSearchCode.getText().toString());
                    selectUnitList = databaseHelper.getSingleUnitByCode(actSearchCode.getText().toString());

                    modelReturnArrayList = databaseHelper.getDeliveryCart(actSearchCode.getText().toString());


                    // Unknown code: vibrate, beep and toast, as on every other input path.
                    if (selectProductList.size() == 0 && selectSubBoxList.size() == 0 && selectUnitList.size() == 0) {
                        ((Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE)).vibrate(1000);
                        MediaPlayer mediaPlayer = MediaPlayer.create(getActivity(), R.raw.beep);
                        mediaPlayer.start();
                        mediaPlayer.setOnCompletionListener(MediaPlayer::release);
                        Toast.makeText(getActivity(), R.string.product_code_does_not_exist, Toast.LENGTH_SHORT).show();

                    } else if (modelReturnArrayList.size() == 0) {
                        // Same product, sub-box, unit priority as the other paths.
                        if (selectProductList.size() != 0) {
                            selected_table = "product";
                        } else if (selectSubBoxList.size() != 0) {
                            selected_table = "subbox";
                        } else if (selectUnitList.size() != 0) {
                            selected_table = "unit";
                        }

                        // Opens DeliveryFragment with the picked code and table and keeps this
                        // screen on the back stack.
                        DeliveryFragment fragment = new DeliveryFragment();
                        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                        Bundle args = new Bundle();
                        args.putString("product_art", actSearchCode.getText().toString());
                        args.putString("from_table", selected_table);
                        fragment.setArguments(args);
                        fragmentTransaction.replace(R.id.frame, fragment);
                        fragmentTransaction.addToBackStack(null);
                        fragmentTransaction.commit();
                    } else {
                        // A known code that already has delivery cart rows is refused with a
                        // toast.
                        Toast.makeText(getActivity(), R.string.product_code__exist, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });


    }

    @Override
    public void onClick(View view) {
        // Dispatches the two views registered in getInitialized.
        switch (view.getId()) {
            case R.id.ibScan:
                Intent intent = new Intent(getActivity(), ScanActivity.class);
                // Tells ScanActivity which screen launched it; the scanned code comes back through
                // Constants.KEY_SCANNED_CODE, read in onResume.
                intent.putExtra("switchFrom", "searchProduct");
                startActivity(intent);
                break;
            case R.id.imgClose:
                // Emptying the field also triggers onTextChanged, which hides this close icon.
                actSearchCode.setText("");
                break;
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // Registered here and unregistered in onPause, so the two calls stay paired across each
        // resume and pause cycle.
        IntentFilter filter = new IntentFilter();
        filter.addAction(SCAN_ACTION);
        getActivity().registerReceiver(mScanReceiver, filter);


        Log.e("TAG", "onResume:BadProduct " + Constants.KEY_SCANNED_CODE);
        // KEY_SCANNED_CODE is shared static state; a non-empty value means a scan is waiting,
        // typically left by ScanActivity.
        if (!(Constants.KEY_SCANNED_CODE.equals(""))) {
            selectProductList = databaseHelper.getProductByEANCode(Constants.KEY_SCANNED_CODE);
            selectSubBoxList = databaseHelper.getSubBoxByCode(Constants.KEY_SCANNED_CODE);
            selectUnitList = databaseHelper.getSingleUnitByCode(Constants.KEY_SCANNED_CODE);

            modelReturnArrayList = databaseHelper.getDeliveryCart(Constants.KEY_SCANNED_CODE);


            // Same unknown-code feedback as the text paths, but driven by the scanned value.
            if (selectProductList.size() == 0 && selectSubBoxList.size() == 0 && selectUnitList.size() == 0) {
                ((Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE)).vibrate(1000);
                MediaPlayer mediaPlayer = MediaPlayer.create(getActivity(), R.raw.beep);
                mediaPlayer.start();
                mediaPlayer.setOnCompletionListener(MediaPlayer::release);
                Toast.makeText(getActivity(), R.string.product_code_does_not_exist, Toast.LENGTH_SHORT).show();

            } else if (modelReturnArrayList.size() == 0) {
                // Same product, sub-box, unit priority as the other paths.
                if (selectProductList.size() != 0) {
                    selected_table = "product";
                } else if (selectSubBoxList.size() != 0) {
                    selected_table = "subbox";
                } else if (selectUnitList.size() != 0) {
                    selected_table = "unit";
                }

                // The scanned code itself, not the field text, is passed as "product_art".
                DeliveryFragment fragment = new DeliveryFragment();
                FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                Bundle args = new Bundle();
                args.putString("product_art", Constants.KEY_SCANNED_CODE);
                args.putString("from_table", selected_table);
                fragment.setArguments(args);
                fragmentTransaction.replace(R.id.frame, fragment);
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
            } else {
                Toast.makeText(getActivity(), R.string.product_code__exist, Toast.LENGTH_SHORT).show();
            }
            // Cleared after every outcome, including errors, so the same scan is not processed
            // again on the next resume.
            Constants.KEY_SCANNED_CODE = "";
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        getActivity().unregisterReceiver(mScanReceiver);
    }

    /**
     * Last code decoded from a broadcast; kept between broadcasts but read only inside onReceive.
     */
    private String barcodeStr = "";

    private BroadcastReceiver mScanReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The code bytes, their count and a type byte come from the intent extras; only the
            // first barcodeLength bytes are decoded.
            byte[] barcode = intent.getByteArrayExtra("barocode");
            int barcodeLength = intent.getIntExtra("length", 0);
            byte barcodeType = intent.getByteExtra("barcodeType", (byte) 0);
            Log.i("debug", "----codetype--" + barcodeType);
            // A missing code or an out-of-range length drops the broadcast before any bytes are
            // read. A missing "length" extra gives 0, which yields an empty string, and the empty
            // check below then ignores it.
            if (barcode == null || barcodeLength < 0 || barcodeLength > barcode.length) {
                return;
            }
            // Decoded with the platform default charset; for example, length 13 over a 20-byte
            // array keeps only the first 13 bytes.
            barcodeStr = new String(barcode, 0, barcodeLength);
            Log.e("TAG", " barcodeStr" + barcodeStr);
            try {
                // Scanning is stopped once a code arrives, before the lookup runs.
                sm.stopScan();
            } catch (Throwable te) {
                Log.i("SCANNER_ACTIVITY", "Scanner not instantiated - not a scanner?");
            }
            if (!barcodeStr.equals("")) {

                // Same three-table lookup and cart check as the text input paths.
                selectProductList = databaseHelper.getProductByEANCode(barcodeStr);
                selectSubBoxList = databaseHelper.getSubBoxByCode(barcodeStr);
                selectUnitList = databaseHelper.getSingleUnitByCode(barcodeStr);

                modelReturnArrayList = databaseHelper.getDeliveryCart(barcodeStr);


                if (selectProductList.size() == 0 && selectSubBoxList.size() == 0 && selectUnitList.size() == 0) {
                    ((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(1000);
                    MediaPlayer mediaPlayer = MediaPlayer.create(context, R.raw.beep);
                    mediaPlayer.start();
                    mediaPlayer.setOnCompletionListener(MediaPlayer::release);
                    Toast.makeText(context, R.string.product_code_does_not_exist, Toast.LENGTH_SHORT).show();

                } else if (modelReturnArrayList.size() == 0) {
                    // Same product, sub-box, unit priority as the other paths.
                    if (selectProductList.size() != 0) {
                        selected_table = "product";
                    } else if (selectSubBoxList.size() != 0) {
                        selected_table = "subbox";
                    } else if (selectUnitList.size() != 0) {
                        selected_table = "unit";
                    }

                    // Opens DeliveryFragment for the scanned code; the transaction runs inside the
                    // broadcast callback.
                    DeliveryFragment fragment = new DeliveryFragment();
                    FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                    Bundle args = new Bundle();
                    args.putString("product_art", barcodeStr);
                    args.putString("from_table", selected_table);
                    fragment.setArguments(args);
                    fragmentTransaction.replace(R.id.frame, fragment);
                    fragmentTransaction.addToBackStack(null);
                    fragmentTransaction.commit();
                } else {
                    // A scanned code already in the delivery cart is refused with a toast.
                    Toast.makeText(context, R.string.product_code__exist, Toast.LENGTH_SHORT).show();
                }
            }

        }
    };

    /**
     * Not a Fragment callback, so it runs only when a caller passes key events in; it only drives
     * the scanner and never starts a lookup.
     */
    public void onKeyDown(int charCode, KeyEvent event) {
        // The switch uses the event's own key code, while charCode is only printed.
        int keyCode = event.getKeyCode();
        System.out.println("charCode = " + charCode + "  " + event);
        switch (keyCode) {
            // Key codes 301, 302 and 303 hide the soft keyboard and open the scanner.
            case 302:
            case 301:
            case 303: {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(actSearchCode.getApplicationWindowToken(), 0);
                // Prints -1 when sm is null instead of asking for the scan mode.
                System.out.println("openScannerL = " + (sm != null ? sm.getOutScanMode() : -1));
                try {
                    sm.openScan();
                } catch (Throwable te) {
                    Log.i("SCANNER_ACTIVITY", "Scanner not instantiated - not a scanner?");
                }
            }
            break;
            default: {
                // Any other key closes the scanner, except Menu, which leaves it as it is.
                if (KeyEvent.KEYCODE_MENU != keyCode) {
                    try {
                        sm.closeScan();
                    } catch (Throwable te) {
                        Log.i("SCANNER_ACTIVITY", "Scanner not instantiated - not a scanner?");
                    }
                }
            }
            break;
        }
    }
}
