/*
 * End-to-end tests of the per-app VPN exclusion screen, run against a local server started once
 * for the class. Before each test, ready waits for cached-server loading to finish, saves the
 * manager's context, node and listeners, points the manager at the test application, and installs
 * four launcher apps. Each test opens the list, toggles rows, presses back, answers any confirm
 * dialog, and checks the header count, the stored exclusion set, the result code or the running
 * VPN's blacklist. restore undoes all of this so the shared manager looks the same to later tests.
 */
package screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.fastsupervpn.securevpnproxy.vpnbrowser.R;
import com.galrono.photovideomakerwithmusic.activity.MainActivity;
import com.galrono.photovideomakerwithmusic.activity.VpnAppListActivity;
import com.veltazo.lib.SignalHelper;
import com.veltazo.lib.SignalService;
import com.veltazo.lib.utils.PreferUtil;
import com.veltazo.lib.utils.model.AppInfo;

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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowVpnService;

import app.vpn.VpnManager;
import data.AppDataStore;
import listener.ConnectionListener;
import model.ServerNode;
import signal.CacheServerThread;
import testsupport.AppHarness;

@RunWith(RobolectricTestRunner.class)
public class AppListTest {
    Application app = RuntimeEnvironment.getApplication();
    VpnManager manager;
    Context savedContext;
    ServerNode savedNode;
    List<ConnectionListener> savedListeners;

    @BeforeClass
    public static void server() {
        AppHarness.startServer();
    }

    @Before
    public void ready() {
        manager = VpnManager.getInstance();
        // Waits up to 15 s for the cache-server thread to stop and a server config to exist, so
        // the values saved below are the settled ones.
        assertTrue(AppHarness.runUntil(() -> !CacheServerThread.running && manager.serverConfig != null, 15000));
        savedContext = manager.appContext;
        savedNode = manager.currentNode;
        savedListeners = new ArrayList<>(manager.listeners);
        manager.appContext = app;
        // Each label gets the same package name on its ActivityInfo and ApplicationInfo, an
        // installed PackageInfo, and a launcher ResolveInfo, so both package lookups and launcher
        // queries find it. The labels differ in letter case so that sorting is exercised.
        for (String name : new String[]{"maps pro", "b", "Maps", "A"}) {
            ResolveInfo info = new ResolveInfo();
            info.activityInfo = new ActivityInfo();
            info.activityInfo.applicationInfo = new ApplicationInfo();
            info.activityInfo.packageName = info.activityInfo.applicationInfo.packageName = "pkg." + name;
            info.activityInfo.name = "pkg.Main";
            info.nonLocalizedLabel = name;
            PackageInfo installed = new PackageInfo();
            installed.packageName = info.activityInfo.packageName;
            installed.applicationInfo = info.activityInfo.applicationInfo;
            shadowOf(app.getPackageManager()).installPackage(installed);
            shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                    new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), info);
        }
    }

    @After
    public void restore() {
        if (SignalService.isConnected()) {
            manager.disconnect();
            AppHarness.runUntil(() -> !SignalService.isConnected(), 5000);
        }
        AppHarness.closeApp();
        PreferUtil.getSharePers(app, "disable_app_list").edit().clear().commit();
        manager.appContext = savedContext;
        manager.currentNode = savedNode;
        // retainAll removes listeners added by this test's screens and keeps the original ones.
        manager.listeners.retainAll(savedListeners);
        // Empties the cached app list, so apps loaded in this test do not carry over into the next
        // one.
        AppDataStore.getInstance().cachedApps.clear();
    }

    MainActivity connected() {
        // A null prepare result means no VPN consent is needed, so the connect click starts
        // connecting at once. The helper then waits up to 10 s for the connection.
        ShadowVpnService.setPrepareResult(null);
        MainActivity main = AppHarness.screen(MainActivity.class).setup().get();
        main.statusView.connectButton.performClick();
        assertTrue(AppHarness.runUntil(manager::isConnected, 10000));
        return main;
    }

    VpnAppListActivity open(Intent intent) {
        VpnAppListActivity list = AppHarness.screen(VpnAppListActivity.class, intent).setup().get();
        // Waits for all four apps to reach the adapter, then runs 100 ms more so rows are laid out
        // before any tap.
        assertTrue(AppHarness.runUntil(() -> list.adapter.getItemCount() == 4, 5000));
        AppHarness.runFor(100);
        return list;
    }

    static void tapRow(VpnAppListActivity list, int position) {
        // Runs the loop first so the RecyclerView has a bound holder at this position. Without
        // that, the lookup returns null.
        AppHarness.runFor(100);
        list.appList.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    static String header(VpnAppListActivity list) {
        return list.headerTitle.getText().toString();
    }

    static void answer(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        AppHarness.runFor(100);
    }

    @Test
    public void excludedAppStaysOutOfVpnAfterRestart() {
        MainActivity main = connected();
        main.findViewById(R.id.main_app_list).performClick();
        Intent toList = shadowOf(main).getNextStartedActivityForResult().intent;
        VpnAppListActivity list = open(toList);
        List<String> names = new ArrayList<>();
        for (AppInfo info : list.adapter.apps) {
            names.add(info.getAppName());
        }
        // The names are expected in case-insensitive order. The header counts apps routed through
        // the VPN, 4 while nothing is excluded.
        assertEquals(Arrays.asList("A", "b", "Maps", "maps pro"), names);
        assertEquals(list.getString(R.string.label_use_vpn_for, 4), header(list));

        // Tapping row 1 ("b") excludes it, so the count drops to 3. Pressing back while connected
        // raises a dialog. The positive answer finishes the screen with RESULT_OK.
        tapRow(list, 1);
        assertEquals(list.getString(R.string.label_use_vpn_for, 3), header(list));
        list.onBackPressed();
        answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(list.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());

        // Passing RESULT_OK back to the main screen is expected to leave the VPN connected with a
        // blacklist of exactly [pkg.b].
        shadowOf(main).receiveResult(toList, Activity.RESULT_OK, null);
        assertTrue(AppHarness.runUntil(() -> SignalService.isConnected()
                && String.valueOf(SignalHelper.getInstance().vpnConfig.blackList).equals("[pkg.b]"), 10000));
    }

    @Test
    public void selectAllAndBackWithNoneSelected() {
        VpnAppListActivity list = open(null);
        // Select-all first clears every app, giving a count of 0. Back with nothing selected shows
        // tip_none_select and keeps the screen open.
        list.selectAllLayout.performClick();
        assertEquals(list.getString(R.string.label_use_vpn_for, 0), header(list));
        list.onBackPressed();
        assertFalse(list.isFinishing());
        assertEquals(list.getString(R.string.tip_none_select), ((TextView) ShadowDialog.getLatestDialog()
                .findViewById(android.R.id.message)).getText().toString());

        // Selecting all again and tapping row 0 excludes "A". reset clears the earlier tip dialog,
        // so the null check proves that back, while not connected, finishes with no new dialog and
        // stores {pkg.A}.
        list.selectAllLayout.performClick();
        assertEquals(list.getString(R.string.label_use_vpn_for, 4), header(list));
        tapRow(list, 0);
        ShadowDialog.reset();
        list.onBackPressed();
        assertTrue(list.isFinishing());
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(Collections.singleton("pkg.A"),
                PreferUtil.getSet(app, "disable_app_list", "disable_app_list"));
    }

    @Test
    public void excludedAppSinceUninstalledCountsForNothing() {
        // The stored exclusion names a package that is not installed. The header still shows 4,
        // and after all four rows are excluded the count is 0 and back is refused. The stale entry
        // neither lowers the count nor counts as a selection.
        PreferUtil.saveSet(app, "disable_app_list", "disable_app_list", Collections.singleton("pkg.gone"));
        VpnAppListActivity list = open(null);
        assertEquals(list.getString(R.string.label_use_vpn_for, 4), header(list));
        for (int i = 0; i < 4; i++) {
            tapRow(list, i);
        }
        assertEquals(list.getString(R.string.label_use_vpn_for, 0), header(list));
        list.onBackPressed();
        assertFalse(list.isFinishing());
    }

    @Test
    public void restartOfferedOnlyForChangedSetWhileConnected() {
        // While connected, back with an unchanged set finishes with no dialog. After row 3 ("maps
        // pro") is excluded, the negative answer still finishes the screen, with RESULT_CANCELED,
        // and the new set is saved anyway.
        connected();
        VpnAppListActivity same = open(null);
        same.onBackPressed();
        assertTrue(same.isFinishing());
        assertNull(ShadowDialog.getLatestDialog());

        VpnAppListActivity changed = open(null);
        tapRow(changed, 3);
        changed.onBackPressed();
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(changed.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(changed).getResultCode());
        assertEquals(Collections.singleton("pkg.maps pro"),
                PreferUtil.getSet(app, "disable_app_list", "disable_app_list"));
    }
}
