/*
 * Tests when an app open interstitial may show, and how a reward overlay chooses its web view. The
 * tests share singletons: EventReporter.reported and the overlay launcher's launched list are
 * cleared before and after each test. tearDown also turns every AdSettings flag back on, because
 * some tests switch single flags off. appOpen builds an ad whose show callback either throws or
 * counts a show, depending on failShow.
 */
package library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.PowerManager;
import android.view.View;

import com.google.android.gms.ads.internal.overlay.AdOverlayInfoParcel;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import adruntime.AdRuntime;
import ads.AdCallbacks;
import ads.AdComponentImpl;
import ads.AdEvents;
import ads.AdParams;
import ads.AdResponse;
import ads.AdSettings;
import ads.AdShowError;
import ads.AdWebView;
import ads.AppOpenInterstitial;
import ads.ErrorCode;
import ads.EventReporter;
import ads.Flags;
import ads.OverlayShowException;
import ads.RewardListener;
import ads.RewardOverlayLauncher;
import ads.ViewTracker;
import ads.WebViewCreationException;
import ads.WebViewFactory;
import ads.WebViewSpec;
import ads.VersionInfo;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FullScreenAdTest {
    private Activity activity;
    private final List<AdShowError> errors = new ArrayList<>();
    /**
     * Counts the successful shows made through the ad's show callback.
     */
    private int shows;
    /**
     * When true, the show callback throws OverlayShowException so that the show fails.
     */
    private boolean failShow;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        EventReporter.reported.clear();
        AdRuntime.instance.overlayLauncher.launched.clear();
    }

    @After
    public void tearDown() {
        // Every flag is put back to TRUE, so a test that turns one off cannot affect later tests.
        for (Flags flag : Flags.values()) {
            AdSettings.instance.flags.put(flag, Boolean.TRUE);
        }
        EventReporter.reported.clear();
        AdRuntime.instance.overlayLauncher.launched.clear();
    }

    private AppOpenInterstitial appOpen() {
        // The last argument is the callback that actually shows the ad. Throwing here makes show
        // report an error, and returning normally counts one show.
        return new AppOpenInterstitial(new AdParams(), null, 1, true, false, null, (background, context) -> {
            if (failShow) {
                throw new OverlayShowException("window gone");
            }
            shows++;
        });
    }

    @Test
    public void appOpenShowsOnceInForegroundAndFailedShowCanRetry() {
        AppOpenInterstitial ad = appOpen();
        failShow = true;
        ad.show(activity, errors::add);
        // A show that throws is reported as INTERNAL_ERROR and leaves the ad hidden, which lets
        // the next call try again.
        assertEquals(ErrorCode.INTERNAL_ERROR, errors.get(0).code);
        assertFalse(ad.visible);

        failShow = false;
        ad.show(activity, errors::add);
        // This call comes while the ad is already visible, so it neither shows again nor adds an
        // error: shows stays 1 and errors still holds only the first failure.
        ad.show(activity, errors::add);
        assertEquals(1, shows);
        assertTrue(ad.visible);
        assertEquals(1, errors.size());
    }

    @Test
    public void appOpenRefusesBackgroundShowUnlessCheckIsOff() {
        // Marking the screen as not interactive makes the ad refuse to show because the app is not
        // in the foreground.
        shadowOf((PowerManager) activity.getSystemService(Context.POWER_SERVICE)).setIsInteractive(false);
        AppOpenInterstitial ad = appOpen();
        ad.show(activity, errors::add);
        assertEquals(ErrorCode.APP_NOT_FOREGROUND, errors.get(0).code);
        // The refused show is returned as an error and also reported as a BACKGROUND_SHOW event.
        assertEquals(List.of(AdEvents.Event.Type.BACKGROUND_SHOW), EventReporter.reported);
        assertEquals(0, shows);

        // With checkBackground off, the same non-interactive screen no longer blocks the show.
        AdSettings.instance.flags.put(Flags.checkBackground, Boolean.FALSE);
        ad.show(activity, errors::add);
        assertEquals(1, shows);
        assertEquals(1, errors.size());
    }

    @Test
    public void rewardOverlayUsesFreshWebViewWhenAllowedElseOriginal() {
        RewardListener rewards = new RewardListener() { };
        AdCallbacks overlayListener = new AdCallbacks() { };
        AdComponentImpl component = new AdComponentImpl(rewards, new ViewTracker(), () -> overlayListener);
        AdResponse response = new AdResponse();
        response.page.baseUrl = "http://127.0.0.1/ad/";
        response.page.data = "<html>ad</html>";
        response.orientation = 1;
        VersionInfo version = new VersionInfo("1");
        WebViewFactory factory = new WebViewFactory(activity);
        List<AdOverlayInfoParcel> launched = AdRuntime.instance.overlayLauncher.launched;

        // This view is passed in as the original. With rewardWebView on, the launcher builds a new
        // view from the factory instead of using it.
        AdWebView recreatable = new AdWebView(new View(activity), true);
        new RewardOverlayLauncher(activity, factory, new WebViewSpec(null), version, response,
                () -> component, recreatable, null).show(true, activity);
        AdOverlayInfoParcel overlay = launched.get(0);
        // The overlay gets a new view: its /reward handler is bound to the reward listener, the
        // component tracks it, and it loads the response's page data and is shown. The original
        // view stays unshown.
        assertNotSame(recreatable, overlay.webView);
        assertSame(rewards, overlay.webView.handlers.get("/reward").listener);
        assertEquals(List.of(overlay.webView), component.viewTracker.tracked);
        assertEquals("<html>ad</html>", overlay.webView.data);
        assertTrue(overlay.webView.shown);
        assertFalse(recreatable.shown);
        // The overlay listener comes from the supplier given to the component, and the options
        // show the background and leave the overlay unlocked.
        assertSame(overlayListener, overlay.listener);
        assertTrue(overlay.options.showBackground);
        assertFalse(overlay.options.locked);

        // With the flag off, the original view is launched and shown as it is, and no handlers are
        // added to it.
        AdSettings.instance.flags.put(Flags.rewardWebView, Boolean.FALSE);
        new RewardOverlayLauncher(activity, factory, new WebViewSpec(null), version, response,
                () -> component, recreatable, null).show(false, activity);
        assertSame(recreatable, launched.get(1).webView);
        assertTrue(recreatable.shown);
        assertTrue(recreatable.handlers.isEmpty());

        AdSettings.instance.flags.put(Flags.rewardWebView, Boolean.TRUE);
        // A factory that always fails lets the test check what happens when a new view cannot be
        // created.
        WebViewFactory broken = new WebViewFactory(activity) {
            @Override
            public AdWebView create(Object config) throws WebViewCreationException {
                throw new WebViewCreationException(new IllegalStateException("no web view"));
            }
        };
        new RewardOverlayLauncher(activity, broken, new WebViewSpec(null), version, response,
                () -> component, new AdWebView(new View(activity), true), null).show(true, activity);
        // A failed creation launches no overlay, so the list still holds only the two earlier
        // launches.
        assertEquals(2, launched.size());
    }
}
