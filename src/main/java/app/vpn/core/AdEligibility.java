/*
 * Keeps the server list's cache files and its fetch, which sends the headers built by
 * requestHeaders. Country, operator and network-record helpers feed those headers and the
 * analytics parameters; the registration info is decrypted and parsed from a stored string.
 * Settings shared across screens are read from preferences, and send broadcasts an operation code
 * to the main screen.
 */
package app.vpn.core;

import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.veltazo.lib.utils.AppUtil;
import com.veltazo.lib.utils.NetUtil;
import com.veltazo.lib.utils.PreferUtil;
import com.veltazo.lib.utils.SignalUtil;
import com.veltazo.lib.utils.encry.SignalEncry;
import com.veltazo.lib.utils.net.HttpClients;

import java.io.File;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import config.RegisterInfo;
import init.AppInitializer;

/**
 * Server-list cache files and fetch, request headers, user and country helpers, settings read
 * across screens, and the broadcast to the main screen.
 */
public class AdEligibility {
    /** The server list counts as stale this long after its last successful refresh. */
    public static long REFRESH_INTERVAL = 60 * 60 * 1000L;

    public static String getCachePath(Context context, String name) {
        // Files live in the app's private files directory; cache_server_0 is the name
        // saveCacheFile writes and loadServerConfig can read.
        return new File(context.getFilesDir(), name).getAbsolutePath();
    }

    /**
     * GETs the server list JSON; null when the server cannot be reached or refuses.
     */
    public static String fetchServerList(Context context) {
        // The headers carry OS, model, app version, package and country.
        return HttpClients.getInstance().get(AppInitializer.serverListUrl(), requestHeaders(context));
    }

    /**
     * Keeps the list as fetched in cache_server_0; nothing is written for a null list.
     */
    public static void saveCacheFile(Context context, String content) {
        if (context != null && !TextUtils.isEmpty(content)) {
            // The content is written exactly as fetched, before any filtering, so a later load
            // parses the full list again.
            SignalUtil.writeFile(getCachePath(context, "cache_server_0"), content);
        }
    }

    /**
     * A positive random number, used for ids and tokens.
     */
    public static long randomId(Context context) {
        // Clearing the sign bit maps any value into 0 to Long.MAX_VALUE, and 0 is then replaced by
        // 1, so the result is always at least 1.
        long id = new SecureRandom().nextLong() & Long.MAX_VALUE;
        return id == 0 ? 1 : id;
    }

    /**
     * The stored value is the registration JSON ({"user_id", "user_token"}) encrypted with
     * SignalEncry. Returns null when it does not decrypt to that.
     */
    public static RegisterInfo parseRegisterInfo(String contentEnc) {
        try {
            // Any failure, whether decryption, malformed JSON or a missing key, lands in the catch
            // and gives null.
            JSONObject obj = new JSONObject(SignalEncry.decryptWithDefaultKey(contentEnc));
            RegisterInfo info = new RegisterInfo();
            info.userId = obj.getLong("user_id");
            info.userToken = obj.getLong("user_token");
            return info;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Without a context only the OS version and model are sent.
     */
    public static Map<String, String> requestHeaders(Context context) {
        Map<String, String> headers = new HashMap<>();
        headers.put("X-Os-Version", String.valueOf(AppUtil.getSdkInt()));
        headers.put("X-Model", AppUtil.getPhoneModel());
        if (context != null) {
            headers.put("X-App-Version", AppUtil.getVersionName(context));
            headers.put("X-Package", context.getPackageName());
            headers.put("X-Country", getCountryCode(context));
        }
        return headers;
    }

    /**
     * The latest network record VpnPrefs keeps (countryCode, isp) with the network type; null
     * when none is kept.
     */
    public static JSONObject networkInfo(Context context) {
        JSONArray records = VpnPrefs.getNetInfo(context);
        if (records == null || records.length() <= 0) return null;
        try {
            // The record is copied through its JSON text, so adding net_type does not change the
            // record inside the array VpnPrefs returned.
            JSONObject info = new JSONObject(records.getJSONObject(records.length() - 1).toString());
            info.put("net_type", NetUtil.getNetType(context));
            return info;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The country of the SIM's network, else of the SIM, else of the locale, upper case.
     */
    public static String getCountryCode(Context context) {
        String code = null;
        // Telephony failures are swallowed, and the lookup falls back as if no code had been
        // found.
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                code = tm.getNetworkCountryIso();
                if (TextUtils.isEmpty(code)) code = tm.getSimCountryIso();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(code)) code = getCountry(context);
        // Never null: "" when no source has a country; e.g. "us" becomes "US".
        return code == null ? "" : code.toUpperCase(Locale.US);
    }

    /**
     * The name of the mobile network's operator; "" when there is none.
     */
    public static String getNetworkOperator(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String name = tm == null ? null : tm.getNetworkOperatorName();
        // A missing telephony service or a null name both give "".
        return name == null ? "" : name;
    }

    /**
     * The country of the user's locale.
     */
    public static String getCountry(Context context) {
        return Locale.getDefault().getCountry();
    }

    /**
     * True when the server list has not been refreshed successfully within REFRESH_INTERVAL, so
     * a refresh is due.
     */
    public static boolean isRefreshDue(Context context) {
        if (context == null) return false;
        // A missing value reads as 0, so a refresh is due until one has succeeded.
        long last = PreferUtil.getLongValue(context, null, "vpn_refresh_succed_time", 0L);
        // E.g. 5,400,000 ms since the last success is more than the 3,600,000 ms interval, so a
        // refresh is due.
        return System.currentTimeMillis() - last > REFRESH_INTERVAL;
    }

    /**
     * SettingActivity stores the switch inverted: 0 is on, 1 is off. Off until set.
     */
    public static boolean isAutoConnectEnabled(Context context) {
        // The default of 1 means the switch reads as off until a value is stored.
        return PreferUtil.getIntValue(context, null, "vpn_auto_connect_when_starts_1", 1) == 0;
    }

    /**
     * Tells the main screen (and the server list) to run an operation.
     */
    public static void send(Context context, int operation) {
        // A null context makes this a no-op.
        if (context == null) return;
        Intent intent = new Intent("handler_operation_on_mainactivity");
        intent.putExtra("operation", operation);
        // Any registered receiver for the action gets the operation code in the extra operation.
        context.sendBroadcast(intent);
    }
}
