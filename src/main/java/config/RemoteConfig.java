package config;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Remote switches: apps that bypass the tunnel on nodes without supportBt, the guard list that
 * starts the guard thread on connect, and the no-network disconnect setting ({"enable", "time"}
 * in minutes). Each is null, meaning off, until set.
 */
public class RemoteConfig {
    public static RemoteConfig instance;

    public JSONArray bypassApps;
    public JSONArray guardList;
    public JSONObject netConfig;

    public static synchronized RemoteConfig getInstance() {
        if (instance == null) {
            instance = new RemoteConfig();
        }
        return instance;
    }
}
