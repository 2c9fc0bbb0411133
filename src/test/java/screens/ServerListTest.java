/*
 * End-to-end tests of the server list screen against a local server started once for the class.
 * Before each test, ready waits for cached loading to finish and saves the manager's config, node,
 * mode and listeners. Tests shrink the config with withServers, open the screen, and drive row
 * clicks, the refresh button, pull-to-refresh, the tabs, the best-server header and the
 * blocked-user layout. restore waits for any fetch to end, clears the fetch and VIP statics,
 * resets the "illegal" value, and puts back the saved manager state.
 */
package screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fastsupervpn.securevpnproxy.vpnbrowser.R;
import com.galrono.photovideomakerwithmusic.activity.MainActivity;
import com.galrono.photovideomakerwithmusic.activity.ServerListActivity;
import com.galrono.photovideomakerwithmusic.view.VpnStatusView;
import com.veltazo.lib.utils.PreferUtil;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import adapters.DefaultServerAdapter;
import ads.AdLog;
import app.serverlist.BaseServerListFragment;
import app.vpn.VpnManager;
import fetch.ServerFetchTask;
import listener.ConnectionListener;
import model.ServerNode;
import response.ServerConfig;
import signal.CacheServerThread;
import testsupport.AppHarness;
import util.NetworkChecker;

@RunWith(RobolectricTestRunner.class)
public class ServerListTest {
    VpnManager manager;
    ServerConfig savedConfig;
    ServerNode savedNode;
    int savedMode;
    List<ConnectionListener> savedListeners;

    @BeforeClass
    public static void server() {
        AppHarness.startServer();
    }

    @Before
    public void ready() {
        manager = VpnManager.getInstance();
        // Waits up to 15 s for the cache thread to stop and a config to exist, so the state saved
        // below is settled.
        assertTrue(AppHarness.runUntil(() -> !CacheServerThread.running && manager.serverConfig != null, 15000));
        savedConfig = manager.serverConfig;
        savedNode = manager.currentNode;
        savedMode = manager.mode;
        savedListeners = new ArrayList<>(manager.listeners);
    }

    @After
    public void restore() {
        AppHarness.closeApp();
        // A fetch started by the test may still be running. Waiting for it, then forcing both
        // flags off, keeps it from leaking into the next test.
        AppHarness.runUntil(() -> !ServerFetchTask.running, 10000);
        ServerFetchTask.running = false;
        ServerFetchTask.pendingRefresh = false;
        NetworkChecker.vip = false;
        // Resets the stored "illegal" value to 200, undoing the 400 that the blocked case writes.
        PreferUtil.saveIntValue(manager.appContext, null, "illegal", 200);
        // A refresh also saves the list it shows to the cache that later app starts load.
        manager.setServerConfig(savedConfig, true);
        manager.currentNode = savedNode;
        manager.mode = savedMode;
        manager.listeners.retainAll(savedListeners);
    }

    ServerConfig withServers(int count) {
        // Re-parses the saved config's string form to get an independent copy, then keeps only its
        // first count servers, so savedConfig itself is never trimmed. For example, 2 keeps
        // servers 0 and 1, and 0 empties the list.
        ServerConfig config = ServerConfig.parse(savedConfig.toString());
        config.servers.subList(count, config.servers.size()).clear();
        return config;
    }

    ServerListActivity open() {
        // Runs the loop 200 ms after setup so the fragments have filled their lists.
        ServerListActivity list = AppHarness.screen(ServerListActivity.class).setup().get();
        AppHarness.runFor(200);
        return list;
    }

    /**
     * True only when the list is visible and the blocked-user layout is not.
     */
    static boolean showsList(BaseServerListFragment fragment) {
        return fragment.listView.getVisibility() == View.VISIBLE
                && fragment.illegalUserLayout.getVisibility() != View.VISIBLE;
    }

    @Test
    public void chosenServerShowsOnMainScreen() {
        MainActivity main = AppHarness.screen(MainActivity.class).setup().get();
        // countryLayout is a static view on VpnStatusView, so its click starts the server list
        // from the main screen just built.
        VpnStatusView.countryLayout.performClick();
        ServerListActivity list = AppHarness.screen(ServerListActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        AppHarness.runFor(200);

        ListView rows = list.currentFragment.listView;
        // The list has one row more than there are servers. Position 3 holds a ServerNode, and its
        // row label is that node's nodeName.
        assertEquals(savedConfig.servers.size() + 1, rows.getCount());
        ServerNode chosen = (ServerNode) rows.getItemAtPosition(3);
        View row = rows.getChildAt(3);
        assertEquals(DefaultServerAdapter.nodeName(chosen),
                ((TextView) row.findViewById(R.id.item_name)).getText().toString());
        // Clicking the row finishes the list. Within 3 s the main screen's country text shows the
        // node, currentNode is that same object, and mode is 1.
        rows.performItemClick(row, 3, 3);

        assertTrue(list.isFinishing());
        assertTrue(AppHarness.runUntil(() -> DefaultServerAdapter.nodeName(chosen)
                .equals(VpnStatusView.countrySelectText.getText().toString()), 3000));
        assertSame(chosen, manager.currentNode);
        assertEquals(1, manager.mode);
        assertNotNull("107 made the main screen connect", shadowOf(main).getNextStartedActivityForResult());
    }

    @Test
    public void refreshButtonFetchesListAgain() {
        // With 2 servers the list has 3 rows. Refresh shows the spinner, and the fetch brings back
        // the full list, so both fragments show the full count plus one.
        manager.serverConfig = withServers(2);
        ServerListActivity list = open();
        assertEquals(3, list.currentFragment.listView.getCount());

        list.refreshButton.performClick();
        assertTrue(list.swipeRefresh.isRefreshing());
        assertTrue(AppHarness.runUntil(() -> !list.swipeRefresh.isRefreshing(), 10000));
        assertEquals(savedConfig.servers.size(), manager.serverConfig.servers.size());
        assertEquals(savedConfig.servers.size() + 1, list.primaryFragment.listView.getCount());
        assertEquals(savedConfig.servers.size() + 1, list.secondaryFragment.listView.getCount());
    }

    @Test
    public void pullToRefreshPingsVipNodesAndRedraws() {
        ServerListActivity list = open();
        // The config is swapped after the screen opened, so the list still shows the old rows. The
        // first VIP node's latency is set to -1 so that a later positive value shows it was pinged
        // again.
        manager.serverConfig = withServers(1);
        manager.serverConfig.vipGroup.nodes.get(0).latency = -1;
        // The layout calls its listener when the pulled spinner settles, an animation that runs
        // only when views are drawn.
        list.onRefresh();
        // Expects the list to redraw to 2 rows, the one server plus the extra row, and the spinner
        // to stop within 2 s.
        assertTrue(AppHarness.runUntil(() -> list.currentFragment.listView.getCount() == 2, 10000));
        assertTrue(manager.serverConfig.vipGroup.nodes.get(0).latency > 0);
        assertTrue(AppHarness.runUntil(() -> !list.swipeRefresh.isRefreshing(), 2000));
    }

    @Test
    public void bestServerHeaderAndTabs() {
        // With vip set, the secondary fragment is current and sits on page 0. Clicking tab 1 moves
        // to page 1 and makes the primary fragment current.
        NetworkChecker.vip = true;
        ServerListActivity list = open();
        assertSame(list.secondaryFragment, list.currentFragment);
        assertSame(list.secondaryFragment, ((androidx.fragment.app.FragmentPagerAdapter)
                list.viewPager.getAdapter()).getItem(0));
        ((View) list.tabSelect.getChildAt(1)).performClick();
        AppHarness.runFor(200);
        assertEquals(1, list.viewPager.getCurrentItem());
        assertSame(list.primaryFragment, list.currentFragment);

        // Clicking the header with mode 1 sets mode to 0 and finishes the list. currentNode then
        // becomes the node that selectBestServer picks from the config.
        manager.mode = 1;
        list.currentFragment.headerLayout.performClick();
        assertEquals(0, manager.mode);
        assertTrue(list.isFinishing());
        AppHarness.runFor(100);
        assertSame(AdLog.selectBestServer(manager.serverConfig, false), manager.currentNode);
    }

    @Test
    public void emptyOrBlockedShowsRefreshLayout() {
        // With zero servers the list is hidden. The btn_refresh in the blocked layout fetches
        // again until the full list shows. Storing 400 keeps the list hidden on a fresh open.
        manager.serverConfig = withServers(0);
        ServerListActivity list = open();
        assertFalse(showsList(list.currentFragment));

        list.currentFragment.illegalUserLayout.findViewById(R.id.btn_refresh).performClick();
        assertTrue(AppHarness.runUntil(() -> showsList(list.currentFragment), 10000));
        assertEquals(savedConfig.servers.size() + 1, list.currentFragment.listView.getCount());

        PreferUtil.saveIntValue(manager.appContext, null, "illegal", 400);
        assertFalse(showsList(open().currentFragment));
    }

    @Test
    public void refreshWhileFetchingOrOffline() {
        manager.serverConfig = withServers(2);
        ServerListActivity list = open();
        // While a fetch is marked running, the refresh button only sets pendingRefresh. After 1 s
        // the config still has its 2 servers.
        ServerFetchTask.running = true;
        list.refreshButton.performClick();
        assertTrue(ServerFetchTask.pendingRefresh);
        AppHarness.runFor(1000);
        assertEquals(2, manager.serverConfig.servers.size());
        ServerFetchTask.running = false;
        ServerFetchTask.pendingRefresh = false;

        // With every network removed, refresh shows the no-network toast and the spinner stops
        // within 1 s, with no fetch left running.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).clearAllNetworks();
        list.refreshButton.performClick();
        assertEquals(list.getString(R.string.tip_no_network_desc), ShadowToast.getTextOfLatestToast());
        assertTrue(AppHarness.runUntil(() -> !list.swipeRefresh.isRefreshing(), 1000));
        assertFalse(ServerFetchTask.running);
    }
}
