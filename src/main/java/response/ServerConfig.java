/*
 * Extends ServerGroup, so the top-level object is read as the normal group, and an optional nested
 * vip object is read as a second group flagged vip.
 */
package response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The server list: the normal group at the top level, the VIP group under "vip". toString() gives
 * the JSON that parse() reads back, which is how it is cached.
 */
public class ServerConfig extends ServerGroup {
    public ServerGroup vipGroup;

    /**
     * Returns null for empty or invalid JSON.
     */
    public static ServerConfig parse(String json) {
        // Blank input returns null without attempting a parse.
        if (json == null || json.trim().isEmpty()) return null;
        try {
            JSONObject obj = new JSONObject(json);
            ServerConfig config = new ServerConfig();
            config.readJson(obj, false);
            JSONObject vipObj = obj.optJSONObject("vip");
            if (vipObj != null) {
                config.vipGroup = new ServerGroup();
                // true marks this group's nodes as vip unless a node says otherwise, and labels
                // the group vip when it has no label.
                config.vipGroup.readJson(vipObj, true);
            }
            return config;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public String toString() {
        try {
            JSONObject obj = toJson();
            // The VIP group is written under vip only when one was parsed, matching what parse
            // reads back.
            if (vipGroup != null) obj.put("vip", vipGroup.toJson());
            return obj.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            return "{}";
        }
    }
}
