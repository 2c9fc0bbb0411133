/*
 * Checks VpnManager.connect and createVpnConfig directly, with a recording listener that turns
 * each callback into one word in heard. Each refusal case sets a single condition, calls connect,
 * drains the main looper and expects exactly one word. The config test reads group settings, user
 * credentials and bypass lists out of the built VpnConfig. The fast path test marks the node as
 * freshly pinged and other hosts as down. Setup picks the first server, and teardown removes every
 * preference, remote value and down host that a test may have set.
 */
package connect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Looper;

import com.fastsupervpn.securevpnproxy.vpnbrowser.R;
import com.galrono.photovideomakerwithmusic.activity.MainActivity;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.veltazo.lib.SignalHelper;
import com.veltazo.lib.model.VpnConfig;
import com.veltazo.lib.utils.PreferUtil;
import com.veltazo.lib.utils.encry.SignalEncry;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVpnService;

import app.vpn.VpnManager;
import app.vpn.VpnState;
import app.vpn.core.ConnectionStatsReporter;
import config.RemoteConfig;
import listener.ConnectionListener;
import localserver.LocalServer;
import model.ServerNode;
import response.ServerConfig;
import testsupport.AppHarness;

/** What connect() refuses, what the tunnel's config holds, and the fast path. */
@RunWith(RobolectricTestRunner.class)
public class ConnectRulesTest {
    VpnManager manager;
    Context ctx;
    /**
     * A synchronized list, so callbacks added from any thread are safely seen by the asserting
     * thread.
     */
    List<String> heard = Collections.synchronizedList(new ArrayList<>());
    ConnectionListener recorder = new ConnectionListener() {
        public void onPermissionNeeded() { heard.add("permission"); }
        public void onAlreadyConnecting() { heard.add("connecting"); }
        public void onAlreadyConnected() { heard.add("connected"); }
        public void onBlocked() { heard.add("blocked"); }
        public void onServerSwitch() { heard.add("switch"); }
        public void onConnectError() { heard.add("error"); }
    };

    @BeforeClass
    public static void server() {
        AppHarness.startServer();
    }

    @Before
    public void phone() {
        ShadowVpnService.setPrepareResult(null);
        ShadowChoreographer.setPaused(true);
        manager = VpnManager.getInstance();
        ctx = manager.appContext;
        assertTrue(AppHarness.runUntil(() -> manager.serverConfig != null, 15000));
        manager.listeners.add(recorder);
        // Every test starts on the first server of the default group.
        manager.currentNode = manager.serverConfig.servers.get(0);
    }

    @After
    public void reset() {
        manager.listeners.remove(recorder);
        SignalHelper.getInstance().disconnect();
        AppHarness.closeApp();
        manager.currentNode = null;
        VpnManager.state = VpnState.IDLE;
        // Drops the hosts added by tests and keeps only the one preset entry.
        LocalServer.downHosts.retainAll(Collections.singleton("127.0.0.3"));
        // Removes the shared preference keys used by connect and these tests, so the blocked flag,
        // registration and ping time do not carry over.
        for (String key : new String[]{"illegal", "register_info", "ping_succ_time", "connect_un_unregister_token"}) {
            PreferUtil.getSharePers(ctx, null).edit().remove(key).commit();
        }
        PreferUtil.getSharePers(ctx, "disable_app_list").edit().clear().commit();
        // Clearing the remote values and dropping the cached RemoteConfig instance forces a fresh
        // read in the next test.
        FirebaseRemoteConfig.getInstance().serverValues.clear();
        RemoteConfig.instance = null;
        ShadowChoreographer.setPaused(false);
    }

    /**
     * heard is cleared first, so each assertion sees only the callbacks of this one connect();
     * idling the main looper runs whatever connect posted.
     */
    private void connectAndIdle() {
        heard.clear();
        manager.connect();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void connectRefusesWithoutConsentNetworkOrConfigAndWhenBlockedOrVip() {
        // A non-null prepare intent means consent is missing, which connect reports as permission.
        ShadowVpnService.setPrepareResult(new Intent("consent"));
        connectAndIdle();
        assertEquals(Arrays.asList("permission"), heard);
        ShadowVpnService.setPrepareResult(null);

        // The value 400 under illegal is reported as blocked; writing 200 afterwards lets the
        // later cases get past this check.
        PreferUtil.saveIntValue(ctx, null, "illegal", 400);
        connectAndIdle();
        assertEquals(Arrays.asList("blocked"), heard);
        PreferUtil.saveIntValue(ctx, null, "illegal", 200);

        // A node from the VIP group, for a user who is not VIP, is answered with a server switch,
        // and the state stays IDLE.
        manager.currentNode = manager.serverConfig.vipGroup.servers.get(0);
        connectAndIdle();
        assertEquals(Arrays.asList("switch"), heard);
        assertEquals(VpnState.IDLE, VpnManager.state);

        ServerConfig config = manager.serverConfig;
        // With no config, connect reports an error and moves to ERROR; the config is put back
        // right after the call.
        manager.serverConfig = null;
        connectAndIdle();
        manager.serverConfig = config;
        assertEquals(Arrays.asList("error"), heard);
        assertEquals(VpnState.ERROR, VpnManager.state);

        // Every network's info is saved, all networks are removed for one connect, and they are
        // then restored. With none present, connect shows only the no-network toast and calls no
        // listener.
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        Network[] networks = cm.getAllNetworks();
        NetworkInfo[] infos = new NetworkInfo[networks.length];
        for (int i = 0; i < networks.length; i++) {
            infos[i] = cm.getNetworkInfo(networks[i]);
        }
        shadowOf(cm).clearAllNetworks();
        connectAndIdle();
        for (int i = 0; i < networks.length; i++) {
            shadowOf(cm).addNetwork(networks[i], infos[i]);
        }
        assertEquals(ctx.getString(R.string.tip_no_network_desc), ShadowToast.getTextOfLatestToast());
        assertTrue(heard.isEmpty());
    }

    @Test
    public void vpnConfigTakesGroupSettingsUserAndBypassApps() throws Exception {
        ServerConfig config = manager.serverConfig;
        VpnConfig vpn = manager.createVpnConfig(manager.getUserInfo());
        assertEquals(config.settings.dnsServers, vpn.dnsServers);
        assertEquals(config.settings.mtu, vpn.mtu);
        // The default group gives TCP ports 443 and 8443 and UDP ports 53 and 500.
        assertEquals("[443, 8443]", Arrays.toString(vpn.tcpPorts));
        assertEquals("[53, 500]", Arrays.toString(vpn.udpPorts));
        assertEquals(manager.currentNode.host, vpn.host);
        assertEquals(manager.currentNode.key, vpn.key);
        assertNull(vpn.blackList);
        // With no registration saved, the user id is 0 and the token is positive, and the token
        // stays the same on a second build.
        assertEquals(0L, vpn.userId);
        assertTrue(vpn.userToken > 0);
        assertEquals(vpn.userToken, manager.createVpnConfig(manager.getUserInfo()).userToken);

        // A saved disabled-app set and a remote bypass list are both in place. The main screen is
        // opened and destroyed before the config is built again.
        PreferUtil.saveSet(ctx, "disable_app_list", "disable_app_list", new HashSet<>(Arrays.asList("com.saved")));
        FirebaseRemoteConfig.getInstance().serverValues.put("bypass_apps", "[\"com.bypass\"]");
        AppHarness.screen(MainActivity.class).setup().destroy();
        // On the first server only the saved app is excluded. On the second, whose supportBt is
        // false, the remote bypass app is appended after it.
        assertEquals(Arrays.asList("com.saved"), manager.createVpnConfig(manager.getUserInfo()).blackList);
        manager.currentNode = config.servers.get(1);
        assertFalse(manager.currentNode.supportBt);
        assertEquals(Arrays.asList("com.saved", "com.bypass"), manager.createVpnConfig(manager.getUserInfo()).blackList);

        manager.currentNode = config.vipGroup.servers.get(0);
        // The encrypted registration record gives user 7 with token 99, and these replace the
        // generated values.
        PreferUtil.saveStringValue(ctx, null, "register_info",
                SignalEncry.encryptWithDefaultKey("{\"user_id\":7,\"user_token\":99}"));
        vpn = manager.createVpnConfig(manager.getUserInfo());
        // A VIP node takes the VIP group's settings, including its own DNS servers and TCP port
        // 443 only.
        assertEquals(config.vipGroup.settings.dnsServers, vpn.dnsServers);
        assertEquals("[443]", Arrays.toString(vpn.tcpPorts));
        assertEquals(7L, vpn.userId);
        assertEquals(99L, vpn.userToken);
    }

    @Test
    public void fastPathConnectsWithoutProbingAndSecondConnectIsRefused() {
        ServerNode node = manager.currentNode;
        long pingTime = node.pingTime;
        // A ping time of now and a fresh ping_succ_time make the node eligible for the fast path.
        // Marking the other hosts down means a probe could not succeed.
        node.pingTime = System.currentTimeMillis();
        PreferUtil.saveLongValue(ctx, null, "ping_succ_time", System.currentTimeMillis());
        LocalServer.downHosts.addAll(Arrays.asList("127.0.0.2", "127.0.0.4", "127.0.0.5"));
        try {
            connectAndIdle();
            AppHarness.runStartedServices();
            // Right after starting, the state is CONNECTING, and a second connect is answered with
            // connecting alone.
            assertEquals(VpnState.CONNECTING, VpnManager.state);
            connectAndIdle();
            assertEquals(Arrays.asList("connecting"), heard);

            assertTrue(AppHarness.runUntil(() -> VpnManager.state == VpnState.CONNECTED, 5000));
            assertTrue(manager.fastConnect);
            assertTrue(manager.isConnected());
            assertEquals(node, manager.currentNode);
            // Exactly one node was used, and this session's stats record has the status fast.
            assertEquals(1, manager.usedNodes.size());
            assertEquals("fast", ConnectionStatsReporter.getInstance().stats.get(manager.sessionId).optString("status"));
            // Once connected, a further connect is answered with connected.
            connectAndIdle();
            assertEquals(Arrays.asList("connected"), heard);
        } finally {
            // The node object belongs to the shared config, so its ping time is restored even if
            // an assertion fails.
            node.pingTime = pingTime;
        }
    }
}
