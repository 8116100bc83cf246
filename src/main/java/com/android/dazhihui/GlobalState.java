/*
 * Lazily created singleton that answers whether the device has a connected network.
 */
package com.android.dazhihui;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * State of the device the app runs on.
 */
public class GlobalState {
    private static GlobalState instance;

    public static GlobalState getInstance() {
        if (instance == null) {
            instance = new GlobalState();
        }
        return instance;
    }

    // The active network connection, null when the device is offline.
    public Object getConnection() {
        // Needs the application instance that DzhApplication.onCreate sets.
        ConnectivityManager manager = (ConnectivityManager) DzhApplication.getInstance()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager.getActiveNetworkInfo();
        // A network that exists but is not connected counts as none; the NetworkInfo is returned
        // typed as Object.
        return network != null && network.isConnected() ? network : null;
    }
}
