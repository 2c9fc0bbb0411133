/*
 * Declares only the abstract type and its one-method loaded listener.
 */
package adformats;

import nativeads.NativeAd;

/**
 * Stand-in for the Google Mobile Ads SDK's unified native ad format and its loaded-listener.
 */
public abstract class GoogleNativeAd extends NativeAd {

    public interface NativeAdLoadedListener {
        void onUnifiedAdLoaded(GoogleNativeAd nativeAd);
    }
}
