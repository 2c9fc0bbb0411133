/*
 * Drives SplashActivity through its lifecycle with ActivityController to check three branches: a
 * delivered splash interstitial shown and closed, a load that fails while the screen is paused,
 * and remote config values copied into AdConfig. The timer and the ad callbacks fire only when the
 * main looper is idled, through Ads.idle or idleFor. Each test can therefore place them before or
 * after a pause or resume. Every test starts and ends with screens closed and ad state reset.
 */
package start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.galrono.photovideomakerwithmusic.activity.MainActivity;
import com.galrono.photovideomakerwithmusic.activity.SettingActivity;
import com.galrono.photovideomakerwithmusic.activity.SplashActivity;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import ads.MobileAdsHolder;
import ads.UnifiedNativeAdImpl;
import config.AdConfig;
import testsupport.AppHarness;

/** The splash screen's branches: its ad shown and closed, its timer while paused, remote config. */
@RunWith(RobolectricTestRunner.class)
public class SplashTest {
    @BeforeClass
    public static void server() {
        AppHarness.startServer();
    }

    @Before
    @After
    public void reset() {
        AppHarness.closeApp();
        Ads.reset();
    }

    @Test
    public void deliveredAdIsShownThenClosingItOpensMainOnce() {
        MobileAdsHolder.instance.core.fill("Splash ad", "Body", "Install", null);
        // Only create runs, so the animations started in onCreate can be checked before start and
        // resume.
        ActivityController<SplashActivity> controller = AppHarness.screen(SplashActivity.class).create();
        SplashActivity splash = controller.get();
        assertNotNull(splash.mainImage.getAnimation());
        assertNotNull(splash.textImage.getAnimation());
        assertNotNull(splash.buttonText.getAnimation());
        assertTrue(SplashActivity.screenHeight > 0);
        controller.start().resume();
        // The ad has not loaded yet, so resuming alone opens nothing.
        assertFalse(splash.isFinishing());

        // Idling lets the ad load, show and close, and the close opens the main screen.
        Ads.idle();
        List<String> events = Ads.events();
        assertTrue(events.toString(), events.containsAll(Arrays.asList("SplashIntr_loaded_successfully",
                "SplashIntr_onAdOpened", "ComIntr_loaded_mathod_call", "SplashIntr_Closed")));
        assertTrue(events.indexOf("SplashIntr_onAdOpened") < events.indexOf("SplashIntr_Closed"));
        // The showing flag must be cleared after the close, or later code would still see an ad on
        // screen.
        assertFalse(AdConfig.isAdShowing);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        // Calling proceedToMain again after main was opened starts nothing, as the null below
        // checks, so main opens only once.
        SplashActivity.proceedToMain(splash);
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void pausedSplashIgnoresNoFillAndBackThenOpensMainOnResumeAfterItsTimer() {
        // The screen is paused before any idle, so the load failure arrives while it is paused.
        ActivityController<SplashActivity> controller = AppHarness.screen(SplashActivity.class)
                .create().start().resume().pause();
        SplashActivity splash = controller.get();
        Ads.idle();
        assertTrue(Ads.events().contains("SplashIntr_failed_3"));
        // Back while paused neither finishes the splash nor opens main.
        splash.onBackPressed();
        // A resume before the timer has fired opens nothing either.
        controller.resume().pause();
        assertFalse(splash.isFinishing());
        assertNull(shadowOf(splash).getNextStartedActivity());

        // The timer fires during this 5 s while the screen is paused, so main opens only at the
        // next resume.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        controller.resume();
        assertEquals(MainActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(Ads.events().contains("Splash_intent_onResume"));
        // Once main has opened, a further pause and resume start nothing.
        controller.pause().resume();
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void noFillWhilePausedOpensMainWhenTheTimerFiresAfterReturning() {
        // Unlike the test above, the screen is resumed before the timer fires, so the timer opens
        // main itself.
        ActivityController<SplashActivity> controller = AppHarness.screen(SplashActivity.class)
                .create().start().resume().pause();
        Ads.idle();
        controller.resume();
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(MainActivity.class.getName(),
                shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void remoteConfigReachesAdConfigAndTheScreensThatRead() {
        // The keys are set before the splash is built, so its config fetch returns these values.
        Map<String, String> remote = FirebaseRemoteConfig.getInstance().serverValues;
        remote.put("google_inter", "unit-inter");
        remote.put("AppOpen_Ad", "unit-open");
        remote.put("google_inter_splash", "unit-splash");
        remote.put("google_native", "unit-native");
        remote.put("google_native_exite", "unit-exit");
        remote.put("google_small_native", "unit-small");
        remote.put("google_baner", "unit-banner");
        remote.put("random", "1");
        remote.put("exite_native_bool", "true");
        // setup runs create, start and resume; the idle below delivers the fetched config.
        AppHarness.screen(SplashActivity.class).setup();
        Ads.idle();
        // The two lists line up by position: each expected value belongs to the AdConfig field at
        // the same index.
        assertEquals(Arrays.asList("unit-inter", "unit-open", "unit-splash", "unit-native", "unit-exit",
                        "unit-small", "unit-banner", "1"),
                Arrays.asList(AdConfig.interId, AdConfig.appOpenId, AdConfig.splashInterId, AdConfig.nativeId,
                        AdConfig.exitNativeId, AdConfig.smallNativeId, AdConfig.bannerId, AdConfig.random));
        assertTrue(AdConfig.exitNativeEnabled);

        // The fill lets the next loads deliver ads, so the unit ID each screen used can be read
        // off the loaded objects.
        MobileAdsHolder.instance.core.fill("Native", "Body", "Open", null);
        SettingActivity settings = AppHarness.screen(SettingActivity.class).setup().get();
        Ads.idle();
        assertEquals("unit-native", ((UnifiedNativeAdImpl) settings.nativeAd).adUnitId);
        SplashActivity splash = AppHarness.screen(SplashActivity.class).setup().get();
        Ads.idle();
        assertEquals("unit-splash", SplashActivity.interstitialAd.proxy.adUnitId);
    }
}
