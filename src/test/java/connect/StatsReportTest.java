/*
 * Drives ConnectionStatsReporter against the local server and reads its stored backlog from
 * stat.prefs. Pointing baseUrl at the account path makes an upload fail, so the report is kept
 * encrypted under connections. Restoring baseUrl lets the next report carry both records in a
 * single post and empties the store. Last, one failure is stored, 99 more reports are added and
 * flushed, and afterwards nothing is stored or sent.
 */
package connect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;

import com.veltazo.lib.utils.PreferUtil;
import com.veltazo.lib.utils.encry.SignalEncry;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.vpn.VpnManager;
import app.vpn.core.ConnectionStatsReporter;
import app.vpn.core.StatUploadTask;
import app.vpn.core.VpnPrefs;
import init.AppInitializer;
import localserver.LocalServer;
import model.ServerNode;
import signal.TaskExecutor;
import testsupport.AppHarness;

/** Connection stats: kept encrypted when the upload fails, sent once, dropped at 100. */
@RunWith(RobolectricTestRunner.class)
public class StatsReportTest {
    @BeforeClass
    public static void server() {
        AppHarness.startServer();
    }

    @Before
    public void executor() {
        // If an earlier test shut the shared executor down, the singleton is cleared so a new
        // executor is created.
        if (TaskExecutor.getInstance().executor.isShutdown()) {
            TaskExecutor.instance = null;
        }
    }

    @After
    public void reset() {
        // Undoes any baseUrl override left by a test.
        AppInitializer.baseUrl = null;
    }

    private static String count(String body, String id) {
        // Splitting on the quoted id with limit -1 keeps trailing empty pieces, so the number of
        // pieces minus one is the number of occurrences. A body containing "s1" once splits into 2
        // pieces and gives "1".
        return String.valueOf(body.split("\"" + id + "\"", -1).length - 1);
    }

    @Test
    public void uploadSavesOnFailureClearsOnOkAndDropsAtHundred() throws Exception {
        assertTrue(AppHarness.runUntil(() -> VpnManager.getInstance().serverConfig != null, 15000));
        ServerNode node = VpnManager.getInstance().serverConfig.servers.get(0);
        ConnectionStatsReporter reporter = ConnectionStatsReporter.getInstance();
        SharedPreferences prefs = reporter.context.getSharedPreferences("stat.prefs", 0);
        // Starts from an empty store and waits until no upload is running.
        reporter.clearSavedConnections(reporter.context);
        reporter.flush();
        assertTrue(AppHarness.runUntil(() -> !StatUploadTask.isUploading, 5000));

        AppInitializer.baseUrl = AppInitializer.baseUrl() + "account/";
        reporter.report("s1", node, 1, 2, 10, 20, "failed", 3);
        assertTrue(AppHarness.runUntil(() -> prefs.getString("connections", null) != null
                && !StatUploadTask.isUploading, 10000));
        // The stored value decrypts to a JSON array whose first record is s1: upload 0 because it
        // was not sent, and times 3 as reported.
        JSONObject saved = new JSONArray(SignalEncry.decryptWithDefaultKey(prefs.getString("connections", null)))
                .getJSONObject(0);
        assertEquals("s1", saved.getString("id"));
        assertEquals(0, saved.getLong("upload"));
        assertEquals(3, saved.getInt("times"));
        AppInitializer.baseUrl = null;

        assertEquals("", SignalEncry.decryptWithDefaultKey(SignalEncry.encryptWithKey("[]", "another key")));
        shadowOf((TelephonyManager) reporter.context.getSystemService(Context.TELEPHONY_SERVICE))
                .setNetworkOperatorName("Test Net");
        // net_info is emptied and synced again, so the operator name set above is what the post
        // must carry as isp.
        PreferUtil.saveStringValue(reporter.context, null, "net_info", "");
        VpnPrefs.syncNetInfo(reporter.context);
        int posts = LocalServer.statsBodies.size();
        reporter.report("s2", node, 1, 2, 10, 20, "success", 0);
        // An emptied store means the upload went through; exactly one new post holds s1 once and
        // s2 once.
        assertTrue(AppHarness.runUntil(() -> prefs.getString("connections", null) == null, 15000));
        assertEquals(posts + 1, LocalServer.statsBodies.size());
        String body = LocalServer.statsBodies.get(posts);
        assertEquals("1", count(body, "s1"));
        assertEquals("1", count(body, "s2"));
        assertTrue(body, body.contains("\"ver\":\"1.0\""));
        assertTrue(body, body.contains("\"isp\":\"Test Net\""));
        // With nothing pending, a flush sends nothing, so the count stays at posts + 1.
        reporter.flush();
        AppHarness.runFor(500);
        assertEquals(posts + 1, LocalServer.statsBodies.size());

        AppInitializer.baseUrl = AppInitializer.baseUrl() + "account/";
        reporter.report("s3", node, 1, 2, 10, 20, "failed", 1);
        assertTrue(AppHarness.runUntil(() -> prefs.getString("connections", null) != null
                && !StatUploadTask.isUploading, 10000));
        AppInitializer.baseUrl = null;
        // One stored failure plus 99 successes makes 100 records. After flushing, both the store
        // and the in-memory stats are empty, and no new post was made.
        for (int i = 0; i < 99; i++) {
            reporter.report("n" + i, node, 1, 2, 10, 20, "success", 0);
        }
        reporter.flush();
        AppHarness.runFor(500);
        assertNull(prefs.getString("connections", null));
        assertTrue(reporter.stats.isEmpty());
        assertEquals(posts + 1, LocalServer.statsBodies.size());
    }
}
