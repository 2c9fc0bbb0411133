/*
 * Drives the main screen through whole sessions under Robolectric, against the harness's local
 * server. The first test connects with a click and waits for CONNECTED. It then checks the button,
 * the status text, the elapsed timer and the notification, turns the service's screen off and
 * disconnects through the dialog. Finally it compares the summary screen with the node and with
 * the texts captured at disconnect. The second test checks that the ready state, shown with
 * emptied store data, raises no toast. Setup waits for the server config, and teardown resets the
 * static VpnManager state so that one test cannot leak into the next.
 */
package connect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.fastsupervpn.securevpnproxy.vpnbrowser.R;
import com.galrono.photovideomakerwithmusic.activity.DisconnectInformationActivity;
import com.galrono.photovideomakerwithmusic.activity.MainActivity;
import com.galrono.photovideomakerwithmusic.service.AppService;
import com.galrono.photovideomakerwithmusic.view.VpnStatusView;
import com.veltazo.lib.SignalHelper;
import com.veltazo.lib.SignalService;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVpnService;

import app.vpn.VpnManager;
import app.vpn.VpnState;
import data.AppDataStore;
import model.ServerNode;
import signal.MemInfoLoader;
import testsupport.AppHarness;

/**
 * A session on the main screen: connect, see it connected, disconnect through the dialog, and
 * read the session summary. The choreographer is paused so that animations advance the clock only
 * as the harness does.
 */
@RunWith(RobolectricTestRunner.class)
public class ConnectJourneyTest {
    ActivityController<MainActivity> controller;

    @BeforeClass
    public static void server() {
        // Started once per class; every test in the class then uses the same server.
        AppHarness.startServer();
    }

    @Before
    public void phone() {
        // A null prepare result makes the VPN consent check pass, so connect() never asks for
        // permission here.
        ShadowVpnService.setPrepareResult(null);
        ShadowChoreographer.setPaused(true);
        // The node list arrives asynchronously; a test may wait up to 15 seconds for it.
        assertTrue(AppHarness.runUntil(() -> VpnManager.getInstance().serverConfig != null, 15000));
    }

    @After
    public void reset() {
        // VpnManager and SignalHelper are singletons that outlive the activity, so the tunnel,
        // node and static state are reset after every test.
        SignalHelper.getInstance().disconnect();
        AppHarness.closeApp();
        VpnManager.getInstance().currentNode = null;
        VpnManager.state = VpnState.IDLE;
        ShadowChoreographer.setPaused(false);
    }

    @Test
    public void connectThenDisconnectShowsSessionSummary() {
        VpnManager manager = VpnManager.getInstance();
        controller = AppHarness.screen(MainActivity.class).setup();
        MainActivity main = controller.get();
        // currentNode is read only after the services started by the activity have run.
        AppHarness.runStartedServices();
        ServerNode node = manager.currentNode;
        assertNotNull(node);
        TextView status = main.findViewById(R.id.vpn_status_msg);

        main.statusView.connectButton.performClick();
        AppHarness.runStartedServices();
        // Both the manager's connected check and the static state must agree before the test goes
        // on.
        assertTrue(AppHarness.runUntil(() -> manager.isConnected() && VpnManager.state == VpnState.CONNECTED, 10000));
        // The normal path is expected rather than the fast path, and the tunnel must target the
        // chosen node's host.
        assertFalse(manager.fastConnect);
        assertEquals(node.host, SignalHelper.getInstance().vpnConfig.host);
        // Running 1500 ms lets the texts settle and the timer tick. The regex accepts 00:00:01
        // through 00:00:09, so at least one second must have been counted, but fewer than ten.
        AppHarness.runFor(1500);
        assertEquals(main.getString(R.string.op_connected), main.statusView.connectButton.getText().toString());
        assertEquals(main.getString(R.string.label_connect_succ), status.getText().toString());
        String time = VpnStatusView.connectTimeText.getText().toString();
        assertTrue(time, time.matches("00:00:0[1-9]"));
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(AppHarness.runUntil(() -> !shadowOf(nm).getAllNotifications().isEmpty(), 5000));

        // With the screen off the monitor thread writes no speed, so only the disconnect sets the texts.
        assertTrue(AppHarness.screenOff(AppService.instance));

        // This click opens the disconnect dialog. Time and download are captured before
        // confirming, because the summary must show these values while the main screen resets
        // them.
        main.statusView.connectButton.performClick();
        String shownTime = VpnStatusView.connectTimeText.getText().toString();
        String shownDown = VpnStatusView.downloadText.getText().toString();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        Intent[] next = new Intent[1];
        // The intent is stored in a one-element array because a lambda can only capture
        // effectively final locals.
        assertTrue(AppHarness.runUntil(() -> (next[0] = shadowOf(main).getNextStartedActivity()) != null, 10000));
        assertEquals(DisconnectInformationActivity.class.getName(), next[0].getComponent().getClassName());
        assertFalse(SignalService.isConnected());
        assertEquals(main.getString(R.string.label_connect_ready), status.getText().toString());
        assertEquals(main.getString(R.string.op_connect), main.statusView.connectButton.getText().toString());
        assertEquals("00 kb/s", VpnStatusView.downloadText.getText().toString());

        // Built from the very intent that main started, so the summary reads the session data that
        // this intent carries.
        DisconnectInformationActivity info = AppHarness.screen(DisconnectInformationActivity.class, next[0])
                .setup().get();
        assertEquals(node.country, info.countryNameText.getText().toString());
        assertEquals(node.id, info.countryIdText.getText().toString());
        assertEquals(shownTime, info.timeText.getText().toString());
        assertEquals(shownDown, info.downloadText.getText().toString());
        // The flag drawable must come from the resource named flag_ plus the node's country code,
        // looked up by name.
        assertEquals(info.getResources().getIdentifier("flag_" + node.countryCode, "drawable", info.getPackageName()),
                shadowOf(info.flagImage.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void readyStateWhoseAnimationIsNotLoadedShowsNoConnectedToast() {
        MainActivity main = AppHarness.screen(MainActivity.class).setup().get();
        // Waits until MemInfoLoader has stopped before the store is altered.
        assertTrue(AppHarness.runUntil(() -> !MemInfoLoader.running, 5000));
        AppDataStore store = AppDataStore.getInstance();
        // 4L << 20 is 4,194,304.
        store.memTotal = 4L << 20;
        store.results.clear();
        store.compositions.clear();
        // Resetting here makes the count below cover only showReadyState.
        ShadowToast.reset();
        main.statusView.showReadyState();
        assertEquals(0, ShadowToast.shownToastCount());
        assertEquals(main.getString(R.string.label_connect_ready),
                ((TextView) main.findViewById(R.id.vpn_status_msg)).getText().toString());
    }
}
