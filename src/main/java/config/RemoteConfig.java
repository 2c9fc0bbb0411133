/*
 * Lazily created singleton holding three JSON switches. update() replaces all three from a fetched
 * remote config, parsing each one independently so one bad value doesn't affect the others.
 */
package config;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Remote switches: apps that bypass the tunnel on nodes without supportBt, the guard list that
 * starts the guard thread on connect, and the no-network disconnect setting ({"enable", "time"}
 * in minutes). Each is null, meaning off, until a remote config fetch sets it.
 */
public class RemoteConfig {
    public static RemoteConfig instance;

    public JSONArray bypassApps;
    public JSONArray guardList;
    public JSONObject netConfig;

    /**
     * Synchronized, so concurrent first calls still create a single instance.
     */
    public static synchronized RemoteConfig getInstance() {
        if (instance == null) {
            instance = new RemoteConfig();
        }
        return instance;
    }

    /**
     * Takes the switches from a successful remote config fetch: JSON strings under bypass_apps,
     * guard_list and net_config. A missing, empty or unparsable value leaves its switch null.
     */
    public void update(FirebaseRemoteConfig remoteConfig) {
        // Each update overwrites every switch, so a value removed remotely turns its switch off
        // again.
        bypassApps = array(remoteConfig.getString("bypass_apps"));
        guardList = array(remoteConfig.getString("guard_list"));
        try {
            netConfig = new JSONObject(remoteConfig.getString("net_config"));
        } catch (JSONException e) {
            // A parse failure sets null explicitly, clearing any value from an earlier update.
            netConfig = null;
        }
    }

    /**
     * Shared parser for the two array switches; it returns null instead of throwing.
     */
    private static JSONArray array(String json) {
        try {
            return new JSONArray(json);
        } catch (JSONException e) {
            return null;
        }
    }
}
