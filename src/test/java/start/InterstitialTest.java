/*
 * Walks the shared interstitial held in InterstitialAdManager through its states by opening
 * SettingActivity again and again. The test reads the event names logged through Ads.events() and
 * compares controller instances to see when a new ad was requested. Each state depends on the fill
 * set on MobileAdsCore before the Ads.idle call that follows an open, so the order of steps
 * matters. Every test starts and ends with screens closed and ad state reset.
 */
package start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.galrono.photovideomakerwithmusic.activity.SettingActivity;

import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ads.MobileAdsHolder;
import adsapi.InterstitialController;
import app.vpn.core.InterstitialAdManager;
import config.AdConfig;
import testsupport.AppHarness;

/** The shared interstitial as the user meets it, opening the settings screen again and again. */
@RunWith(RobolectricTestRunner.class)
public class InterstitialTest {
    @BeforeClass
    public static void server() {
        AppHarness.startServer();
    }

    /**
     * Running the reset before each test as well as after it means no state left by an earlier
     * class reaches the first test.
     */
    @Before
    @After
    public void reset() {
        AppHarness.closeApp();
        Ads.reset();
    }

    private static void openSettings() {
        // Only onCreate runs; the checks below rely on the interstitial being handled there.
        AppHarness.screen(SettingActivity.class).create();
    }

    private static List<String> newEvents(int from) {
        List<String> events = Ads.events();
        // A view over the shared event list from index from on, so a test can look only at events
        // logged after a count it took.
        return events.subList(from, events.size());
    }

    @Test
    public void eachStateOfTheSharedInterstitial() {
        AdConfig.interId = "unit-inter";
        openSettings();
        InterstitialController first = InterstitialAdManager.interstitialAd;
        assertEquals("unit-inter", first.proxy.adUnitId);
        // On the first open no ad has been requested yet, so the show path logs its null branch.
        assertTrue(Ads.events().contains("ComIntr_showMath_null_setingAct"));

        int seen = Ads.events().size();
        openSettings();
        assertSame(first, InterstitialAdManager.interstitialAd);
        // A second open while the first load is pending keeps the same controller and starts no
        // new load.
        assertTrue(newEvents(seen).contains("ComIntr_inprogrease_setingAct"));
        assertFalse(newEvents(seen).contains("ComIntr_loaded_mathod_call"));

        // No fill is set here, so the pending load fails with error code 3 and the manager records
        // the failure.
        Ads.idle();
        assertTrue(InterstitialAdManager.adLoadFailed);
        assertTrue(Ads.events().contains("ComIntr_failed_errorCode_3"));
        // The fill is set before the next open so that the new load, requested because the last
        // one failed, gets an ad.
        MobileAdsHolder.instance.core.fill("Inter", null, null, null);
        openSettings();
        InterstitialController second = InterstitialAdManager.interstitialAd;
        assertNotSame(first, second);
        assertTrue(Ads.events().contains("ComIntr_showMath_failed_setingAct"));
        Ads.idle();
        assertTrue(InterstitialAdManager.adLoaded);

        seen = Ads.events().size();
        openSettings();
        // With an ad loaded, this open shows it at once, and a new controller replaces the shown
        // one.
        assertTrue(AdConfig.interstitialShowing);
        InterstitialController third = InterstitialAdManager.interstitialAd;
        assertNotSame(second, third);
        // Idling runs the open and close callbacks and the reload of the next ad, which loads
        // because the fill is still set.
        Ads.idle();
        assertFalse(AdConfig.interstitialShowing);
        assertTrue(InterstitialAdManager.adLoaded);
        List<String> events = newEvents(seen);
        assertTrue(events.toString(), events.containsAll(Arrays.asList("ComIntr_showing_setingAct",
                "ComIntr_Opene", "ComIntr_loaded_successfully", "ComIntr_onAdClosed_bool_true")));

        // From here loads get no fill, so the close of this round is logged with false, and the
        // manager still replaces the controller after idle.
        MobileAdsHolder.instance.core.noFill();
        seen = Ads.events().size();
        openSettings();
        InterstitialController fourth = InterstitialAdManager.interstitialAd;
        assertNotSame(third, fourth);
        Ads.idle();
        assertTrue(newEvents(seen).contains("ComIntr_onAdClosed_bool_false"));
        assertNotSame(fourth, InterstitialAdManager.interstitialAd);
    }
}
