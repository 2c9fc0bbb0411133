package adsapi;

import android.content.Context;

import adsdk.AdEventListener;
import adsdk.AdRequestOptions;

import ads.InterstitialProxy;

/**
 * Stand-in for the Google Mobile Ads SDK's interstitial ad: one ad unit, loaded and shown through
 * its InterstitialProxy.
 */
public class InterstitialController {
    public final InterstitialProxy proxy = new InterstitialProxy();

    public InterstitialController(Context context) {
    }

    public void setUnitId(String adUnitId) {
        proxy.adUnitId = adUnitId;
    }

    public void load(AdRequestOptions request) {
        proxy.load(request);
    }

    public void setListener(AdEventListener listener) {
        proxy.listener = listener;
    }

    public void show() {
        proxy.show();
    }
}
