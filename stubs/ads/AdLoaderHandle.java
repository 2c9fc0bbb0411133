/*
 * Each load posts one task to core and ignores its request options. A null from serve counts as no
 * fill, and a listener not yet set is skipped silently.
 */
package ads;

import android.os.RemoteException;

import adsdk.AdRequestOptions;

/**
 * Stand-in for the Google Mobile Ads SDK's remote ad loader builder: keeps the native ad listener
 * and the ad listener, and runs each load against MobileAdsCore. No fill reaches the ad
 * listener's onLoadFailed; a delivered ad reaches the native ad listener, then onLoaded.
 */
public class AdLoaderHandle {
    public final MobileAdsCore core;
    public final String adUnitId;
    public NativeAdListenerWrapper nativeAdListener;
    public AdListenerWrapper adListener;

    public AdLoaderHandle(MobileAdsCore core, String adUnitId) {
        this.core = core;
        this.adUnitId = adUnitId;
    }

    public void addNativeAdListener(NativeAdListenerWrapper listener) throws RemoteException {
        nativeAdListener = listener;
    }

    public void setAdListener(AdListenerWrapper listener) throws RemoteException {
        adListener = listener;
    }

    /** The loader built from this handle: the handle itself runs its loads. */
    public AdLoaderHandle createLoader() throws RemoteException {
        return this;
    }

    public void load(AdRequestOptions request) {
        core.post(new Runnable() {
            @Override
            public void run() {
                UnifiedNativeAdImpl ad = core.serve(adUnitId);
                if (ad == null) {
                    if (adListener != null) {
                        adListener.listener.onLoadFailed(MobileAdsCore.ERROR_CODE_NO_FILL);
                    }
                    return;
                }
                if (nativeAdListener != null) {
                    nativeAdListener.deliver(ad);
                }
                if (adListener != null) {
                    adListener.listener.onLoaded();
                }
            }
        });
    }
}
