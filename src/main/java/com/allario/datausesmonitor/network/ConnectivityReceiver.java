/*
 * Answers whether the device has a connected active network, using the application context from
 * MyApplication, so it works only after MyApplication.onCreate; no active network yields false.
 */
package com.allario.datausesmonitor.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.allario.datausesmonitor.MyApplication;

public class ConnectivityReceiver {

    /**
     * True while the active network is connected.
     */
    public static boolean isConnected() {
        ConnectivityManager manager = (ConnectivityManager) MyApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = manager.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }
}
