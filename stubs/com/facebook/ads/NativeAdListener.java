package com.facebook.ads;

/**
 * Stand-in for the Facebook Audience Network native ad listener.
 */
public interface NativeAdListener {
    void onError(Ad ad, AdError error);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);

    void onLoggingImpression(Ad ad);

    void onMediaDownloaded(Ad ad);
}
