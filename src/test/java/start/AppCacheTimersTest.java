/*
 * Robolectric tests of the application's start. The first checks that the server list comes from
 * the on-disk cache when a cache exists, and from the server otherwise. The second checks which
 * numbered messages each resumed main screen leaves pending on the application's handler, before
 * and after GDPR acceptance and a connection. The reset after each test disconnects the tunnel,
 * closes the app and clears the manager's node and state.
 */
package start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;

import com.galrono.photovideomakerwithmusic.activity.MainActivity;
import com.galrono.photovideomakerwithmusic.app.MyApplicationContext;
import com.veltazo.lib.SignalHelper;
import com.veltazo.lib.utils.PreferUtil;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowVpnService;

import app.vpn.VpnManager;
import app.vpn.VpnState;
import app.vpn.core.AdEligibility;
import response.ServerConfig;
import signal.CacheServerThread;
import signal.TaskExecutor;
import testsupport.AppHarness;
import testsupport.ShadowVpnBuilder;

/** The application's start: the server list cache, and the timers each resumed screen sets. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowVpnBuilder.class)
public class AppCacheTimersTest {
    @BeforeClass
    public static void server() {
        AppHarness.startServer();
    }

    @After
    public void reset() {
        SignalHelper.getInstance().disconnect();
        AppHarness.closeApp();
        VpnManager.getInstance().currentNode = null;
        VpnManager.state = VpnState.IDLE;
    }

    @Test
    public void serverListComesFromTheCacheWhenThereIsOneElseFromTheServer() throws Exception {
        VpnManager manager = VpnManager.getInstance();
        // Waiting for the cache thread as well ensures both cache files are written before the
        // test reads them.
        assertTrue(AppHarness.runUntil(() -> manager.serverConfig != null && !CacheServerThread.running, 15000));
        File cache0 = new File(AdEligibility.getCachePath(manager.appContext, "cache_server_0"));
        File cache1 = new File(AdEligibility.getCachePath(manager.appContext, "cache_server_1"));
        ServerConfig cached = ServerConfig.parse(Files.readString(cache1.toPath()));
        cached.servers.get(0).country = "Cached";
        // Marking the first server in cache_server_1 proves the next load came from that file,
        // since the server itself never returns the country "Cached".
        Files.writeString(cache1.toPath(), cached.toString());
        manager.serverConfig = null;
        manager.startServerTest();
        assertTrue(AppHarness.runUntil(() -> manager.serverConfig != null, 5000));
        assertEquals("Cached", manager.serverConfig.servers.get(0).country);

        // With both files deleted, the load must go to the server. It then writes both caches with
        // identical content that parses back to the loaded config.
        assertTrue(cache0.delete() && cache1.delete());
        manager.serverConfig = null;
        manager.startServerTest();
        assertTrue(AppHarness.runUntil(() -> manager.serverConfig != null, 15000));
        assertNotEquals("Cached", manager.serverConfig.servers.get(0).country);
        assertEquals(Files.readString(cache0.toPath()), Files.readString(cache1.toPath()));
        assertEquals(manager.serverConfig.toString(), ServerConfig.parse(Files.readString(cache1.toPath())).toString());
    }

    @Test
    public void resumedScreenSetsTheTimersAsWritten() throws Exception {
        // An earlier test's app ended with onTerminate, which shut the shared executor down.
        TaskExecutor.instance = null;
        MyApplicationContext app = (MyApplicationContext) RuntimeEnvironment.getApplication();
        Handler timers = app.messageHandler;
        ActivityController<MainActivity> controller = AppHarness.screen(MainActivity.class).setup();
        assertTrue(app.lastResumeTime > 0);
        // Before GDPR is accepted, resuming leaves message 5 unqueued.
        assertFalse(timers.hasMessages(5));

        PreferUtil.saveBooleanValue(app, null, "accept_gdpr", true);
        controller.pause().resume();
        // Once accepted, a resume queues 5 and 4; 3, 0 and 1 stay unqueued while there is no
        // connection.
        assertTrue(timers.hasMessages(5) && timers.hasMessages(4));
        assertFalse(timers.hasMessages(3) || timers.hasMessages(0) || timers.hasMessages(1));

        VpnManager manager = VpnManager.getInstance();
        ShadowVpnService.setPrepareResult(null);
        controller.get().statusView.connectButton.performClick();
        assertTrue(AppHarness.runUntil(() -> manager.isConnected() && VpnManager.state == VpnState.CONNECTED, 10000));
        controller.pause().resume();
        assertTrue(timers.hasMessages(5) && timers.hasMessages(3) && timers.hasMessages(4) && timers.hasMessages(1));
        // Message 0 is pending exactly when the current node's latency is negative.
        assertEquals(manager.getCurrentNode().getLatency() < 0, timers.hasMessages(0));
        // Advancing 31 s fires the pending timers; the refresh they start records a success time
        // once it finishes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertTrue(AppHarness.runUntil(
                () -> PreferUtil.getLongValue(app, null, "vpn_refresh_succed_time", 0L) > 0, 10000));
        // The refresh goes on to ping the nodes and save the list: it ends here, not in the next test.
        TaskExecutor.getInstance().shutdown();
        assertTrue(TaskExecutor.getInstance().executor.awaitTermination(30, TimeUnit.SECONDS));
    }
}
