/*
 * Collects per-connection statistics as JSON, batches them and hands each batch to StatUploadTask
 * on a shared executor. report builds one entry per connection id and stores it in stats, or in
 * deferredStats while an upload is running. Each report that is not deferred restarts a delayed
 * flush on the handler. flush merges both maps with entries saved in preferences, clears the maps
 * and submits one request. StatUploadTask later calls back into this class to clear or re-save the
 * saved entries, depending on the server's answer.
 */
package app.vpn.core;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.galrono.photovideomakerwithmusic.app.MyApplicationContext;
import com.veltazo.lib.utils.AppUtil;
import com.veltazo.lib.utils.PreferUtil;
import com.veltazo.lib.utils.encry.SignalEncry;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import data.AppDataStore;
import model.ServerNode;
import signal.TaskExecutor;

public class ConnectionStatsReporter {
    /**
     * Taken from the application's static instance when the reporter is created; if that is null,
     * flush does nothing.
     */
    public Context context = MyApplicationContext.instance;
    public volatile Map<String, JSONObject> deferredStats;
    @SuppressLint("HandlerLeak")
    public Handler flushHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                try {
                    if (!AppDataStore.getInstance().uploadPaused) {
                        ConnectionStatsReporter.this.flush();
                    }
                } catch (Throwable th) {
                    th.printStackTrace();
                }
            }
        }
    };
    /**
     * Keyed by connection id, so a second report for the same id replaces the first in the same
     * batch.
     */
    public volatile Map<String, JSONObject> stats;
    /**
     * Created lazily by getInstance, without locking.
     */
    public static ConnectionStatsReporter instance;

    /**
     * Negative upload or download values are written as 0; for example upload -5 and download 300
     * with status ok give upload 0 and download 300. If a put throws, the exception is printed and
     * the object is returned with the fields set so far.
     */
    public final JSONObject buildStatJson(String id, ServerNode node, long start, long end,
                                          long upload, long download, String status, int times) {
        JSONObject obj = new JSONObject();
        try {
            // for failed stat, uploading/downloading are always 0
            if (status.equals("failed")) {
                upload = 0;
                download = 0;
            }
            obj.put("id", id);
            obj.put("server_ip", node.serverIp);
            obj.put("start", start);
            obj.put("end", end);
            obj.put("upload", upload >= 0 ? upload : 0);
            obj.put("download", download >= 0 ? download : 0);
            obj.put("status", status);
            obj.put("times", times);
            obj.put("list", node.serverList);
            obj.put("ver", AppUtil.getVersionName(this.context));
            return obj;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return obj;

    }

    public void flush() {
        // Does nothing without a context or while an upload is running. The batch order is stats,
        // then deferred stats (both are cleared), then saved entries.
        if (context != null && !StatUploadTask.isUploading) {
            JSONArray statsArray = new JSONArray();

            for (JSONObject stat : stats.values()) {
                statsArray.put(stat);
            }
            for (JSONObject stat : deferredStats.values()) {
                statsArray.put(stat);
            }
            // Both maps are cleared before the saved entries are read, so anything reported after
            // this point goes into the next batch.
            deferredStats.clear();
            stats.clear();

            JSONArray savedStats = null;
            if (context != null) {
                // Saved entries are stored encrypted under the connections key; a value that does
                // not parse as JSON is printed and skipped, leaving only the in-memory entries.
                String str = PreferUtil.getStringValue(context, "stat.prefs", "connections", null);
                if (!TextUtils.isEmpty(str)) {
                    try {
                        savedStats = new JSONArray(SignalEncry.decryptWithDefaultKey(str));
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    }
                }
            }
            if (savedStats != null) {
                for (int i = 0; i < savedStats.length(); i++) {
                    try {
                        // Saved entries follow the in-memory ones; a single unreadable element is
                        // skipped and the rest are kept.
                        statsArray.put(savedStats.get(i));
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    }
                }
            }
            // An empty batch returns without touching preferences or starting an upload.
            if (statsArray.length() <= 0)
                return;
            // Too many entries: drop everything instead of uploading.
            if (statsArray.length() >= 100) {
                // The threshold counts in-memory and saved entries together; for example 60 new
                // entries plus 40 saved ones reach 100, so the saved preference is removed as
                // well.
                clearSavedConnections(context);
                if (deferredStats != null)
                    deferredStats.clear();
                if (stats != null)
                    stats.clear();
                return;
            }
            try {
                JSONObject data = new JSONObject();
                // When no network info is available, the network field carries only a country
                // code.
                JSONObject network = AdEligibility.networkInfo(context);
                if (network == null || network.length() <= 0) {
                    network = new JSONObject();
                    network.put("countryCode", AdEligibility.getCountryCode(context));
                }
                data.put("network", network);
                data.put("connections", statsArray);

                // Saved entries are not removed here. They stay in preferences until
                // StatUploadTask clears them on success or overwrites them with this whole batch
                // on failure.
                TaskExecutor.getInstance().executor.submit(new StatUploadTask(this.context, data));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Synchronized on this reporter, and a null node drops the report. While an upload runs, the
     * entry goes into deferredStats and no flush is scheduled, so it leaves only with a later
     * flush.
     */
    public synchronized void report(String id, ServerNode node, long start, long end,
                                              long upload, long download, String status, int times) {
        if (node == null) {
            return;
        }
        JSONObject stat = buildStatJson(id, node, start, end, upload, download, status, times);
        if (StatUploadTask.isUploading) {
            this.deferredStats.put(id, stat);
        } else {
            this.stats.put(id, stat);

            // A failed connection flushes after 2 seconds and any other status after 10.
            if (TextUtils.equals(status, "failed")) {
                scheduleFlush(2);
            } else {
                scheduleFlush(10);
            }
        }
    }

    public static ConnectionStatsReporter getInstance() {
        if (instance == null) {
            instance = new ConnectionStatsReporter();
        }
        return instance;
    }

    public ConnectionStatsReporter() {
        this.stats = new HashMap<String, JSONObject>();
        this.deferredStats = new HashMap<String, JSONObject>();
    }

    public final void scheduleFlush(int delaySecs) {
        // Removing every pending message first means only the latest delay counts; for example ok
        // reports at 0 s and 5 s give one flush at 15 s.
        this.flushHandler.removeCallbacksAndMessages(null);
        this.flushHandler.sendMessageDelayed(this.flushHandler.obtainMessage(0), delaySecs * 1000);
    }

    /**
     * Uses the same stat.prefs file and connections key that flush reads.
     */
    public void clearSavedConnections(Context context) {
        if (context != null) {
            SharedPreferences.Editor editor = context.getSharedPreferences("stat.prefs",
                    Context.MODE_PRIVATE).edit();
            editor.remove("connections");
            editor.apply();
        }
    }

    /**
     * A null or empty array leaves the existing saved value untouched; otherwise it replaces that
     * value, encrypted with the default key.
     */
    public void saveConnections(Context context, JSONArray array) {
        if (context != null && array != null) {
            if (array.length() > 0) {
                SharedPreferences.Editor editor = context.getSharedPreferences("stat.prefs",
                        Context.MODE_PRIVATE).edit();
                editor.putString("connections", SignalEncry.encryptWithDefaultKey(array.toString()));
                editor.apply();
            }
        }
    }

    /**
     * Clears only the in-memory maps; entries saved in preferences stay.
     */
    public void clearPending() {
        if (this.deferredStats != null) {
            this.deferredStats.clear();
        }
        if (this.stats != null) {
            this.stats.clear();
        }
    }
}
