/*
 * Asks the system connectivity service for the active network and reports connected only when one
 * exists and is connected; a missing service counts as not connected.
 */
package de.allavan.uptrade.android.core;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * The device's network state.
 */
public final class NetworkUtils {

    private NetworkUtils() {
    }

    /**
     * True when a network is connected.
     */
    public static boolean isConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
