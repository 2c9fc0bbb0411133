/*
 * Static fields hold the ad unit ids, the remote switches and the shared ad and dialog flags; two
 * helpers combine connectivity with the random switch.
 */
package config;

import android.content.Context;

import com.veltazo.lib.utils.NetUtil;

/**
 * Ad unit ids and ad switches. Remote config sets the ids when its fetch succeeds; until then they
 * are empty, so no ad request names a unit.
 */
public class AdConfig {
    public static String interId = "";
    public static String splashInterId = "";
    public static String nativeId = "";
    public static String smallNativeId = "";
    public static String exitNativeId = "";
    public static String bannerId = "";
    public static String appOpenId = "";
    public static boolean exitNativeEnabled = false;
    /** Remote switch "random": "1" puts the Facebook banner before the Google native ad. */
    public static String random = "";
    /** An interstitial shows after about one in this many successful connects. */
    public static String successAdRate = "4";

    /**
     * Plain statics that other classes read and write to track ad and dialog state; nothing in
     * this class resets them.
     */
    public static boolean initialized = false;
    public static boolean rated = false;
    public static boolean dialogDismissed = false;
    public static boolean isAdShowing = false;
    public static boolean isOpenAdShown = false;
    public static boolean interstitialShowing = false;

    public static boolean isNetworkConnected(Context context) {
        // A null context counts as offline, so callers need no null check of their own.
        return context != null && NetUtil.isNetConnected(context);
    }

    /**
     * The Facebook banner is tried first only online and when the remote switch asks for it.
     */
    public static boolean isFacebookFirst(Context context) {
        // The comparison starts from the constant, so it does not throw even if random is set to
        // null.
        return isNetworkConnected(context) && "1".equals(random);
    }
}
