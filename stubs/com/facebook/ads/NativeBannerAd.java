package com.facebook.ads;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Facebook Audience Network native banner ad. There is no ad network behind it:
 * every load answers no fill (onError), unless a test calls fill(...), after which each load
 * delivers a plain ad with those assets (onAdLoaded). Results arrive on the main thread. Views
 * registered for interaction report clicks to the listener.
 */
public class NativeBannerAd implements Ad {
    private static boolean filling;
    private static String fillAdvertiserName;
    private static String fillSocialContext;
    private static String fillCallToAction;
    private static Drawable fillIcon;

    public final String placementId;
    private NativeAdListener listener;
    private boolean loaded;
    private String advertiserName;
    private String socialContext;
    private String callToAction;
    private Drawable icon;
    private final List<View> clickableViews = new ArrayList<>();

    public NativeBannerAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    /** A test's call: later loads deliver an ad with these assets (a null icon means none). */
    public static synchronized void fill(String advertiserName, String socialContext, String callToAction, Drawable icon) {
        filling = true;
        fillAdvertiserName = advertiserName;
        fillSocialContext = socialContext;
        fillCallToAction = callToAction;
        fillIcon = icon;
    }

    /** A test's call: later loads answer no fill again. */
    public static synchronized void noFill() {
        filling = false;
    }

    public void setAdListener(NativeAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                synchronized (NativeBannerAd.class) {
                    loaded = filling;
                    if (filling) {
                        advertiserName = fillAdvertiserName;
                        socialContext = fillSocialContext;
                        callToAction = fillCallToAction;
                        icon = fillIcon;
                    }
                }
                if (listener == null) {
                    return;
                }
                if (loaded) {
                    listener.onAdLoaded(NativeBannerAd.this);
                } else {
                    listener.onError(NativeBannerAd.this, new AdError(AdError.NO_FILL_ERROR_CODE, "No fill"));
                }
            }
        });
    }

    public String getAdvertiserName() {
        return advertiserName;
    }

    public String getAdSocialContext() {
        return socialContext;
    }

    public String getAdCallToAction() {
        return callToAction;
    }

    public boolean hasCallToAction() {
        return callToAction != null;
    }

    public String getSponsoredTranslation() {
        // This stub always gives the fixed English word, unlike the Audience Network ad, which
        // gives the label translated for the device's language.
        return "Sponsored";
    }

    /** Shows the icon in iconView; a click on any of clickableViews reaches onAdClicked. */
    public void registerViewForInteraction(View view, AdIconView iconView, List<View> clickableViews) {
        // This stub ignores view and never calls onLoggingImpression, unlike the Audience Network
        // ad, which reports an impression once the registered view is shown.
        unregisterView();
        iconView.setImageDrawable(icon);
        for (View clickable : clickableViews) {
            clickable.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onAdClicked(NativeBannerAd.this);
                    }
                }
            });
            this.clickableViews.add(clickable);
        }
    }

    /** Stops the views registered before from reporting clicks. */
    public void unregisterView() {
        for (View clickable : clickableViews) {
            clickable.setOnClickListener(null);
        }
        clickableViews.clear();
    }
}
