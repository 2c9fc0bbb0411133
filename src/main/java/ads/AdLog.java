/*
 * Collects the static helpers the VPN screens share. Server choice first resolves the normal or
 * VIP group of a ServerConfig, then filterNodes drops unusable nodes and orders the rest by fresh
 * latency; selectBestServer, findReplacement and getCandidateServers all build on that order.
 * pingNodes fills latency and pingTime through matchesNode, and those values are what later make a
 * latency count as fresh. The other helpers fetch or load the server list, send analytics events
 * with common parameters, format byte counts and write to the log.
 */
package ads;

import android.content.Context;
import android.os.Bundle;
import android.text.format.Formatter;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.veltazo.lib.SignalHelper;
import com.veltazo.lib.model.Ping;
import com.veltazo.lib.utils.AppUtil;
import com.veltazo.lib.utils.NetUtil;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.vpn.VpnManager;
import app.vpn.core.AdEligibility;
import model.ServerNode;
import response.ServerConfig;
import response.ServerGroup;

/**
 * The app's static helpers: server-list logic, analytics events, byte formatting and logging.
 */
public class AdLog {
    /**
     * Tag for logEvent's debug line and for warn and error.
     */
    public static final String TAG = "Ads";
    /** A measured latency counts for ordering this long after it was measured. */
    public static long PING_VALID_TIME = 24 * 60 * 60 * 1000L;

    // ---- server list ----

    public static long currentTime() {
        // One clock for filtering and for stamping pingTime, so the freshness check compares
        // values taken from the same source.
        return System.currentTimeMillis();
    }

    /**
     * The VIP group for vip, else the normal one; null when there is none.
     */
    private static ServerGroup getGroup(ServerConfig config, boolean vip) {
        // A null config gives null, which the callers below turn into an empty list, a null result
        // or the given node.
        if (config == null) return null;
        // The config itself serves as the normal group; for vip its vipGroup is passed on as it
        // is, null included.
        return vip ? config.vipGroup : config;
    }

    /**
     * The group's servers in list order, or null.
     */
    public static List<ServerNode> getServers(ServerConfig config, boolean vip) {
        ServerGroup group = getGroup(config, vip);
        return group == null ? null : group.servers;
    }

    /**
     * The available servers a user of this list may use (a normal list leaves VIP servers out),
     * as a new list: those with a latency measured within PING_VALID_TIME of now come first,
     * fastest first; the others keep their list order.
     */
    public static List<ServerNode> filterNodes(List<ServerNode> nodes, final long now, boolean vip) {
        // A new list on every call, so sorting it never reorders the group's own servers.
        List<ServerNode> result = new ArrayList<>();
        // Null input gives an empty list, never null.
        if (nodes == null) return result;
        for (ServerNode node : nodes) {
            // Null entries and unavailable nodes are always dropped; VIP nodes stay only when vip
            // is true.
            if (node != null && node.available && (vip || !node.vip)) {
                result.add(node);
            }
        }
        // Collections.sort is stable, so nodes without a fresh latency, which all map to
        // Long.MAX_VALUE, keep their list order. E.g. latencies 80 (fresh), 30 (measured two days
        // ago) and 50 (fresh) sort as 50, 80, then the 30 node.
        Collections.sort(result, (a, b) -> Long.compare(freshLatency(a, now), freshLatency(b, now)));
        return result;
    }

    private static long freshLatency(ServerNode node, long now) {
        // All three must hold: a latency of 0 or -1 (failed ping), a pingTime of 0 (never
        // answered) or a measurement PING_VALID_TIME or more old all count as unknown.
        boolean fresh = node.latency > 0 && node.pingTime > 0 && now - node.pingTime < PING_VALID_TIME;
        return fresh ? node.latency : Long.MAX_VALUE;
    }

    /**
     * The first server of the filtered list, or null when it is empty.
     */
    public static ServerNode selectBestServer(ServerConfig config, boolean vip) {
        // With no group or no usable node the filtered list is empty, so null is returned.
        List<ServerNode> list = filterNodes(getServers(config, vip), currentTime(), vip);
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * The config's own entry for the chosen server (same host), else the chosen server.
     */
    public static ServerNode selectServer(ServerNode node, ServerConfig config) {
        // The list is picked by the given node's vip flag, so a VIP node is looked up only among
        // VIP servers.
        List<ServerNode> list = getServers(config, node.vip);
        if (list != null) {
            for (ServerNode server : list) {
                // The first host match wins; a node with a null host never matches and comes back
                // unchanged.
                if (server.host != null && server.host.equals(node.host)) return server;
            }
        }
        return node;
    }

    /**
     * Whether the list has a server in the node's country.
     */
    public static boolean matchesServers(ServerNode node, List<ServerNode> list) {
        if (node == null || list == null) return false;
        for (ServerNode server : list) {
            // Only country strings are compared; servers with a null country are skipped.
            if (server.country != null && server.country.equals(node.country)) return true;
        }
        return false;
    }

    /**
     * Another server for a node that left the list: the best one in its city, else in its
     * country, else the best of the list.
     */
    public static ServerNode findReplacement(ServerNode node, ServerConfig config) {
        // Same filter as selectBestServer, so unavailable servers, and VIP ones for a normal node,
        // are never returned.
        List<ServerNode> list = filterNodes(getServers(config, node.vip), currentTime(), node.vip);
        ServerNode sameCountry = null;
        for (ServerNode server : list) {
            if (server.country == null || !server.country.equals(node.country)) continue;
            // The list is in latency order, so the first server of the node's country that either
            // matches its city or serves a node with no city is the fastest such one. E.g. a
            // Germany/Berlin node with the list [France, Germany/Munich, Germany/Berlin] returns
            // Germany/Berlin.
            if (node.city == null || node.city.isEmpty() || node.city.equals(server.city)) return server;
            // Otherwise the fastest server of the same country is kept as the fallback.
            if (sameCountry == null) sameCountry = server;
        }
        // With no server in the node's country, the best of its whole list, or null when that list
        // is empty.
        return sameCountry != null ? sameCountry : selectBestServer(config, node.vip);
    }

    /**
     * Whether a server with the node's host is in the list.
     */
    public static boolean containsServer(ServerNode node, List<ServerNode> servers) {
        if (node == null || servers == null) return false;
        for (ServerNode server : servers) {
            // Matched by host only, as in selectServer.
            if (server.host != null && server.host.equals(node.host)) return true;
        }
        return false;
    }

    /**
     * The servers to switch to when the node stops answering: the available ones of its list,
     * as a new list the caller may sort.
     */
    public static List<ServerNode> getCandidateServers(ServerNode node, ServerConfig config) {
        // A null node falls back to the normal list.
        boolean vip = node != null && node.vip;
        return filterNodes(getServers(config, vip), currentTime(), vip);
    }

    /**
     * Unboxes the ports into an int array in the same order; a null list gives null.
     */
    public static int[] toPorts(List<Integer> ports) {
        if (ports == null) return null;
        int[] result = new int[ports.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = ports.get(i);
        }
        return result;
    }

    public static int[] getUdpPorts(ServerConfig config, boolean vip) {
        ServerGroup group = getGroup(config, vip);
        // Null when the group or its settings are missing.
        return group == null || group.settings == null ? null : toPorts(group.settings.udpPorts);
    }

    /**
     * How many candidates a server check pings, from the (VIP) settings; 0 without settings.
     */
    public static int getPingCount(ServerConfig config, boolean premium) {
        ServerGroup group = getGroup(config, premium);
        return group == null || group.settings == null ? 0 : group.settings.pingCount;
    }

    /**
     * The ports a ping tries for nodes without their own: the (VIP) group's TCP ports; null
     * without settings.
     */
    public static int[] buildPingParams(ServerConfig config, boolean vip) {
        ServerGroup group = getGroup(config, vip);
        return group == null || group.settings == null ? null : toPorts(group.settings.tcpPorts);
    }

    /**
     * One ping per node of the (VIP) group's node list.
     */
    public static List<Ping> createPings(ServerConfig config, boolean vip) {
        List<Ping> pings = new ArrayList<>();
        ServerGroup group = getGroup(config, vip);
        if (group != null && group.nodes != null) {
            for (ServerNode node : group.nodes) {
                // Pings go to group.nodes, not group.servers; pingNodes later applies the results
                // to both lists.
                pings.add(new Ping(node.host, node.port));
            }
        }
        return pings;
    }

    public static boolean hasValidPing(List<Ping> pings) {
        if (pings == null) return false;
        for (Ping ping : pings) {
            // One ping with a positive pingTime, that is one answered node, is enough.
            if (ping.pingTime > 0) return true;
        }
        return false;
    }

    /**
     * Applies the ping to the node when it is for the node's host: the latency (-1 for a failed
     * ping) and, for an answered one, the time it was measured. Returns whether it applied.
     */
    public static boolean matchesNode(Ping ping, ServerNode node) {
        if (ping == null || node == null || ping.host == null || !ping.host.equals(node.host)) {
            return false;
        }
        // A failed ping keeps the old pingTime but sets latency to -1, which freshLatency treats
        // as unknown, so the node falls behind every fresh one.
        node.latency = ping.pingTime > 0 ? ping.pingTime : -1;
        if (ping.pingTime > 0) {
            node.pingTime = currentTime();
        }
        return true;
    }

    /**
     * Pings the (VIP) group's nodes and applies the results to its nodes and servers. Returns
     * whether any node answered.
     */
    public static boolean pingNodes(Context context, ServerConfig config, boolean vip) {
        List<Ping> pings = createPings(config, vip);
        // With no nodes, false is returned without calling testPing.
        if (pings.isEmpty()) return false;
        // After this call the pingTime of each Ping in the same list is read, both to update the
        // nodes and for the result.
        SignalHelper.getInstance().testPing(pings, buildPingParams(config, vip), 3);
        // Not null here, because createPings returned pings only when the group had a node list.
        ServerGroup group = getGroup(config, vip);
        for (Ping ping : pings) {
            applyToFirst(ping, group.nodes);
            // When servers and nodes are the same list object it is updated once, not twice.
            if (group.servers != group.nodes) applyToFirst(ping, group.servers);
        }
        return hasValidPing(pings);
    }

    private static void applyToFirst(Ping ping, List<ServerNode> nodes) {
        if (nodes == null) return;
        for (ServerNode node : nodes) {
            // Stops at the first node with the ping's host, so later nodes with that host keep
            // their old latency.
            if (matchesNode(ping, node)) return;
        }
    }

    /**
     * Fetches and parses the server list; with saveCache the fetched JSON is kept in
     * cache_server_0. Returns null when the fetch or the parse fails.
     */
    public static ServerConfig fetchServerConfig(Context context, boolean saveCache) {
        String content = AdEligibility.fetchServerList(context);
        ServerConfig config = ServerConfig.parse(content);
        // Only a config that parsed is cached, so a response that does not parse never replaces
        // cache_server_0.
        if (config != null && saveCache) {
            AdEligibility.saveCacheFile(context, content);
        }
        return config;
    }

    /**
     * Parses the named cache file; null when it is missing or invalid.
     */
    public static ServerConfig loadServerConfig(Context context, String cacheName) {
        // A missing file raises FileNotFoundException, which is an IOException, so it also ends in
        // null.
        try (InputStream in = new FileInputStream(AdEligibility.getCachePath(context, cacheName))) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            // read returns -1 at the end of the stream, which ends the loop.
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            // The bytes are decoded as UTF-8 before parsing.
            return ServerConfig.parse(out.toString("UTF-8"));
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    // ---- events ----

    /**
     * Sends the event with its parameters (may be null) to analytics.
     */
    public static void logEvent(Context context, String name, Map<String, String> params) {
        // Without a context nothing is sent and nothing is logged.
        if (context == null) return;
        Bundle bundle = new Bundle();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // Every value goes into the bundle as a string parameter.
                bundle.putString(entry.getKey(), entry.getValue());
            }
        }
        Log.d(TAG, "event " + name + " " + params);
        FirebaseAnalytics.getInstance(context).logEvent(name, bundle);
    }

    /**
     * The common event parameters, in a new map the caller may add to.
     */
    public static Map<String, String> getEventParams(Context context) {
        Map<String, String> params = new HashMap<>();
        // os_v is always set; the keys that need a context are added only when one is given.
        params.put("os_v", String.valueOf(AppUtil.getSdkInt()));
        if (context != null) {
            params.put("country", AdEligibility.getCountryCode(context));
            params.put("app_v", AppUtil.getVersionName(context));
            params.put("net", NetUtil.getNetType(context));
        }
        return params;
    }

    /**
     * The common parameters plus the current server's id, when there is one.
     */
    public static Map<String, String> getReportParams(Context context) {
        Map<String, String> params = getEventParams(context);
        VpnManager manager = VpnManager.instance;
        if (manager != null && manager.currentNode != null) {
            // Read from the shared VpnManager instance at call time; the key is left out when no
            // node is current.
            params.put("server_id", manager.currentNode.id);
        }
        return params;
    }

    public static void reportConnectResult(Context context, String serverId, boolean success) {
        Map<String, String> params = getReportParams(context);
        // Overwrites any server_id taken from the current node, so the event names the server
        // passed in.
        params.put("server_id", serverId);
        params.put("result", success ? "succ" : "fail");
        logEvent(context, "vpn_connect_result", params);
    }

    public static void logServerFail(Context context, String serverId, boolean timeout) {
        Map<String, String> params = getReportParams(context);
        params.put("server_id", serverId);
        // Same override as reportConnectResult; timeout picks the reason timeout, otherwise fail.
        params.put("reason", timeout ? "timeout" : "fail");
        logEvent(context, "server_connect_fail", params);
    }

    // ---- formatting ----

    /**
     * A size such as "1.2 MB", with "/s" for a speed.
     */
    public static String formatBytes(Context context, long bytes, boolean perSecond) {
        // Negative counts are shown as 0.
        long value = Math.max(0, bytes);
        // Without a context the raw count is used, e.g. 2048 gives "2048 B", or "2048 B/s" for a
        // speed.
        String size = context != null ? Formatter.formatFileSize(context, value) : value + " B";
        return perSecond ? size + "/s" : size;
    }

    // ---- logging ----

    public static void log(int priority, String tag, String msg) {
        // Takes the caller's priority and tag, unlike warn and error, which always use TAG.
        Log.println(priority, tag, msg);
    }

    public static void warn(String msg) {
        Log.w(TAG, msg);
    }

    public static void warn(String msg, Throwable t) {
        Log.w(TAG, msg, t);
    }

    public static void error(String msg, Throwable t) {
        Log.e(TAG, msg, t);
    }

    /**
     * The show error for an exception: an internal error with its message.
     */
    public static AdShowError errorFrom(Throwable t) {
        // The cause is always null here.
        return new AdShowError(ErrorCode.INTERNAL_ERROR, t.getMessage(), null);
    }

    public static AdShowError buildError(ErrorCode code, String message, AdShowError cause) {
        return new AdShowError(code, message, cause);
    }
}
