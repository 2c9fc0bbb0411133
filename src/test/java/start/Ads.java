/*
 * Helpers shared by the start tests: reset returns the ad providers, remote config, analytics log,
 * ad ids and showing flags to their state at a fresh start, while events, idle and bound read back
 * what a test caused.
 */
package start;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.ads.NativeBannerAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.util.ArrayList;
import java.util.List;

import ads.MobileAdsHolder;
import ads.UnifiedNativeAdImpl;
import app.vpn.core.InterstitialAdManager;
import config.AdConfig;

/** Puts the ad stand-ins and the ad settings back as a fresh start has them. */
final class Ads {
    private Ads() {
    }

    static void reset() {
        MobileAdsHolder.instance.core.noFill();
        NativeBannerAd.noFill();
        FirebaseRemoteConfig.getInstance().serverValues.clear();
        FirebaseAnalytics.getInstance(null).events.clear();
        AdConfig.interId = AdConfig.splashInterId = AdConfig.nativeId = AdConfig.smallNativeId = "";
        AdConfig.exitNativeId = AdConfig.bannerId = AdConfig.appOpenId = AdConfig.random = "";
        AdConfig.exitNativeEnabled = AdConfig.isAdShowing = AdConfig.interstitialShowing = false;
        InterstitialAdManager.interstitialAd = null;
    }

    static List<String> events() {
        List<String> names = new ArrayList<>();
        // Names come back in the order the events were logged, so callers can check sequence as
        // well as presence.
        for (FirebaseAnalytics.Event e : FirebaseAnalytics.getInstance(null).events) {
            names.add(e.name);
        }
        return names;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The ad bound in the slot, after checking that its headline is shown. */
    static UnifiedNativeAdImpl bound(ViewGroup slot) {
        UnifiedNativeAdView view = (UnifiedNativeAdView) slot.getChildAt(0);
        UnifiedNativeAdImpl ad = (UnifiedNativeAdImpl) view.nativeAd;
        // The slot's first child must be a UnifiedNativeAdView, or the cast fails; the headline
        // shown must match the bound ad's headline.
        assertEquals(ad.headline, ((TextView) view.getHeadlineView()).getText().toString());
        return ad;
    }
}
