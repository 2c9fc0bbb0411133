/*
 * Exercises how VpnManager moves between nodes when probes fail, through the main screen and the
 * local server's down and silent host sets. The recorder logs the id of each node switched to.
 * connectUntilFail clicks connect, waits for FAIL and returns the status text. The tests cover
 * list-order mode 0, which walks every node before failing and reporting, a probe that is still
 * unanswered at thirty seconds, and same-city mode 1, whose node choice is also checked directly
 * through findNextNode.
 */
package connect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.TextView;

import com.fastsupervpn.securevpnproxy.vpnbrowser.R;
import com.galrono.photovideomakerwithmusic.activity.MainActivity;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.veltazo.lib.SignalHelper;
import com.veltazo.lib.SignalService;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowVpnService;

import app.vpn.VpnManager;
import app.vpn.VpnState;
import listener.ConnectionListener;
import localserver.LocalServer;
import model.ServerNode;
import response.ServerConfig;
import signal.TaskExecutor;
import testsupport.AppHarness;

/**
 * A node whose probe fails hands over to the next one; with none left the attempt fails. The probe
 * checks the first three nodes of the list, so those are marked down.
 */
@RunWith(RobolectricTestRunner.class)
public class FailoverTest {
    VpnManager manager;
    ActivityController<MainActivity> controller;
    List<String> tried = Collections.synchronizedList(new ArrayList<>());
    ConnectionListener recorder = new ConnectionListener() {
        public void onNodeChanged(ServerNode node) {
            tried.add(node.id);
        }
    };

    @BeforeClass
    public static void server() {
        AppHarness.startServer();
    }

    @Before
    public void phone() {
        ShadowVpnService.setPrepareResult(null);
        ShadowChoreographer.setPaused(true);
        // If the shared executor was shut down, the singleton is cleared so that getInstance
        // builds a new one.
        if (TaskExecutor.getInstance().executor.isShutdown()) {
            TaskExecutor.instance = null;
        }
        manager = VpnManager.getInstance();
        assertTrue(AppHarness.runUntil(() -> manager.serverConfig != null, 15000));
        LocalServer.downHosts.addAll(Arrays.asList("127.0.0.2", "127.0.0.4"));
        controller = AppHarness.screen(MainActivity.class).setup();
        AppHarness.runStartedServices();
        manager.listeners.add(recorder);
    }

    @After
    public void reset() {
        manager.listeners.remove(recorder);
        SignalHelper.getInstance().disconnect();
        AppHarness.closeApp();
        manager.currentNode = null;
        // Tests set mode 1, so it goes back to list order here.
        manager.mode = 0;
        VpnManager.state = VpnState.IDLE;
        LocalServer.downHosts.retainAll(Collections.singleton("127.0.0.3"));
        ShadowChoreographer.setPaused(false);
    }

    /**
     * tried is cleared before the click, so it holds only this attempt's switches. Running 300 ms
     * after FAIL lets the error text reach the screen.
     */
    private String connectUntilFail() {
        MainActivity main = controller.get();
        tried.clear();
        main.statusView.connectButton.performClick();
        AppHarness.runStartedServices();
        assertTrue(AppHarness.runUntil(() -> VpnManager.state == VpnState.FAIL, 20000));
        AppHarness.runFor(300);
        return ((TextView) main.findViewById(R.id.vpn_status_msg)).getText().toString();
    }

    @Test
    public void listOrderModeTriesEveryNodeThenFailsAndReports() {
        // Posts are counted first, so only a post made after this attempt is inspected.
        int posts = LocalServer.statsBodies.size();
        String status = connectUntilFail();
        // Three switches for four used nodes: the starting node, then de-1, jp-1 and gb-1, with
        // the tunnel left on the last host.
        assertEquals(Arrays.asList("de-1", "jp-1", "gb-1"), tried);
        assertEquals(4, manager.usedNodes.size());
        assertEquals("127.0.0.5", SignalHelper.getInstance().vpnConfig.host);
        MainActivity main = controller.get();
        assertEquals(main.getString(R.string.label_connect_error), status);
        assertEquals(main.getString(R.string.op_retry), main.statusView.connectButton.getText().toString());
        assertTrue(AppHarness.runUntil(() -> !SignalService.isConnected(), 5000));

        boolean logged = false;
        // Looks for a failure result event that names gb-1, the last node tried.
        for (FirebaseAnalytics.Event e : FirebaseAnalytics.getInstance(main).events) {
            Bundle p = e.params;
            logged |= e.name.equals("vpn_connect_result") && "fail".equals(p.getString("result"))
                    && "gb-1".equals(p.getString("server_id"));
        }
        assertTrue(logged);
        String session = manager.sessionId;
        // Waits until the newest stats post is a new one containing this session, then expects it
        // to say failed after 4 tries.
        assertTrue(AppHarness.runUntil(() -> LocalServer.statsBodies.size() > posts
                && LocalServer.statsBodies.get(LocalServer.statsBodies.size() - 1).contains(session), 10000));
        String body = LocalServer.statsBodies.get(LocalServer.statsBodies.size() - 1);
        assertTrue(body, body.contains("\"status\":\"failed\"") && body.contains("\"times\":4"));
    }

    @Test
    public void attemptStillProbingAfterThirtySecondsFailsAndIsReportedOnce() {
        List<String> failed = Collections.synchronizedList(new ArrayList<>());
        ConnectionListener reports = new ConnectionListener() {
            public void onConnectFailed() {
                failed.add(manager.sessionId);
            }
        };
        manager.listeners.add(reports);
        // With these hosts silent, the attempt is expected to remain in CONNECTING until the time
        // limit passes.
        LocalServer.silentHosts.addAll(Arrays.asList("127.0.0.2", "127.0.0.4"));
        try {
            MainActivity main = controller.get();
            long start = SystemClock.uptimeMillis();
            main.statusView.connectButton.performClick();
            AppHarness.runStartedServices();
            // The tunnel service must be up before the clock is moved.
            assertTrue(AppHarness.runUntil(SignalService::isConnected, 5000));
            // Idles until 29 seconds after the click. If 400 ms have already passed, it idles
            // 28,600 ms, and the attempt must still be CONNECTING.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(start + 29000 - SystemClock.uptimeMillis()));
            assertEquals(VpnState.CONNECTING, VpnManager.state);
            // Two more seconds pass the 30-second mark, after which FAIL must follow.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            assertTrue(AppHarness.runUntil(() -> VpnManager.state == VpnState.FAIL, 5000));
            AppHarness.runFor(500);
            assertEquals(main.getString(R.string.label_connect_error),
                    ((TextView) main.findViewById(R.id.vpn_status_msg)).getText().toString());
            // A single onConnectFailed call, for this session, shows that the timeout is reported
            // once.
            assertEquals(Collections.singletonList(manager.sessionId), failed);
        } finally {
            manager.listeners.remove(reports);
            LocalServer.silentHosts.clear();
            // Lets pending work run after the hosts are cleared, so it does not spill into the
            // next test.
            AppHarness.runFor(200);
        }
    }

    @Test
    public void sameCityModeFailsWhenNoSiblingIsLeft() {
        manager.mode = 1;
        connectUntilFail();
        // No same-city sibling exists, so no switch happens and only the first node is used.
        assertTrue(tried.isEmpty());
        assertEquals(1, manager.usedNodes.size());
    }

    @Test
    public void sameCityModeKeepsToCityThenCountry() throws Exception {
        ServerConfig config = manager.serverConfig;
        // Four nodes: a and d share country X and city C1, b is in C1 but in country Y, and c is
        // in X but in city C2.
        manager.serverConfig = ServerConfig.parse("{\"servers\":["
                + "{\"id\":\"a\",\"host\":\"10.0.0.1\",\"country\":\"X\",\"city\":\"C1\"},"
                + "{\"id\":\"b\",\"host\":\"10.0.0.2\",\"country\":\"Y\",\"city\":\"C1\"},"
                + "{\"id\":\"c\",\"host\":\"10.0.0.3\",\"country\":\"X\",\"city\":\"C2\"},"
                + "{\"id\":\"d\",\"host\":\"10.0.0.4\",\"country\":\"X\",\"city\":\"C1\"}]}");
        try {
            List<ServerNode> nodes = manager.serverConfig.servers;
            manager.mode = 1;
            manager.currentNode = nodes.get(0);
            manager.usedNodes.clear();
            manager.usedNodes.put("10.0.0.1", nodes.get(0));
            // From a, with a used, the next node is d, the one that matches both city and country.
            assertEquals("d", manager.findNextNode(false).id);
            manager.usedNodes.put("10.0.0.4", nodes.get(3));
            // With a and d used, b (other country) and c (other city) do not qualify, so there is
            // no next node.
            assertNull(manager.findNextNode(false));
            // Node e has country X and no city, so the choice falls to country alone, and c is the
            // unused node in X.
            manager.currentNode = ServerConfig.parse(
                    "{\"servers\":[{\"id\":\"e\",\"host\":\"10.0.0.9\",\"country\":\"X\"}]}").servers.get(0);
            assertEquals("c", manager.findNextNode(false).id);
            manager.mode = 0;
            // List order ignores city and country and returns the first unused node, b.
            assertEquals("b", manager.findNextNode(false).id);
        } finally {
            // The real config is restored and the used nodes are cleared even if an assertion
            // fails.
            manager.serverConfig = config;
            manager.usedNodes.clear();
        }
    }
}
