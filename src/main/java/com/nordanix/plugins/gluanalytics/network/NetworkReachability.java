package com.nordanix.plugins.gluanalytics.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.Locale;

/**
 * Tells which kind of network the device is connected through.
 */
public class NetworkReachability {
    private final ConnectivityManager mConnectivityManager;

    public NetworkReachability(Context context) {
        // getSystemService may return null; getNetworkType then reports no connection.
        mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /**
     * "wifi", "cellular", or the platform's name of another network type in lower case; null when
     * the device is not connected.
     */
    public String getNetworkType() {
        final NetworkInfo info = (mConnectivityManager != null) ? mConnectivityManager.getActiveNetworkInfo() : null;
        if (info == null || !info.isConnected()) {
            return null;
        }
        // Wifi and mobile get fixed names; every other type uses the platform's own name.
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "wifi";
        }
        if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
            return "cellular";
        }
        // Locale.US keeps lower-casing independent of the device locale, e.g. Turkish dotted i.
        return info.getTypeName().toLowerCase(Locale.US);
    }
}
