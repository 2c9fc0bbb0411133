/*
 * Keeps one app-wide interstitial ad in static fields and logs each step to analytics.
 * showInterstitial shows the ad when the remote proxy reports it loaded, does nothing while a load
 * is still in progress, and otherwise starts a new load. loadInterstitial replaces the controller,
 * resets the flags and attaches a listener that records load success or failure. Opening an ad at
 * once starts loading the next one, and closing it reloads only when that next load has already
 * failed.
 */
package app.vpn.core;

import android.content.Context;
import android.os.RemoteException;
import android.util.Log;

import com.galrono.photovideomakerwithmusic.app.MyApplicationContext;

import adsdk.AdEventListener;
import adsdk.AdRequestOptions;
import adsapi.InterstitialController;

import config.AdConfig;

import text.TextFormatter;

import ads.AdLog;
import ads.InterstitialProxy;

public class InterstitialAdManager {
    /**
     * Replaced on every loadInterstitial call and null until the first one.
     */
    public static InterstitialController interstitialAd;
    /**
     * adLoaded and adLoadFailed describe the latest load only; loadInterstitial resets both to
     * false.
     */
    public static boolean adLoaded = false;
    public static boolean adLoadFailed = false;
    public static boolean adShowing = false;

    public static void showInterstitial(final Context context, String from) {
        Log.d(">>>>----", "ComIntr_show_mathod_call");
        MyApplicationContext.analytics.logEvent(TextFormatter.concat("ComIntr_show_math_cal_", from), MyApplicationContext.analyticsBundle);
        MyApplicationContext.analytics.logEvent("ComIntr_show_math_call_total", MyApplicationContext.analyticsBundle);
        if (interstitialAd != null) {
            boolean isLoaded;
            InterstitialProxy adProxy = interstitialAd.proxy;
            try {
                // A missing remote counts as not loaded, and a RemoteException is logged and
                // treated the same way.
                isLoaded = adProxy.remote != null ? adProxy.remote.isLoaded() : false;
            } catch (RemoteException e) {
                AdLog.error("#007 Could not call remote method.", e);
                isLoaded = false;
            }
            // Three outcomes: loaded shows and returns, failed falls through to a reload, and
            // neither (still loading) logs and returns without reloading.
            if (isLoaded) {
                interstitialAd.show();
                Log.d(">>>>----", "ComIntr_showing_");
                MyApplicationContext.analytics.logEvent(TextFormatter.concat("ComIntr_showing_", from), MyApplicationContext.analyticsBundle);
                MyApplicationContext.analytics.logEvent("ComIntr_showing_total", MyApplicationContext.analyticsBundle);
                return;
            } else if (adLoadFailed) {
                MyApplicationContext.analytics.logEvent(TextFormatter.appendAndGet(new StringBuilder(), "ComIntr_showMath_failed_", from), MyApplicationContext.analyticsBundle);
            } else {
                MyApplicationContext.analytics.logEvent(TextFormatter.concat("ComIntr_inprogrease_", from), MyApplicationContext.analyticsBundle);
                return;
            }
        } else {
            // No controller exists before the first load, so this branch also ends in
            // loadInterstitial.
            MyApplicationContext.analytics.logEvent(TextFormatter.appendAndGet(new StringBuilder(), "ComIntr_showMath_null_", from), MyApplicationContext.analyticsBundle);
        }
        // Reached after a failed load or with no controller; nothing is shown in this call, and
        // the ad is only requested for a later one.
        loadInterstitial(context);
    }

    public static void loadInterstitial(final Context context) {
        Log.d(">>>>----", "ComIntr_loaded_mathod_call---");
        MyApplicationContext.analytics.logEvent("ComIntr_loaded_mathod_call", MyApplicationContext.analyticsBundle);
        adLoadFailed = false;
        adLoaded = false;
        adShowing = true;
        interstitialAd = new InterstitialController(context);
        interstitialAd.setUnitId(AdConfig.interId);
        interstitialAd.load(new AdRequestOptions.Builder()
                .build());
        interstitialAd.setListener(new AdEventListener() {
            @Override
            public void onLoaded() {
                adLoaded = true;
                Log.d(">>>>----", "ComIntr_loaded_successfully");
                MyApplicationContext.analytics.logEvent("ComIntr_loaded_successfully", MyApplicationContext.analyticsBundle);

            }

            @Override
            public void onLoadFailed(int errorCode) {
                adLoadFailed = true;
                Log.d(">>>>fi----", "ComIntr_failed_errorCode_ " + errorCode);
                MyApplicationContext.analytics.logEvent(TextFormatter.concatInt("ComIntr_failed_errorCode_", errorCode), MyApplicationContext.analyticsBundle);
            }

            @Override
            public void onAdOpened() {
                // interstitialShowing is set here and cleared in onAdClosed, so it is true while
                // an ad is on screen.
                AdConfig.interstitialShowing = true;
                Log.d(">>>>----", "ComIntr_Opene");
                MyApplicationContext.analytics.logEvent("ComIntr_Opene", MyApplicationContext.analyticsBundle);
                // The next ad is requested as soon as this one opens, which replaces
                // interstitialAd and resets the flags, so at close they describe the new load.
                loadInterstitial(context);
            }

            @Override
            public void onAdClosed() {
                AdConfig.interstitialShowing = false;
                MyApplicationContext.analytics.logEvent("ComIntr_onAdClosed_mathod_call", MyApplicationContext.analyticsBundle);
                Log.d(">>>>fi----", "ComIntr_onAdClosed_mathod_call");
                // A loaded or still-loading next ad needs no action here; only a failed one
                // triggers another load.
                if (adLoaded) {
                    MyApplicationContext.analytics.logEvent("ComIntr_onAdClosed_bool_true", MyApplicationContext.analyticsBundle);
                    Log.d(">>>>fi----", "ComIntr_onAdClosed_bool_true");

                } else if (adLoadFailed) {
                    MyApplicationContext.analytics.logEvent("ComIntr_onAdClosed_bool_false", MyApplicationContext.analyticsBundle);
                    Log.d(">>>>fi----", "ComIntr_onAdClosed_bool_false");
                    loadInterstitial(context);
                } else {
                    Log.d(">>>>fi----", "ComIntr_onAdClosed_inprogrese");
                    MyApplicationContext.analytics.logEvent("ComIntr_onAdClosed_inprogrese", MyApplicationContext.analyticsBundle);
                }

            }
        });
    }

}
