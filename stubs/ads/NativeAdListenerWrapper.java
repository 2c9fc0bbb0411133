package ads;

import adformats.GoogleNativeAd;

import nativeads.NativeAd;

/**
 * Stand-in for the Google Mobile Ads SDK's wrapper that hands a loaded native ad to the app's
 * listener, of either listener kind.
 */
public class NativeAdListenerWrapper {
    public final NativeAd.NativeAdLoadedListener nativeAdListener;
    public final GoogleNativeAd.NativeAdLoadedListener unifiedAdListener;

    public NativeAdListenerWrapper(NativeAd.NativeAdLoadedListener listener) {
        this.nativeAdListener = listener;
        this.unifiedAdListener = null;
    }

    public NativeAdListenerWrapper(GoogleNativeAd.NativeAdLoadedListener listener) {
        this.nativeAdListener = null;
        this.unifiedAdListener = listener;
    }

    public void deliver(UnifiedNativeAdImpl ad) {
        if (nativeAdListener != null) {
            nativeAdListener.onNativeAdLoaded(ad);
        } else {
            unifiedAdListener.onUnifiedAdLoaded(ad);
        }
    }
}
