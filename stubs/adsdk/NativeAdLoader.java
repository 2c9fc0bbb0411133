package adsdk;

import android.content.Context;

import ads.AdLoaderHandle;

/**
 * Stand-in for the Google Mobile Ads SDK's native ad loader: loads through the handle it was built
 * from.
 */
public class NativeAdLoader {
    public final AdLoaderHandle loader;

    public NativeAdLoader(Context context, AdLoaderHandle loader) {
        this.loader = loader;
    }

    public void loadAd(AdRequestOptions request) {
        loader.load(request);
    }
}
