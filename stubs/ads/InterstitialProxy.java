package ads;

import android.os.RemoteException;

import adsdk.AdEventListener;
import adsdk.AdRequestOptions;

/**
 * Stand-in for the Google Mobile Ads SDK's interstitial proxy. A load creates the remote ad and
 * asks MobileAdsCore: no fill reaches onLoadFailed; a delivered ad is marked loaded and reaches
 * onLoaded. Showing a loaded ad uses it up and reports onAdOpened, then onAdClosed.
 */
public class InterstitialProxy {
    /** The remote ad; null until a load starts. */
    public Remote remote;
    public String adUnitId;
    public AdEventListener listener;

    public void load(AdRequestOptions request) {
        final Remote ad = new Remote();
        remote = ad;
        final MobileAdsCore core = MobileAdsHolder.instance.core;
        core.post(new Runnable() {
            @Override
            public void run() {
                if (core.serve(adUnitId) == null) {
                    if (listener != null) {
                        listener.onLoadFailed(MobileAdsCore.ERROR_CODE_NO_FILL);
                    }
                    return;
                }
                ad.loaded = true;
                if (listener != null) {
                    listener.onLoaded();
                }
            }
        });
    }

    /**
     * Nothing is shown here: onAdOpened comes at once and onAdClosed a main-thread turn later,
     * unlike the SDK, which opens a full-screen ad and calls onAdClosed when the user closes it.
     */
    public void show() {
        if (remote == null || !remote.loaded) {
            return;
        }
        remote.loaded = false;
        if (listener != null) {
            listener.onAdOpened();
        }
        // The user closes the ad later, after the work already queued on the main thread.
        final AdEventListener shownListener = listener;
        MobileAdsHolder.instance.core.post(new Runnable() {
            @Override
            public void run() {
                if (shownListener != null) {
                    shownListener.onAdClosed();
                }
            }
        });
    }

    /** The interstitial ad on the SDK's side. */
    public static class Remote {
        public boolean loaded;

        public boolean isLoaded() throws RemoteException {
            return loaded;
        }
    }
}
