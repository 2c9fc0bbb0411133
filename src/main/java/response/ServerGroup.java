/*
 * Reads and writes one group of servers: a label, optional settings and three node lists. When the
 * JSON has no nodes key, nodes is the same list object as servers, and toJson uses that identity
 * to leave nodes out, so a read followed by a write keeps the original shape.
 */
package response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import model.ServerNode;

/**
 * One list of servers with its connection settings. A list or the settings missing from the JSON
 * stay null.
 */
public class ServerGroup {
    public String label;
    public Settings settings;
    /** The servers a user connects to. */
    public List<ServerNode> servers;
    /** The nodes that are pinged and probed: the servers themselves unless the JSON lists others. */
    public List<ServerNode> nodes;
    public List<ServerNode> extraNodes;

    public static class Settings {
        /**
         * The lists start empty, so a settings object without them still gives usable empty lists.
         */
        public List<String> dnsServers = new ArrayList<>();
        public List<Integer> tcpPorts = new ArrayList<>();
        public List<Integer> udpPorts = new ArrayList<>();
        public int mtu;
        /** How many candidate servers a server check pings. */
        public int pingCount;

        public static Settings fromJson(JSONObject obj) {
            Settings settings = new Settings();
            JSONArray dns = obj.optJSONArray("dns_servers");
            // Entries are read with optString and optInt, so an entry of the wrong type becomes a
            // default value instead of an error.
            for (int i = 0; dns != null && i < dns.length(); i++) {
                settings.dnsServers.add(dns.optString(i));
            }
            readInts(obj.optJSONArray("tcp_ports"), settings.tcpPorts);
            readInts(obj.optJSONArray("udp_ports"), settings.udpPorts);
            // A settings object that has only DNS servers still gets an MTU of 1500 and five ping
            // candidates.
            settings.mtu = obj.optInt("mtu", 1500);
            settings.pingCount = obj.optInt("ping_count", 5);
            return settings;
        }

        public JSONObject toJson() throws JSONException {
            JSONObject obj = new JSONObject();
            obj.put("dns_servers", new JSONArray(dnsServers));
            obj.put("tcp_ports", new JSONArray(tcpPorts));
            obj.put("udp_ports", new JSONArray(udpPorts));
            obj.put("mtu", mtu);
            obj.put("ping_count", pingCount);
            return obj;
        }

        private static void readInts(JSONArray array, List<Integer> out) {
            for (int i = 0; array != null && i < array.length(); i++) {
                out.add(array.optInt(i));
            }
        }
    }

    public void readJson(JSONObject obj, boolean vip) {
        // The label is set first because readNodes passes it to each node as its default list
        // label.
        label = obj.optString("label", vip ? "vip" : "default");
        JSONObject settingsObj = obj.optJSONObject("settings");
        // Settings absent from the JSON stay null, so callers check before use.
        settings = settingsObj == null ? null : Settings.fromJson(settingsObj);
        servers = readNodes(obj.optJSONArray("servers"), vip);
        // has() checks for the key, not the value: a nodes key that is not an array gives null
        // nodes instead of falling back to servers.
        nodes = obj.has("nodes") ? readNodes(obj.optJSONArray("nodes"), vip) : servers;
        extraNodes = readNodes(obj.optJSONArray("extra_nodes"), vip);
    }

    public JSONObject toJson() throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("label", label);
        if (settings != null) obj.put("settings", settings.toJson());
        putNodes(obj, "servers", servers);
        // Reference comparison: nodes is written only when it was read separately, even if its
        // content equals servers.
        if (nodes != servers) putNodes(obj, "nodes", nodes);
        putNodes(obj, "extra_nodes", extraNodes);
        return obj;
    }

    private List<ServerNode> readNodes(JSONArray array, boolean vip) {
        if (array == null) return null;
        List<ServerNode> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject nodeObj = array.optJSONObject(i);
            // Array entries that are not objects are skipped, so the list can be shorter than the
            // array.
            if (nodeObj != null) list.add(ServerNode.fromJson(nodeObj, label, vip));
        }
        return list;
    }

    private static void putNodes(JSONObject obj, String name, List<ServerNode> list) throws JSONException {
        // Null lists are left out rather than written as empty arrays, so they read back as null.
        if (list == null) return;
        JSONArray array = new JSONArray();
        for (ServerNode node : list) {
            array.put(node.toJson());
        }
        obj.put(name, array);
    }
}
