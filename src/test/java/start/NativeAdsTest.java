/*
 * Checks the native and banner ad slots of the settings, session-summary, main, server-list and
 * app-list screens under two states of MobileAdsCore. With no fill, each screen keeps its
 * placeholder views visible. With a delivered ad, the ad is bound into its slot and the
 * placeholders are hidden. listLoaded waits for VpnManager's server list so the screens that read
 * it can be built. reset afterwards undoes the connection the main-screen test makes, and
 * ShadowVpnBuilder supplies the tun descriptor that connection needs.
 */
package start;

import static android.view.View.GONE;
import static android.view.View.INVISIBLE;
import static android.view.View.VISIBLE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.facebook.ads.NativeBannerAd;
import com.fastsupervpn.securevpnproxy.vpnbrowser.R;
import com.galrono.photovideomakerwithmusic.activity.DisconnectInformationActivity;
import com.galrono.photovideomakerwithmusic.activity.MainActivity;
import com.galrono.photovideomakerwithmusic.activity.ServerListActivity;
import com.galrono.photovideomakerwithmusic.activity.SettingActivity;
import com.galrono.photovideomakerwithmusic.activity.VpnAppListActivity;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.veltazo.lib.SignalHelper;

import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowVpnService;

import ads.MobileAdsHolder;
import app.vpn.VpnManager;
import app.vpn.VpnState;
import config.AdConfig;
import testsupport.AppHarness;
import testsupport.ShadowVpnBuilder;

/** Native and banner ads on each screen that has them: no fill, a delivered ad, the fallbacks. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowVpnBuilder.class)
public class NativeAdsTest {
    @BeforeClass
    public static void server() {
        AppHarness.startServer();
    }

    @Before
    public void listLoaded() {
        Ads.reset();
        // Waits up to 15 s of real time for the app's fetch of the server list.
        assertTrue(AppHarness.runUntil(() -> VpnManager.getInstance().serverConfig != null, 15000));
    }

    @After
    public void reset() {
        Ads.reset();
        // The main-screen test leaves a live connection: it is dropped and the screens closed,
        // then VpnManager's node and static state go back to idle, so the next test starts
        // unconnected.
        SignalHelper.getInstance().disconnect();
        AppHarness.closeApp();
        VpnManager.getInstance().currentNode = null;
        VpnManager.state = VpnState.IDLE;
    }

    /**
     * Fails at the first view whose visibility differs, so with several views the message does not
     * say which one failed.
     */
    private static void assertVisibility(int expected, View... views) {
        for (View view : views) {
            assertEquals(expected, view.getVisibility());
        }
    }

    @Test
    public void settingsAndSessionSummaryShowPlaceholdersOrBindTheirAd() {
        SettingActivity settings = AppHarness.screen(SettingActivity.class).setup().get();
        DisconnectInformationActivity info = AppHarness.screen(DisconnectInformationActivity.class).setup().get();
        // No fill has been set since the reset, so both screens' loads fail with code 3.
        Ads.idle();
        assertVisibility(VISIBLE, settings.tempBigLayout, settings.adPlaceholder, settings.spaceView,
                info.tempBigLayout, info.adPlaceholder, info.space);
        assertTrue(Ads.events().contains("native_setting_failed_3"));

        // Headline "Native ad", no body, call to action "Open"; the null body is why the body
        // views are checked as INVISIBLE below.
        MobileAdsHolder.instance.core.fill("Native ad", null, "Open", null);
        settings = AppHarness.screen(SettingActivity.class).setup().get();
        info = AppHarness.screen(DisconnectInformationActivity.class).setup().get();
        Ads.idle();
        assertEquals("Native ad", Ads.bound(settings.adPlaceholder).headline);
        assertEquals("Native ad", Ads.bound(info.adPlaceholder).headline);
        assertVisibility(GONE, settings.tempBigLayout, settings.spaceView, info.tempBigLayout, info.space);
        // Child 0 of each placeholder is the inflated UnifiedNativeAdView; a missing body is
        // hidden with INVISIBLE, which keeps its space.
        assertVisibility(INVISIBLE, ((UnifiedNativeAdView) settings.adPlaceholder.getChildAt(0)).getBodyView(),
                ((UnifiedNativeAdView) info.adPlaceholder.getChildAt(0)).getBodyView());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void mainScreenBindsRemoteUnitsAndShowsDisconnectPlaceholdersOnNoFill() {
        // Values put here before the screen is built are the unit IDs the main screen uses, as the
        // checks on the banner and exit slots show.
        Map<String, String> remote = FirebaseRemoteConfig.getInstance().serverValues;
        remote.put("google_baner", "unit-banner");
        remote.put("google_native_exite", "unit-exit");
        // Turns the exit native ad on; with it off the exit slot would not be loaded.
        remote.put("exite_native_bool", "true");
        MobileAdsHolder.instance.core.fill("Main ad", "Body", "Go", null);
        MainActivity main = AppHarness.screen(MainActivity.class).setup().get();
        Ads.idle();
        assertEquals("unit-banner", Ads.bound(main.findViewById(R.id.main_banner)).adUnitId);
        // A status height of zero would mean the banner pushed it out of view on this screen size.
        assertTrue("status shown above the banner", main.findViewById(R.id.vpn_status_msg).getHeight() > 0);
        assertEquals("unit-exit", Ads.bound(main.exitAdPlaceholder).adUnitId);
        assertVisibility(GONE, main.exitAdContainer, main.exitAdSpace);
        main.onBackPressed();
        // Back shows the exit dialog instead of leaving. It is dismissed at once so it does not
        // stay open for the rest of the test.
        assertTrue(main.exitDialog.isShowing());
        main.exitDialog.dismiss();

        // The disconnect dialog's ad is requested after this, so it gets no fill.
        MobileAdsHolder.instance.core.noFill();
        // With a null prepare result, VpnService.prepare reports consent as already given, so the
        // click connects without a permission screen.
        ShadowVpnService.setPrepareResult(null);
        main.statusView.connectButton.performClick();
        // Both the manager and the static state must show connected, within 10 s of real time.
        assertTrue(AppHarness.runUntil(() -> main.vpnManager.isConnected() && VpnManager.state == VpnState.CONNECTED, 10000));
        // A click while connected brings up the disconnect view, whose ad slot fails with code 3
        // and keeps its placeholders.
        main.statusView.connectButton.performClick();
        Ads.idle();
        assertVisibility(VISIBLE, main.disconnectAdContainer, main.disconnectAdPlaceholder, main.disconnectAdSpace);
        assertTrue(Ads.events().contains("native_dis_diailog_failed_3"));
    }

    @Test
    public void serverListShowsGoogleBannerOrFacebookFirst() {
        AdConfig.smallNativeId = "unit-small";
        MobileAdsHolder.instance.core.fill("Small ad", "Body", "Go", null);
        ServerListActivity google = AppHarness.screen(ServerListActivity.class).setup().get();
        Ads.idle();
        assertEquals("unit-small", Ads.bound(google.googleNativeLayout).adUnitId);
        // When the Google ad fills the slot, the Facebook banner layout and its text are hidden.
        assertVisibility(GONE, google.nativeBannerLayout, google.fbBannerText);

        MobileAdsHolder.instance.core.noFill();
        NativeBannerAd.fill("Advertiser", "Social", "Install", null);
        // random "1" takes the Facebook-first path. With Google at no fill, the Facebook banner is
        // bound while the Google slot and the banner text stay visible.
        AdConfig.random = "1";
        ServerListActivity facebook = AppHarness.screen(ServerListActivity.class).setup().get();
        Ads.idle();
        // Child 0 is the inflated Facebook banner, whose title and call to action come from the
        // values passed to NativeBannerAd.fill.
        View banner = facebook.nativeBannerLayout.getChildAt(0);
        assertEquals("Advertiser", ((TextView) banner.findViewById(R.id.native_ad_title)).getText().toString());
        assertEquals("Install", ((TextView) banner.findViewById(R.id.native_ad_call_to_action)).getText().toString());
        assertVisibility(VISIBLE, facebook.nativeBannerLayout, facebook.googleNativeLayout, facebook.fbBannerText);
    }

    @Test
    public void appListFacebookBannerFallsBackToGoogleThenToPlaceholders() {
        // Facebook is tried first. The test expects it to fail here, so the Google ad with
        // unit-small fills the frame and the Facebook views are hidden.
        AdConfig.random = "1";
        AdConfig.smallNativeId = "unit-small";
        MobileAdsHolder.instance.core.fill("Fallback ad", "Body", "Go", null);
        VpnAppListActivity fallback = AppHarness.screen(VpnAppListActivity.class).setup().get();
        Ads.idle();
        assertEquals("unit-small", Ads.bound(fallback.googleNativeFrame).adUnitId);
        assertVisibility(GONE, fallback.nativeBannerAdLayout, fallback.fbNativeBannerText);
        assertVisibility(VISIBLE, fallback.googleNativeFrame);

        // With no fill from either network, every placeholder stays visible.
        MobileAdsHolder.instance.core.noFill();
        VpnAppListActivity none = AppHarness.screen(VpnAppListActivity.class).setup().get();
        Ads.idle();
        assertVisibility(VISIBLE, none.nativeBannerAdLayout, none.googleNativeFrame, none.fbNativeBannerText);
    }
}
