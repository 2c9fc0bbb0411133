package ads;

import android.graphics.drawable.Drawable;

import adformats.GoogleNativeAd;

/**
 * Stand-in for the Google Mobile Ads SDK's native ad: a plain ad built by MobileAdsCore from the
 * assets a test gave it.
 */
public class UnifiedNativeAdImpl extends GoogleNativeAd {
    public final String adUnitId;
    public final String headline;
    public final String body;
    public final String callToAction;
    /** Null when the ad has no icon. */
    public final Image icon;
    public boolean destroyed;

    public UnifiedNativeAdImpl(String adUnitId, String headline, String body, String callToAction, Image icon) {
        this.adUnitId = adUnitId;
        this.headline = headline;
        this.body = body;
        this.callToAction = callToAction;
        this.icon = icon;
    }

    @Override
    public String getHeadline() {
        return headline;
    }

    @Override
    public String getBody() {
        return body;
    }

    @Override
    public String getCallToAction() {
        return callToAction;
    }

    /**
     * Only sets a flag in this stub, and the getters keep answering; the SDK's destroy tears the
     * ad down, after which it is not to be used.
     */
    @Override
    public void destroy() {
        destroyed = true;
    }

    /** An image asset of the ad. */
    public static class Image {
        public final Drawable drawable;

        public Image(Drawable drawable) {
            this.drawable = drawable;
        }
    }
}
