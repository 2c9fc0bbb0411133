// Stand-in for the ad SDK's overlay description: what a full-screen overlay shows and how.
package com.google.android.gms.ads.internal.overlay;

import ads.AdCallbacks;
import ads.AdWebView;
import ads.VersionInfo;
import adruntime.OverlayOptions;

/**
 * This stub is a plain object, unlike the SDK's class, which is Parcelable.
 */
public final class AdOverlayInfoParcel {
    public final AdCallbacks listener;
    public final AdWebView webView;
    public final int orientation;
    public final VersionInfo versionInfo;
    public final String adJson;
    public final OverlayOptions options;
    public final String baseUrl;
    public final String data;

    public AdOverlayInfoParcel(AdCallbacks listener, AdWebView webView, int orientation, VersionInfo versionInfo, String adJson, OverlayOptions options, String baseUrl, String data) {
        this.listener = listener;
        this.webView = webView;
        this.orientation = orientation;
        this.versionInfo = versionInfo;
        this.adJson = adJson;
        this.options = options;
        this.baseUrl = baseUrl;
        this.data = data;
    }
}
