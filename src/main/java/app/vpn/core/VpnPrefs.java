/*
 * Static helpers that read and write app preferences through PreferUtil, each under its own key.
 * Records are kept as JSON strings built by the model classes' toString; the net_info list is
 * stored encrypted with SignalEncry's default key. Readers return null when the key is empty or
 * the JSON does not parse. Several pairs share a key: recordConnection reads getVpnConnInfo and
 * writes the result back, and saveConnectState, getConnectedTime and clearConnectedTime all use
 * connected_time.
 */
package app.vpn.core;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.veltazo.lib.utils.AppUtil;
import com.veltazo.lib.utils.DateUtil;
import com.veltazo.lib.utils.PreferUtil;
import com.veltazo.lib.utils.encry.SignalEncry;

import config.RegisterInfo;
import model.ConnectedTimeRecord;
import model.ManualRefreshRecord;
import model.NewUserRecord;
import model.VpnConnInfo;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VpnPrefs {

    /**
     * With two or more stored entries the list is cut to its last one, for example [A, B, C]
     * becomes [C]; a single entry is left as is. With nothing stored or an unreadable list, an
     * entry holding the current country code and network operator is saved.
     */
    public static void syncNetInfo(Context context) {
        JSONArray cache = getNetInfo(context);
        if (cache != null && cache.length() > 0) {
            if (cache.length() >= 2) {
                try {
                    JSONObject obj = cache.getJSONObject(cache.length() - 1);
                    JSONArray array = new JSONArray();
                    array.put(obj);
                    String content = SignalEncry.encryptWithDefaultKey(array.toString());
                    PreferUtil.saveStringValue(context, null, "net_info", content);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            String country = AdEligibility.getCountryCode(context);
            String isp = AdEligibility.getNetworkOperator(context);
            // Reads the same key as cache above, through the same parse path.
            JSONArray old = getNetInfo(context);
            if (old != null) {
                try {
                    if (old.length() > 0) {
                        JSONObject newObj = new JSONObject();
                        newObj.put("countryCode", country);
                        newObj.put("isp", isp);

                        JSONObject currObj = old.getJSONObject(old.length() - 1);
                        JSONArray array = new JSONArray();
                        array.put(currObj);
                        array.put(newObj);
                        String content = SignalEncry.encryptWithDefaultKey(array.toString());
                        PreferUtil.saveStringValue(context, null, "net_info", content);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // A JSON failure here returns before the fresh single entry below is written.
                    return;
                }
            }

            JSONArray array = new JSONArray();
            JSONObject obj = new JSONObject();
            try {
                // Each put is wrapped on its own, so a failure storing the country still lets the
                // operator be stored.
                obj.put("countryCode", country);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                obj.put("isp", isp);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            array.put(obj);
            String content = SignalEncry.encryptWithDefaultKey(array.toString());
            PreferUtil.saveStringValue(context, null, "net_info", content);
        }
    }

    public static void saveManualRefreshTime(Context context, boolean isManual, long time) {
        ManualRefreshRecord manualRefreshRecord = new ManualRefreshRecord();
        manualRefreshRecord.manual = isManual;
        manualRefreshRecord.refreshTime = time;
        PreferUtil.saveStringValue(context, null, "vpn_service_manual_refresh_time", manualRefreshRecord.toString());
    }

    /**
     * Returns null when the key is empty or the JSON is malformed; missing fields fall back to
     * conn_date -1 and zero for both counts and the status.
     */
    public static VpnConnInfo getVpnConnInfo(Context context) {
        String content = PreferUtil.getStringValue(context, null, "vpn_conn_info", "");
        if (TextUtils.isEmpty(content)) return null;

        VpnConnInfo result = null;
        try {
            JSONObject obj = new JSONObject(content);
            result = new VpnConnInfo();
            result.connDate = obj.optLong("conn_date", -1);
            result.connSuccTime = obj.optInt("conn_succ_time", 0);
            result.connFailTime = obj.optInt("conn_fail_time", 0);
            result.connStatus = obj.optInt("conn_status");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * When no record exists or it cannot be read, writes one with the current version and time and
     * returns true. Otherwise it returns the negation of DateUtil.lastTimeIsBeforeNow for the
     * stored install time with a 24-hour span. The stored record is not rewritten, so installTime
     * stays at the first-run time.
     */
    public static boolean checkNewUser(Context context) {
        NewUserRecord result = null;
        String content = PreferUtil.getStringValue(context, null, "new_user", "");

        if (!TextUtils.isEmpty(content)) {
            try {
                JSONObject jsonObject = new JSONObject(content);
                result = new NewUserRecord();
                // getInt and getLong throw when a field is missing, so a partial record is treated
                // as absent and replaced.
                result.versionCode = jsonObject.getInt("versionCode");
                result.installTime = jsonObject.getLong("installTime");
            } catch (JSONException e) {
                e.printStackTrace();
                result = null;
            }
        }

        if (result == null) {
            result = new NewUserRecord();
            result.versionCode = AppUtil.getIntVersionCode(context);
            result.installTime = System.currentTimeMillis();

            PreferUtil.saveStringValue(context, null, "new_user", result.toString());

            //首次安装，且第一次打开
            return true;
        } else {
            return !DateUtil.lastTimeIsBeforeNow(result.installTime, Calendar.HOUR_OF_DAY, 24);
        }
    }

    /**
     * Returns null for an empty value, or when kill_time_millis or use_total_time is missing or
     * malformed; start_time defaults to 0.
     */
    public static ConnectedTimeRecord getConnectedTime(Context context) {
        ConnectedTimeRecord res = null;

        String content = PreferUtil.getStringValue(context, null, "connected_time", "");
        if(TextUtils.isEmpty(content)){
            return null;
        }
        Log.e("vvvvvvvvvvvvvvvvvvvvvv", "===time===333====="+ content);

        if (!TextUtils.isEmpty(content)) {
            try {
                ConnectedTimeRecord record = new ConnectedTimeRecord();

                JSONObject jsonObject = new JSONObject(content);
                record.killTimeMillis = jsonObject.getLong("kill_time_millis");
                record.useTotalTime = jsonObject.getInt("use_total_time");
                record.startTime = jsonObject.optLong("start_time", 0);
                res = record;

                Log.e("vvvvvvvvvvvvvvvvvvvvvv", "===time===333=11===="+  record.useTotalTime);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return res;
    }

    /**
     * Decrypts the stored text before parsing; an empty value or invalid JSON gives null.
     */
    public static JSONArray getNetInfo(Context context) {
        String content = PreferUtil.getStringValue(context, null, "net_info", "");
        if (!TextUtils.isEmpty(content)) {
            try {
                String strNetInfo = SignalEncry.decryptWithDefaultKey(content);
                JSONArray array = new JSONArray(strNetInfo);
                return array;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public static boolean isServerIconTapEnabled(Context context) {
        return PreferUtil.getBooleanValue(context, null, "tap_server_icon", false);
    }

    public static boolean isGdprAccepted(Context context) {
        if (context == null) return false;
        return PreferUtil.getBooleanValue(context, null, "accept_gdpr", false);
    }

    public static void setIllegalCode(Context context, int illegal) {
        PreferUtil.saveIntValue(context, null, "illegal", illegal);
    }

    /**
     * Read-modify-write of the stored connection record. Example: stored successes 3 and failures
     * 1, then a failed attempt, gives failures 2 and status 1, with connDate set to vpnConnTime.
     */
    public static void recordConnection(Context context, long vpnConnTime, boolean success) {
        VpnConnInfo db = getVpnConnInfo(context);
        if (db == null) {
            db = new VpnConnInfo();
        }
        if (success) {
            db.connSuccTime++;
            db.connStatus = 0;
        } else {
            db.connFailTime++;
            db.connStatus = 1;
        }

        db.connDate = vpnConnTime;
        PreferUtil.saveStringValue(context, null, "vpn_conn_info", db.toString());
    }

    /**
     * Stores the record that getConnectedTime reads; null stores a new one starting now.
     */
    public static void saveConnectState(Context context, ConnectedTimeRecord record) {
        if (record == null) {
            record = new ConnectedTimeRecord();
            record.startTime = System.currentTimeMillis();
        }
        PreferUtil.saveStringValue(context, null, "connected_time", record.toString());
    }

    public static void clearConnectedTime(Context context, ConnectedTimeRecord record) {

        // The empty string makes getConnectedTime return null afterwards.
        PreferUtil.saveStringValue(context, null, "connected_time", "");
    }

    /**
     * Returns the parsed info, or null when nothing is stored or AdEligibility.parseRegisterInfo
     * yields null.
     */
    public static RegisterInfo getRegisterInfo(Context context) {
        String contentEnc = PreferUtil.getStringValue(context, null, "register_info", "");
        if (!TextUtils.isEmpty(contentEnc)) {
            RegisterInfo registerInfo = AdEligibility.parseRegisterInfo(contentEnc);
            if (registerInfo != null) return registerInfo;
        }
        return null;
    }

    public static boolean isUpdateSwitchShown(Context context) {
        return PreferUtil.getBooleanValue(context, null, "update_switch_show", false);
    }


    public static boolean isNetSpeedNotificationEnabled(Context context) {
        if (context == null) return false;
        // Unlike the other flags here, this one defaults to true when never saved; a null context
        // gives false.
        return PreferUtil.getBooleanValue(context, null, "show_net_speed_notification", true);
    }
}
