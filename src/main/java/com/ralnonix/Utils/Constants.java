package com.ralnonix.Utils;

/** Codes handed from the scanner screen to the search screens. */
public class Constants {

    public static String KEY_SCANNED_CODE = "", KEY_UNRECOGNISED_CODE = "", KEY_SOURCE_CODE = "";
}
