/*
 * Counters for connection successes and failures plus the last status, written to JSON by
 * toString.
 */
package model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Connection counters that VpnPrefs stores under "vpn_conn_info"; toString() writes the JSON
 * VpnPrefs.getVpnConnInfo parses. connStatus is 0 after a success and 1 after a failure.
 */
public class VpnConnInfo {
    /**
     * Starts at -1 rather than 0 as the marker that no connection date has been recorded yet.
     */
    public long connDate = -1;
    public int connSuccTime;
    public int connFailTime;
    public int connStatus;

    @Override
    public String toString() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("conn_date", connDate);
            obj.put("conn_succ_time", connSuccTime);
            obj.put("conn_fail_time", connFailTime);
            obj.put("conn_status", connStatus);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj.toString();
    }
}
