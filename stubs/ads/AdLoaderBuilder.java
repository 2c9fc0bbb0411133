/*
 * Ignores the context, adapterCreator and enabled arguments; each create makes a new handle.
 */
package ads;

import android.content.Context;

/**
 * Stand-in for the Google Mobile Ads SDK's native ad loader builder: creates the AdLoaderHandle
 * that collects the listeners for one ad unit.
 */
public class AdLoaderBuilder {
    public final MobileAdsCore core;
    public final String adUnitId;

    public AdLoaderBuilder(MobileAdsCore core, Context context, String adUnitId, AdapterCreator adapterCreator) {
        this.core = core;
        this.adUnitId = adUnitId;
    }

    public AdLoaderHandle create(Context context, boolean enabled) {
        return new AdLoaderHandle(core, adUnitId);
    }
}
