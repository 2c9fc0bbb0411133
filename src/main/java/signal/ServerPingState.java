/*
 * Shared state for one connection attempt that probes up to three servers over HTTP.
 * buildPingConfig picks VIP-group nodes when the current node is VIP, otherwise regular nodes,
 * filters them with AdLog.filterNodes at the current time, and puts up to three hello.txt URLs
 * under ping_url. HttpFetchTask fetches one URL, and PingTaskListener records each outcome here,
 * using allPingsDone and reportPingPercentage. urls, both maps and listener must be set before any
 * callback, since those methods dereference them.
 */
package signal;

import android.content.Context;
import android.util.Log;

import com.veltazo.lib.utils.net.BaseTask;
import com.veltazo.lib.utils.net.HttpClients;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import ads.AdLog;
import app.vpn.VpnManager;
import model.ServerNode;
import response.ServerConfig;
import response.ServerGroup;

public class ServerPingState {
    public Context context;
    public JSONArray urls;
    /**
     * Receives at most one result; PingTaskListener clears it after delivering.
     */
    public Callback listener;
    public boolean cancelled = false;
    public boolean connected = false;
    /**
     * Keyed by server key; only the sizes are read here, never the Boolean values.
     */
    public volatile Map<String, Boolean> failedPings;
    public volatile Map<String, Boolean> successPings;

    public ServerPingState(Context context) {
        this.context = context;
    }

    public final JSONObject buildPingConfig() {
        JSONObject config = null;
        ServerConfig serverConfig = VpnManager.instance.serverConfig;
        if (serverConfig != null
                && serverConfig.nodes != null
                && serverConfig.nodes.size() > 0) {
            try {
                ServerNode currentNode = VpnManager.instance.currentNode;
                config = new JSONObject();
                JSONArray pingUrls = new JSONArray();
                List<ServerNode> nodes;
                // A null currentNode throws here, which the catch turns into a null config.
                if (currentNode.vip) {
                    Log.e("jjjjjjjj", "==pnHelper.m3387a ==");
                    Log.e("eeeee", "==11==");
                    long time = AdLog.currentTime();
                    Log.e("eeeee", "==serviceListResponse.getVip() ==" + serverConfig.vipGroup);
                    ServerGroup vipGroup = serverConfig.vipGroup;
                    if (vipGroup != null
                            && vipGroup.nodes != null) {
                        nodes = AdLog.filterNodes(vipGroup.nodes, time, true);
                    } else {
                        // A missing VIP group gives an empty ping_url array, not a null config.
                        nodes = new ArrayList<ServerNode>();
                    }
                } else {
                    Log.e("jjjjjjjj", "==pnHelper.m3398b ==");
                    long time = AdLog.currentTime();
                    nodes = AdLog.filterNodes(serverConfig.nodes, time, false);
                }
                for (ServerNode node : nodes) {
                    String ip = node.host;
                    String url = String.format(Locale.US, "http://%s:81/hello.txt", ip);
                    pingUrls.put(url);
                    // Caps the list at three URLs, matching the fixed 3 in reportPingPercentage.
                    if (pingUrls.length() >= 3) {
                        break;
                    }
                }
                config.put("ping_url", pingUrls);
            } catch (Throwable e) {
                e.printStackTrace();
                config = null;
            }
        }

        // Null when there is no config, the node list is empty, or building failed.
        return config;
    }

    public class HttpFetchTask extends BaseTask {

        public String url;

        public HttpFetchTask(String url) {
            this.url = url;
        }

        @Override
        public Object doingBackground() {
            String result = null;
            try {
                result = HttpClients.getInstance().get(url, null);
            } catch (Exception e) {
                com.veltazo.lib.utils.Log.printException(e);
                // This marker counts as a failed ping in PingTaskListener; a null from get is
                // passed through unchanged.
                result = "invalid";
            }
            return result;
        }
    }

    public boolean allPingsDone() {
        // Counts only failures; with 3 URLs it is true after the third failure, regardless of
        // successes.
        return failedPings.size() == urls.length();
    }

    public void reportPingPercentage() {
        try {
            // Logs only when exactly three results are in and at least one succeeded; with fewer
            // than three URLs nothing is logged.
            if ((successPings.size() + failedPings.size()) == 3 &&
                    successPings.size() > 0) {
                // 2 successes give 2/3*100 = 66.67, truncated to 66; 1 gives 33; 3 gives 100.
                int percentage = (int) (successPings.size() * 1f / 3 * 100);
                Map<String, String> params = AdLog.getReportParams(context);
                params.put("ping_percentage", String.valueOf(percentage));
                AdLog.logEvent(context, "server_1_ping_percentage", params);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * VpnManager.ConnectTask, which hears the result of the attempt.
     */
    public interface Callback {
        /**
         * PingTaskListener calls it with conn_cancel or conn_fail, code -1 and a null msg.
         */
        void onConnectResult(String result, int code, String msg);
    }
}
