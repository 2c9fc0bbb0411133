/*
 * Drives the splash interstitial. A successful load shows the ad at once. Opening it sets
 * AdConfig.isAdShowing and starts loading the next interstitial through InterstitialAdManager.
 * Closing it clears that flag, unpauses the splash and asks it to move on to the main screen. A
 * failed load goes straight to SplashActivity.proceedToMain. Each event is also written to debug
 * output and analytics.
 */
package app.ads.listener;

import android.util.Log;

import com.galrono.photovideomakerwithmusic.activity.SplashActivity;
import com.galrono.photovideomakerwithmusic.app.MyApplicationContext;

import adsdk.AdEventListener;

import app.vpn.core.InterstitialAdManager;

import config.AdConfig;

public class SplashInterstitialListener extends AdEventListener {
    public final SplashActivity splashActivity;

    public SplashInterstitialListener(SplashActivity splashActivity) {
        this.splashActivity = splashActivity;
    }

    @Override
    public void onAdClosed() {
        AdConfig.isAdShowing = false;
        // isPaused is cleared before navigateToMainIfReady so that the call sees the splash as
        // resumed.
        splashActivity.isPaused = false;
        splashActivity.navigateToMainIfReady();

        Log.d(">>>>----", "SplashIntr_Closed");
        MyApplicationContext.analytics.logEvent("SplashIntr_Closed", MyApplicationContext.analyticsBundle);
    }

    @Override
    public void onLoadFailed(int errorCode) {
        Log.d(">>>>----", "SplashIntr_failed_" + errorCode);
        MyApplicationContext.analytics.logEvent("SplashIntr_failed_" + errorCode, MyApplicationContext.analyticsBundle);
        SplashActivity.proceedToMain(splashActivity);
    }

    @Override
    public void onLoaded() {
        Log.d(">>>>----", "SplashIntr_loaded_successfully");
        MyApplicationContext.analytics.logEvent("SplashIntr_loaded_successfully", MyApplicationContext.analyticsBundle);
        // Shows whatever the static SplashActivity.interstitialAd holds; the callback receives no
        // ad of its own.
        SplashActivity.interstitialAd.show();
    }

    @Override
    public void onAdOpened() {
        AdConfig.isAdShowing = true;
        Log.d(">>>>----", "SplashIntr_onAdOpened");
        MyApplicationContext.analytics.logEvent("SplashIntr_onAdOpened", MyApplicationContext.analyticsBundle);
        InterstitialAdManager.loadInterstitial(splashActivity);
    }
}
