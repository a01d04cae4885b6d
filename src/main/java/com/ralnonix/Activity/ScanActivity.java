/*
 * Decodes a single barcode from the camera view and hands the text back by writing static fields
 * of Constants, then closes. The "switchFrom" extra picks which fields are written. The scanner
 * view is resumed and paused with the activity, so the camera runs only while this screen is in
 * the foreground.
 */
package com.ralnonix.Activity;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;

import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.ralnonix.Database.DatabaseHelper;
import com.ralnonix.R;
import com.ralnonix.Utils.Constants;

/**
 * Camera scanner. The decoded code goes back to the search screen that started it through
 * Constants, which that screen reads in onResume.
 */
public class ScanActivity extends AppCompatActivity {

    DecoratedBarcodeView barcodeScanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan);
        barcodeScanner = (DecoratedBarcodeView) findViewById(R.id.barcode_scanner);
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            // Asks for camera access only if it is not yet granted; the scan below is set up
            // either way.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 0);
        }
        // decodeSingle reports at most one result, so onCode runs once per scan and then the
        // activity finishes.
        barcodeScanner.decodeSingle(new BarcodeCallback() {
            @Override
            public void barcodeResult(BarcodeResult result) {
                onCode(result.getText());
            }
        });
    }

    public void onCode(String text) {
        // The constant is compared against the extra, so a missing extra (null) takes the else
        // branch instead of throwing.
        if ("InitialProduct".equals(getIntent().getStringExtra("switchFrom"))) {
            // SearchBarInitialFragment opens a known box, sub-box or unit code directly and looks
            // any other code up as unrecognised.
            DatabaseHelper dbhelper = new DatabaseHelper(this);
            // The box (EAN), sub-box and single-unit tables are searched in that order, and ||
            // stops at the first match; a code found only among sub-boxes gives known = true after
            // two queries.
            boolean known = dbhelper.getProductByEANCode(text).size() != 0
                    || dbhelper.getSubBoxByCode(text).size() != 0
                    || dbhelper.getSingleUnitByCode(text).size() != 0;
            // The raw text is stored whether or not it matched; only KEY_SOURCE_CODE tells the two
            // cases apart.
            Constants.KEY_SOURCE_CODE = known ? "ean" : "";
            Constants.KEY_UNRECOGNISED_CODE = text;
        } else {
            // Every other caller gets the plain text here, with no database lookup.
            Constants.KEY_SCANNED_CODE = text;
        }
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Pairs with pause() in onPause so the preview stops whenever the activity is not in
        // front.
        barcodeScanner.resume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        barcodeScanner.pause();
    }
}
