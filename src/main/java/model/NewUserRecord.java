/*
 * Version code and install time, written to JSON by toString with camelCase keys, unlike the other
 * records.
 */
package model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The install record VpnPrefs.checkNewUser stores under "new_user" and parses back.
 */
public class NewUserRecord {
    public int versionCode;
    public long installTime;

    @Override
    public String toString() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("versionCode", versionCode);
            obj.put("installTime", installTime);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj.toString();
    }
}
