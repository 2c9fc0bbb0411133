/*
 * Only holds the listener, which AdLoaderHandle calls directly.
 */
package ads;

import adsdk.AdEventListener;

/**
 * Stand-in for the Google Mobile Ads SDK's wrapper that passes a loader's events to an
 * AdEventListener.
 */
public class AdListenerWrapper {
    public final AdEventListener listener;

    public AdListenerWrapper(AdEventListener listener) {
        this.listener = listener;
    }
}
