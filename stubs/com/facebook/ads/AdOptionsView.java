package com.facebook.ads;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Stand-in for the Facebook Audience Network ad-choices view shown beside a native banner.
 */
public class AdOptionsView extends FrameLayout {
    public final NativeBannerAd ad;

    /**
     * This stub only keeps the ad and adds no child views, so it shows no ad-choices icon as the
     * SDK's view does, and the layout argument is ignored.
     */
    public AdOptionsView(Context context, NativeBannerAd ad, NativeAdLayout layout) {
        super(context);
        this.ad = ad;
    }
}
