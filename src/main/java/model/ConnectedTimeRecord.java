/*
 * Data holder whose toString writes the three times as JSON with snake_case keys.
 */
package model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The running connection's times, stored by VpnPrefs under "connected_time". startTime is when the
 * connection started (ms since 1970), read by AppService to bucket the usage time.
 */
public class ConnectedTimeRecord {
    /**
     * Written as kill_time_millis and use_total_time; all three fields default to 0.
     */
    public long killTimeMillis;
    public int useTotalTime;
    public long startTime;

    @Override
    public String toString() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("kill_time_millis", killTimeMillis);
            obj.put("use_total_time", useTotalTime);
            obj.put("start_time", startTime);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj.toString();
    }
}
