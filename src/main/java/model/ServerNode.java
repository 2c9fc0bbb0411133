/*
 * Server entry with connection details, location, flags and ping results. fromJson gives every
 * field a default when its key is absent, and toJson writes all fields back under the same keys,
 * so a node round-trips through the cached list.
 */
package model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One VPN server of the server list, as ServerConfig reads it from and writes it to JSON.
 */
public class ServerNode {
    public String id;
    public String host;
    public int port;
    public String key;
    public String algo;
    public String country;
    public String countryCode;
    public String city;
    /** Address reported in the connection stats; the host when the list names none. */
    public String serverIp;
    /** Label of the list (group) the node came from, reported in the connection stats. */
    public String serverList;
    public boolean vip;
    public boolean premium;
    public boolean available = true;
    public boolean supportBt;
    public boolean isCustom;
    /** When the last successful ping was measured (ms since 1970), 0 when never. */
    public long pingTime;
    /** Last measured ping in ms, -1 when unknown or the ping failed. */
    public long latency = -1;

    public long getLatency() {
        return latency;
    }

    /**
     * listLabel and vipList come from the enclosing group and are used only when the node's own
     * list or vip keys are missing.
     */
    public static ServerNode fromJson(JSONObject obj, String listLabel, boolean vipList) {
        ServerNode node = new ServerNode();
        node.id = obj.optString("id", "");
        node.host = obj.optString("host", "");
        node.port = obj.optInt("port", 0);
        node.key = obj.optString("key", "");
        node.algo = obj.optString("algo", "");
        node.country = obj.optString("country", "");
        node.countryCode = obj.optString("country_code", "");
        node.city = obj.optString("city", "");
        // Falls back to the host value already parsed on the line above.
        node.serverIp = obj.optString("server_ip", node.host);
        node.serverList = obj.optString("list", listLabel);
        node.vip = obj.optBoolean("vip", vipList);
        // premium defaults to vip, which may itself default to the group flag: a node in the VIP
        // group with neither key becomes both vip and premium.
        node.premium = obj.optBoolean("premium", node.vip);
        node.available = obj.optBoolean("available", true);
        node.supportBt = obj.optBoolean("support_bt", false);
        node.isCustom = obj.optBoolean("custom", false);
        node.pingTime = obj.optLong("ping_time", 0);
        // A missing latency stays -1, which ServerComparator sorts last.
        node.latency = obj.optLong("latency", -1);
        return node;
    }

    /**
     * JSONObject.put removes the key for a null value, so a node built in code with null string
     * fields writes fewer keys.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("id", id);
        obj.put("host", host);
        obj.put("port", port);
        obj.put("key", key);
        obj.put("algo", algo);
        obj.put("country", country);
        obj.put("country_code", countryCode);
        obj.put("city", city);
        obj.put("server_ip", serverIp);
        obj.put("list", serverList);
        obj.put("vip", vip);
        obj.put("premium", premium);
        obj.put("available", available);
        obj.put("support_bt", supportBt);
        obj.put("custom", isCustom);
        obj.put("ping_time", pingTime);
        obj.put("latency", latency);
        return obj;
    }

    @Override
    public String toString() {
        // A serialisation failure yields an empty object instead of an exception.
        try {
            return toJson().toString();
        } catch (JSONException e) {
            return "{}";
        }
    }
}
