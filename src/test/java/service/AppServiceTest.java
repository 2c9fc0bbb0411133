/*
 * Robolectric tests of the VPN foreground service while it runs against a local test server. setUp
 * waits for the server list, installs a fresh VpnManager, opens the main screen and captures the
 * AppService it starts. Helpers then pick nodes by host, connect, read the notification posted
 * under id -1, and fake other VPN networks. tearDown reverses every shared change: the tunnel, the
 * ports the probe test altered, remote config, the manager and the notification helper.
 */
package service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Looper;

import com.fastsupervpn.securevpnproxy.vpnbrowser.R;
import com.galrono.photovideomakerwithmusic.activity.MainActivity;
import com.galrono.photovideomakerwithmusic.service.AppService;
import com.galrono.photovideomakerwithmusic.view.VpnStatusView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.veltazo.lib.SignalHelper;
import com.veltazo.lib.SignalService;

import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowTrafficStats;
import org.robolectric.shadows.ShadowVpnService;

import adapters.DefaultServerAdapter;
import app.ads.listener.RemoteConfigFetchListener;
import app.vpn.VpnManager;
import app.vpn.VpnState;
import app.vpn.core.NotificationHelper;
import app.vpn.core.VpnPrefs;
import config.RemoteConfig;
import model.ConnectedTimeRecord;
import model.ServerNode;
import signal.CacheServerThread;
import testsupport.AppHarness;

/**
 * AppService while a connection is up: the monitor and its notification, the dropped-tunnel
 * restart, the node probe and server switch, and the automatic disconnects.
 */
@RunWith(RobolectricTestRunner.class)
public class AppServiceTest {
    private Application app;
    private VpnManager manager;
    /**
     * The manager in place before setUp; tearDown reinstalls it so other test classes keep the
     * instance the app's start built.
     */
    private VpnManager savedManager;
    private MainActivity main;
    private AppService service;
    private NotificationManager notifications;
    /**
     * Original ports of the nodes the probe test points at port 1; tearDown writes them back
     * because the node objects come from the shared server list.
     */
    private final Map<ServerNode, Integer> ports = new HashMap<>();

    @BeforeClass
    public static void server() {
        AppHarness.startServer();
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        ShadowVpnService.setPrepareResult(null);
        ShadowChoreographer.setPaused(true);
        // The app's start loads the server list on a thread of its own; a fresh manager is made
        // once that thread is done, so that it cannot hand the list to the manager set aside.
        assertTrue(AppHarness.runUntil(() -> !CacheServerThread.running, 15000));
        NotificationHelper.instance = null;
        savedManager = VpnManager.instance;
        VpnManager.instance = null;
        // Clearing the instance first forces getOrCreate to build a new manager; startServerTest
        // then fills serverConfig, which the node helper and connect need.
        manager = VpnManager.getOrCreate(app);
        manager.startServerTest();
        assertTrue(AppHarness.runUntil(() -> manager.serverConfig != null, 15000));
        main = AppHarness.screen(MainActivity.class).setup().get();
        // The main screen starts AppService asynchronously, so the test polls until the static
        // instance appears.
        assertTrue(AppHarness.runUntil(() -> AppService.instance != null, 5000));
        service = AppService.instance;
        notifications = app.getSystemService(NotificationManager.class);
    }

    @After
    public void tearDown() {
        SignalHelper.getInstance().disconnect();
        AppHarness.closeApp();
        ports.forEach((node, port) -> node.port = port);
        FirebaseRemoteConfig.getInstance().serverValues.clear();
        RemoteConfig.instance = null;
        VpnManager.state = VpnState.IDLE;
        VpnManager.instance = savedManager;
        NotificationHelper.instance = null;
    }

    /**
     * Linear search of the loaded server list by host; a missing host fails the test with an
     * AssertionError carrying that host.
     */
    private ServerNode node(String host) {
        for (ServerNode n : manager.serverConfig.servers) {
            if (n.host.equals(host)) {
                return n;
            }
        }
        throw new AssertionError(host);
    }

    private void connect(String host) {
        manager.setCurrentNode(node(host));
        manager.connect();
        AppHarness.runStartedServices();
        // Polling waits for two conditions, the manager's state and the tunnel actually up, since
        // one can change before the other.
        assertTrue("connected", AppHarness.runUntil(
                () -> VpnManager.state == VpnState.CONNECTED && manager.isConnected(), 10000));
    }

    /** The remote config holds net_config; the main screen's fetch takes it, as at its start. */
    private void netConfig(String json) {
        FirebaseRemoteConfig.getInstance().serverValues.put("net_config", json);
        main.remoteConfig.fetch().addOnCompleteListener(new RemoteConfigFetchListener(main));
        // Idling the main looper runs the fetch's completion listener, so the new net_config is in
        // effect when this returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Notification notification() {
        return shadowOf(notifications).getNotification(-1);
    }

    private String title() {
        Notification n = notification();
        // Returns null when nothing is posted under id -1, so polls can wait for the notification
        // to disappear without throwing.
        return n == null ? null : String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE));
    }

    private boolean titleIs(int res, long ms) {
        return AppHarness.runUntil(() -> app.getString(res).equals(title()), ms);
    }

    private void screen(String action) {
        app.sendBroadcast(new Intent(action));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Always clears all networks first. With otherVpn true it adds one connected network whose
     * info and capabilities both mark it as a VPN, so it reads as a VPN other than this app's own
     * tunnel.
     */
    private void setNetworks(boolean otherVpn) {
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        shadowOf(cm).clearAllNetworks();
        if (otherVpn) {
            Network vpn = ShadowNetwork.newInstance(42);
            shadowOf(cm).addNetwork(vpn, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                    ConnectivityManager.TYPE_VPN, 0, true, NetworkInfo.State.CONNECTED));
            NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
            shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_VPN);
            shadowOf(cm).setNetworkCapabilities(vpn, caps);
        }
    }

    @Test
    public void notificationFollowsConnection() {
        ServerNode node = manager.currentNode;
        main.statusView.connectButton.performClick();
        AppHarness.runStartedServices();
        assertTrue(AppHarness.runUntil(() -> manager.isConnected() && VpnManager.state == VpnState.CONNECTED, 10000));

        assertTrue(titleIs(R.string.op_connected, 3000));
        // The expected text reads 300000 received and 100000 sent bytes as 300 kB/s and 100 kB/s.
        // Both the notification and the status view must show these values before the poll ends.
        ShadowTrafficStats.setTotalRxBytes(300000);
        ShadowTrafficStats.setTotalTxBytes(100000);
        String speeds = "Down: 300 kB/s  Up: 100 kB/s";
        assertTrue(AppHarness.runUntil(() -> speeds.equals(notification().extras.getCharSequence(Notification.EXTRA_TEXT))
                && "100 kB/s".equals(VpnStatusView.uploadText.getText().toString())
                && "300 kB/s".equals(VpnStatusView.downloadText.getText().toString()), 3000));
        Notification n = notification();
        assertEquals("Thunder.VPN.Notification", n.getChannelId());
        assertNotNull(service.notifier.largeIcon);
        // assertSame requires the icon to be the very bitmap getFlagBitmap returns for the node's
        // country, not just an equal one.
        assertSame(service.notifier.getFlagBitmap(node.countryCode), service.notifier.largeIcon);
        assertNotNull(shadowOf(service).getLastForegroundNotification());
        assertFalse(shadowOf(service).isForegroundStopped());
        // With false the service leaves the foreground, but the notification itself stays posted.
        service.notifier.showNotification(service, false, "Paused", "", null);
        assertTrue(shadowOf(service).isForegroundStopped());
        assertNotNull(notification());
        assertEquals(MainActivity.class.getName(),
                shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());

        main.statusView.connectButton.performClick();
        // Tapping connect while connected raises a confirmation dialog; its OK button does the
        // disconnect.
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btn_ok).performClick();
        assertTrue(AppHarness.runUntil(() -> notification() == null && service.monitorThread == null
                && !SignalService.isConnected(), 10000));
        // The extra 1.5 s checks that no later monitor refresh posts the notification again after
        // the disconnect.
        AppHarness.runFor(1500);
        assertNull(notification());
    }

    @Test
    public void droppedTunnelRestartsOrGoesIdleForAnotherVpn() {
        connect("127.0.0.2");
        assertTrue(titleIs(R.string.op_connected, 3000));
        // Dropping the tunnel directly, not through the manager, simulates the connection being
        // lost while the app still means to be connected.
        SignalHelper.getInstance().disconnect();
        assertTrue(AppHarness.runUntil(() -> app.getString(R.string.op_tap_connect).equals(title())
                && shadowOf(service).isForegroundStopped() && notification() != null, 4000));
        // The flag test requires the tap-to-connect notification not to be ongoing, so it can be
        // swiped away; sending its delete intent then removes it.
        assertEquals(0, notification().flags & Notification.FLAG_ONGOING_EVENT);
        app.sendBroadcast(shadowOf(notification().deleteIntent).getSavedIntent());
        assertTrue(AppHarness.runUntil(() -> notification() == null, 2000));

        // Message 201 is queued within 11 s. Advancing the main looper by 4 s delivers it, and the
        // tunnel comes back on the same host.
        assertTrue(AppHarness.runUntil(() -> service.mainHandler.hasMessages(201), 11000));
        assertNull(notification());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        AppHarness.runStartedServices();
        assertTrue(SignalService.isConnected());
        assertEquals("127.0.0.2", SignalHelper.getInstance().vpnConfig.host);
        assertTrue(titleIs(R.string.op_connected, 3000));

        SignalHelper.getInstance().disconnect();
        // With another VPN network present, the same message leaves the app IDLE with no
        // notification instead of reconnecting.
        setNetworks(true);
        service.mainHandler.sendEmptyMessage(201);
        assertTrue(AppHarness.runUntil(() -> VpnManager.state == VpnState.IDLE && notification() == null, 3000));
        assertFalse(SignalService.isConnected());
    }

    @Test
    public void screenOffStopsNotificationRefresh() {
        connect("127.0.0.2");
        assertTrue(titleIs(R.string.op_connected, 3000));
        // The harness helper returns whether the service took the screen-off state. Cancelling the
        // notification then shows that nothing reposts it for 2.5 s, until screen-on resumes the
        // refresh.
        assertTrue(AppHarness.screenOff(service));
        notifications.cancel(-1);
        AppHarness.runFor(2500);
        assertNull(notification());
        screen(Intent.ACTION_SCREEN_ON);
        assertTrue(titleIs(R.string.op_connected, 2500));
    }

    @Test
    public void failedProbesSwitchToFastestOtherServer() {
        for (ServerNode n : manager.serverConfig.servers) {
            n.latency = 0;
            n.pingTime = 0;
            if (!n.host.equals("127.0.0.4")) {
                ports.put(n, n.port);
                n.port = 1;
            }
        }
        connect("127.0.0.3");
        // Stopping the service's own monitor leaves the MonitorThread made here as the only caller
        // of checkTraffic, so the failure count moves only when the test says.
        AppService.monitorRunning = false;
        service.monitorThread.interrupt();
        SignalService tunnel = SignalService.instance;
        AppService.MonitorThread monitor = service.new MonitorThread();
        SignalService.txBytes = 1;

        // With txBytes at 1 the probe fails once. Raising txBytes by 100 before the next check
        // resets the count to 0.
        monitor.checkTraffic(30);
        assertTrue(AppHarness.runUntil(() -> service.failedPings.get() == 1 && !AppService.pingInProgress, 8000));
        SignalService.txBytes += 100;
        monitor.checkTraffic(10);
        assertEquals(0, service.failedPings.get());

        for (int i = 1; i <= 2; i++) {
            monitor.checkTraffic(30);
            int failures = i;
            assertTrue(AppHarness.runUntil(() -> service.failedPings.get() == failures && !AppService.pingInProgress, 8000));
        }
        monitor.checkTraffic(30);
        assertTrue(AppHarness.runUntil(() -> SignalService.isConnected() && SignalService.instance != tunnel
                && !service.switchingServer.get(), 10000));
        assertEquals("127.0.0.4", manager.currentNode.host);
        assertEquals("127.0.0.4", SignalHelper.getInstance().vpnConfig.host);
        assertEquals(DefaultServerAdapter.nodeName(manager.currentNode), VpnStatusView.countrySelectText.getText().toString());
        assertEquals(VpnState.CONNECTED, VpnManager.state);

        SignalService current = SignalService.instance;
        // While switchingServer is already set, message 401 leaves the tunnel alone, and the flag
        // ends up cleared afterwards.
        service.switchingServer.set(true);
        service.mainHandler.obtainMessage(401, node("127.0.0.4")).sendToTarget();
        AppHarness.runFor(1500);
        assertSame(current, SignalService.instance);
        assertTrue(SignalService.isConnected());
        assertFalse(service.switchingServer.get());
    }

    @Test
    public void destroyedServiceEndsItsMonitorThread() throws Exception {
        connect("127.0.0.2");
        Thread monitor = service.monitorThread;
        service.onDestroy();
        // join waits at most 3 s, so a monitor thread that ignores onDestroy fails the test
        // instead of hanging it.
        monitor.join(3000);
        assertFalse(monitor.isAlive());
    }

    @Test
    public void expiredAccountAndLongOutageDisconnect() throws Exception {
        connect("127.0.0.2");
        AppService.MonitorThread monitor = service.new MonitorThread();
        // On a free node this check leaves the connection up; marking the node premium makes the
        // same call disconnect. The finally block restores the flag on the shared node even if the
        // poll fails.
        monitor.checkExpiry(307);
        AppHarness.runFor(300);
        assertTrue(manager.isConnected());

        node("127.0.0.2").premium = true;
        try {
            monitor.checkExpiry(307);
            assertTrue(AppHarness.runUntil(() -> VpnManager.state == VpnState.DISCONNECT && !SignalService.isConnected(), 5000));
        } finally {
            node("127.0.0.2").premium = false;
        }

        connect("127.0.0.2");
        setNetworks(false);
        // The last network check is dated two minutes back and no networks exist. With net_config
        // disabled the connection survives, and with it enabled and time 0 the app disconnects and
        // logs auto_disconnect_no_net.
        service.lastNetCheckTime.set(System.currentTimeMillis() - 2 * 60 * 1000);
        netConfig("{\"enable\":false,\"time\":1}");
        monitor.checkNetwork(47);
        AppHarness.runFor(300);
        assertTrue(manager.isConnected());

        netConfig("{\"enable\":true,\"time\":0}");
        monitor.checkNetwork(47);
        assertTrue(AppHarness.runUntil(() -> VpnManager.state == VpnState.DISCONNECT && !SignalService.isConnected(), 5000));
        List<FirebaseAnalytics.Event> events = FirebaseAnalytics.getInstance(app).events;
        // The events list is read while holding its lock because the app's threads may log to it
        // during the stream.
        synchronized (events) {
            assertTrue(events.stream().anyMatch(e -> e.name.equals("auto_disconnect_no_net")));
        }
    }

    @Test
    public void usageParamsBucketHoursSinceConnect() {
        long hour = 60 * 60 * 1000;
        VpnPrefs.clearConnectedTime(app, null);
        assertNull(service.buildUsageParams());
        // Each pair gives minutes since connect and the expected used_time bucket. For example, 90
        // minutes is 1.5 hours and lands in "1", and 1380 minutes is exactly 23 hours and gives
        // "23".
        String[][] cases = {{"10", "<1"}, {"90", "1"}, {"1380", "23"}, {"1500", ">=24"}};
        for (String[] c : cases) {
            ConnectedTimeRecord record = new ConnectedTimeRecord();
            record.startTime = System.currentTimeMillis() - Long.parseLong(c[0]) * 60 * 1000;
            VpnPrefs.saveConnectState(app, record);
            assertEquals(c[0], c[1], service.buildUsageParams().get("used_time"));
        }
        ConnectedTimeRecord future = new ConnectedTimeRecord();
        future.startTime = System.currentTimeMillis() + hour;
        VpnPrefs.saveConnectState(app, future);
        // A start time an hour ahead yields null, as does having no saved record at all.
        assertNull(service.buildUsageParams());
    }
}
