/*
 * Turns connectivity broadcasts into a callback. onReceive calls isConnected, which asks the
 * system connectivity service for the active network through AppController's application context.
 * It then hands the yes/no answer to the single static listener, if one is set.
 */
package com.ralnonix.Utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/** Reports network changes to the listener set through AppController. */
public class ConnectivityReceiver extends BroadcastReceiver {

    /**
     * Static, so one listener serves every receiver instance. Setting it replaces the previous
     * one, and while it is null broadcasts are ignored.
     */
    public static ConnectivityReceiverListener connectivityReceiverListener;

    public ConnectivityReceiver() {
        super();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (connectivityReceiverListener != null) {
            connectivityReceiverListener.onNetworkConnectionChanged(isConnected());
        }
    }

    public static boolean isConnected() {
        ConnectivityManager cm = (ConnectivityManager) AppController.getInstance()
                .getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm == null ? null : cm.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnectedOrConnecting();
    }

    public interface ConnectivityReceiverListener {
        void onNetworkConnectionChanged(boolean isConnected);
    }
}
