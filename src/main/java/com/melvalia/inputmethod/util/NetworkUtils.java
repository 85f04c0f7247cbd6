/*
 * Reports the network state from the active connection of ConnectivityManager. The forms without a
 * Context pass HitapApp.initConfig() as the Context.
 */
package com.melvalia.inputmethod.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.melvalia.inputmethod.HitapApp;

/** The state of the network connection. The forms without a Context use the application. */
public class NetworkUtils {

    private NetworkUtils() {
    }

    private static NetworkInfo getActiveNetworkInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager gives null, which the callers treat as not connected.
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean isNetworkConnected(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.isConnected();
    }

    public static boolean isNetworkAvailable() {
        return isNetworkConnected(HitapApp.initConfig());
    }

    public static boolean isWifiConnected(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        // True only when Wi-Fi is the active network and is connected. With Wi-Fi on but mobile
        // data active, this is false.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static boolean isWifiConnected() {
        return isWifiConnected(HitapApp.initConfig());
    }

    public static boolean isWifiAvailable() {
        // Means connected over Wi-Fi, not merely that Wi-Fi is switched on.
        return isWifiConnected();
    }
}
