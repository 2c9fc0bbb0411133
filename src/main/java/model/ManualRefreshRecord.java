/*
 * Two-field holder that toString writes as JSON under the keys manual and refresh_time.
 */
package model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * When the server list was last refreshed and whether the user asked for it; stored by VpnPrefs
 * under "vpn_service_manual_refresh_time".
 */
public class ManualRefreshRecord {
    public boolean manual;
    /**
     * A long timestamp, 0 until set.
     */
    public long refreshTime;

    @Override
    public String toString() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("manual", manual);
            obj.put("refresh_time", refreshTime);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj.toString();
    }
}
