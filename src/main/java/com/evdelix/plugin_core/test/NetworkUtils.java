/*
 * Sorts the device's current connection into one of four labels for callers, with "none" as the
 * fallback when nothing is connected or the lookup throws.
 */
package com.evdelix.plugin_core.test;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {

    /**
     * "wifi" or "mobile" for the connected network, "other" for any other kind, "none" when
     * nothing is connected.
     */
    public static String getCurrentNetworkType(Context context) {
        // Stays "none" when no network is connected or when any step below throws, since the catch
        // only prints the stack trace.
        String type = "none";
        try {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = manager.getActiveNetworkInfo();
            // An active network that is not yet connected also counts as "none".
            if (info != null && info.isConnected()) {
                if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                    type = "wifi";
                } else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                    type = "mobile";
                } else {
                    type = "other";
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return type;
    }
}
