/*
 * Answers connectivity questions for a Context through the system ConnectivityManager. getNetType
 * combines isNetConnected, which looks at every network, with isMobileConnected, which looks only
 * at the active one. isWifiConnected uses the same active-network path. The helpers return null or
 * false rather than throwing when the manager or its network info is missing, except
 * isNetConnectedNew, whose exceptions isNetConnected absorbs.
 */
package com.veltazo.lib.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Build;

public class NetUtil {

    /**
     * Gives null when the manager is null or the lookup throws, so callers need only a null check.
     */
    public static NetworkInfo getActiveNetworkInfo(ConnectivityManager manager) {
        if (manager == null) {
            return null;
        }
        try {
            return manager.getActiveNetworkInfo();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static ConnectivityManager getConnectivityManager(Context context) {
        if (context == null) {
            return null;
        }
        return (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /**
     * The order of checks matters. With no connection at all the result is "NoNet", and an active
     * mobile network gives "Mobile". Every other connected case falls to "Wifi", including
     * transports that are neither Wi‑Fi nor mobile.
     */
    public static String getNetType(Context aContext) {
        if (!isNetConnected(aContext)) {
            return "NoNet";
        } else {
            if (isMobileConnected(aContext)) {
                return "Mobile";
            } else {
                return "Wifi";
            }
        }
    }

    /**
     * A null context gives a null manager and then null info, so the result is false rather than
     * an exception.
     */
    public static boolean isMobileConnected(Context aContext) {
        NetworkInfo info = getActiveNetworkInfo(getConnectivityManager(aContext));
        if (info != null) {
            return info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
        } else {
            return false;
        }
    }

    public static boolean isNetConnected(Context context) {
        // Starts at true, so if isNetConnectedNew throws (for example on a null context or a null
        // manager) the answer is "connected", not "offline".
        boolean result = true;
        try {
            result = isNetConnectedNew(context);
        } catch (Exception ET) {
        }
        return result;
    }

    public static boolean isNetConnectedNew(Context context) {
        int sdkVars = Build.VERSION.SDK_INT;
        ConnectivityManager clManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Before Lollipop only the Wi‑Fi and mobile entries are checked. From Lollipop on, every
        // network the manager knows of is scanned, so any connected transport counts.
        if (sdkVars < Build.VERSION_CODES.LOLLIPOP) {

            NetworkInfo info_wifi = clManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            NetworkInfo info_mobile = clManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if ((info_wifi != null && info_wifi.isConnected()) ||
                    (info_mobile != null && info_mobile.isConnected())) {
                return true;
            }
        } else {

            Network[] networks = clManager.getAllNetworks();
            // The first connected network ends the scan. A null or empty array falls through to
            // false.
            if (networks != null && networks.length > 0) {
                for (Network network : networks) {
                    NetworkInfo networkInfo = clManager.getNetworkInfo(network);
                    if (networkInfo != null) {
                        if (networkInfo.isConnected()) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Works like isMobileConnected but tests TYPE_WIFI. A null context ends in false.
     */
    public static boolean isWifiConnected(Context aContext) {
        NetworkInfo info = getActiveNetworkInfo(getConnectivityManager(aContext));
        if (info != null) {
            return info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
        } else {
            return false;
        }
    }
}
