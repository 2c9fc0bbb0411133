/*
 * Robolectric tests that drive the settings screen and check what each control writes or triggers.
 * The tests cover the stored switches and auto-connect on the next main-screen start, the
 * notification switch ending the service's foreground state, the battery and privacy rows, and the
 * native-ad slot versus its placeholder. Every test shares the VpnManager, SignalHelper,
 * NotificationHelper and ad singletons, so restore puts them back after each test; otherwise a
 * later test would see an earlier one's state.
 */
package screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.PowerManager;
import android.view.View;
import android.widget.TextView;

import com.fastsupervpn.securevpnproxy.vpnbrowser.R;
import com.galrono.photovideomakerwithmusic.activity.MainActivity;
import com.galrono.photovideomakerwithmusic.activity.SettingActivity;
import com.galrono.photovideomakerwithmusic.service.AppService;
import com.galrono.photovideomakerwithmusic.view.VpnStatusView;
import com.veltazo.lib.SignalHelper;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowVpnService;

import adapters.DefaultServerAdapter;
import ads.MobileAdsHolder;
import app.vpn.VpnManager;
import app.vpn.VpnState;
import app.vpn.core.AdEligibility;
import app.vpn.core.NotificationHelper;
import app.vpn.core.VpnPrefs;
import listener.ConnectionListener;
import testsupport.AppHarness;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    Application app = RuntimeEnvironment.getApplication();
    /**
     * Only notificationOffLeavesForeground builds this controller; when it is set, restore
     * destroys the service and clears the NotificationHelper singleton so the next test gets a
     * fresh helper.
     */
    ServiceController<AppService> service;
    List<ConnectionListener> savedListeners;

    @BeforeClass
    public static void server() {
        AppHarness.startServer();
    }

    @Before
    public void ready() {
        // A copy of the listener list, so restore can drop any listener a screen opened during the
        // test registered on the shared manager.
        savedListeners = new ArrayList<>(VpnManager.getInstance().listeners);
    }

    @After
    public void restore() {
        MobileAdsHolder.instance.core.noFill();
        VpnManager.getInstance().listeners.retainAll(savedListeners);
        SignalHelper.getInstance().disconnect();
        AppHarness.closeApp();
        VpnManager.getInstance().currentNode = null;
        VpnManager.state = VpnState.IDLE;
        // The first test pauses the choreographer; unpausing here keeps later tests from running
        // with frames held back.
        ShadowChoreographer.setPaused(false);
        if (service != null) {
            service.destroy();
            NotificationHelper.instance = null;
        }
    }

    /**
     * Each call builds a new screen through create, start and resume, then lets 100 ms of queued
     * work run. Because the screen is new, its switches show what the preferences hold, not what
     * an earlier instance displayed.
     */
    SettingActivity open() {
        SettingActivity settings = AppHarness.screen(SettingActivity.class).setup().get();
        AppHarness.runFor(100);
        return settings;
    }

    @Test
    public void switchesAreSavedAndAutoConnectActsAtNextStart() {
        MainActivity before = AppHarness.screen(MainActivity.class).setup().get();
        AppHarness.runFor(200);
        // Auto-connect is off by default, so the first main screen must not ask for VPN consent.
        assertNull(shadowOf(before).getNextStartedActivityForResult());

        SettingActivity settings = open();
        assertTrue(settings.updatesSwitch.isChecked());
        assertTrue(settings.notificationSwitch.isChecked());
        assertFalse(settings.autoConnectSwitch.isChecked());
        settings.updatesSwitch.performClick();
        settings.notificationSwitch.performClick();
        settings.autoConnectSwitch.performClick();
        // One click per switch flips each default: updates and notifications from on to off,
        // auto-connect from off to on. The assertions read the stored preferences directly.
        assertTrue(VpnPrefs.isUpdateSwitchShown(app));
        assertFalse(VpnPrefs.isNetSpeedNotificationEnabled(app));
        assertTrue(AdEligibility.isAutoConnectEnabled(app));

        SettingActivity again = open();
        assertFalse(again.updatesSwitch.isChecked());
        assertFalse(again.notificationSwitch.isChecked());
        assertTrue(again.autoConnectSwitch.isChecked());

        MainActivity main = AppHarness.screen(MainActivity.class).setup().get();
        AppHarness.runFor(200);
        // With auto-connect now on, starting the main screen goes straight to connecting, and
        // Robolectric still reports consent as needed, so a consent activity is started for its
        // result.
        assertNotNull("connect asked for consent", shadowOf(main).getNextStartedActivityForResult());

        // Consent given once; a new process has no server chosen when the main screen starts.
        ShadowVpnService.setPrepareResult(null);
        ShadowChoreographer.setPaused(true);
        VpnManager manager = VpnManager.getInstance();
        manager.currentNode = null;
        AppHarness.screen(MainActivity.class).setup();
        // With consent granted and no node set, only auto-connect can bring the state to
        // CONNECTED. The node it picks must then appear both in the status view and as the
        // tunnel's host.
        assertTrue(AppHarness.runUntil(() -> VpnManager.state == VpnState.CONNECTED && manager.isConnected(), 10000));
        assertEquals(DefaultServerAdapter.nodeName(manager.currentNode), VpnStatusView.countrySelectText.getText().toString());
        assertEquals(manager.currentNode.host, SignalHelper.getInstance().vpnConfig.host);
    }

    @Test
    public void notificationOffLeavesForeground() {
        service = Robolectric.buildService(AppService.class).create().startCommand(0, 1);
        // The final argument true is what puts the service into the foreground, and the next
        // assertion checks that it did.
        NotificationHelper.getInstance().showNotification(service.get(), true, "on", "0 B/s", null);
        assertNotNull(shadowOf(service.get()).getLastForegroundNotification());

        open().notificationSwitch.performClick();
        assertTrue(shadowOf(service.get()).isForegroundStopped());
        assertTrue(NotificationHelper.getInstance().foregroundStopped);
    }

    @Test
    public void batteryAndPrivacyRows() {
        SettingActivity settings = open();
        assertFalse(settings.batterySwitch.isChecked());
        settings.batterySwitch.performClick();
        // Clicking does not turn the switch on; it only reflects whether the system reports the
        // app as exempt from battery optimizations. Once the PowerManager shadow reports the
        // exemption, a newly opened screen shows it checked.
        assertFalse(settings.batterySwitch.isChecked());
        shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE))
                .setIgnoringBatteryOptimizations(app.getPackageName(), true);
        assertTrue(open().batterySwitch.isChecked());

        // The privacy row hands off to a browser through an ACTION_VIEW intent; only the https
        // scheme is checked, not the full address.
        settings.privacyLayout.performClick();
        Intent browser = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https", browser.getData().getScheme());
    }

    @Test
    public void nativeAdOrPlaceholder() {
        SettingActivity noFill = open();
        // Without a filled ad the placeholder layout shows and the ad slot holds no views.
        assertEquals(View.VISIBLE, noFill.tempBigLayout.getVisibility());
        assertEquals(0, noFill.adPlaceholder.getChildCount());

        MobileAdsHolder.instance.core.fill("Fast", "Body", "Install", null);
        SettingActivity filled = open();
        assertEquals(View.GONE, filled.tempBigLayout.getVisibility());
        assertEquals(View.VISIBLE, filled.adPlaceholder.getVisibility());
        assertEquals("Fast", ((TextView) filled.adPlaceholder.findViewById(R.id.ad_headline)).getText().toString());

        // With every network cleared, the screen falls back to the placeholder even though an ad
        // would fill.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).clearAllNetworks();
        assertEquals(View.VISIBLE, open().tempBigLayout.getVisibility());
    }
}
