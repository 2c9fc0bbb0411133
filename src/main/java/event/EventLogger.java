/*
 * Static wrappers that send analytics events through AdLog, using the shared application instance
 * as context.
 */
package event;

import com.galrono.photovideomakerwithmusic.app.MyApplicationContext;

import java.util.Map;

import ads.AdLog;

/**
 * Logs analytics events through the application context.
 */
public class EventLogger {
    public static void logEvent(String name, Map<String, String> params) {
        AdLog.logEvent(MyApplicationContext.instance, name, params);
    }

    /**
     * Adds the common event parameters (country, versions, network) to the given ones.
     */
    public static void logEventWithParams(String name, Map<String, String> params) {
        Map<String, String> all = AdLog.getEventParams(MyApplicationContext.instance);
        if (params != null) {
            // The caller's params are added last, so when a key clashes they override the common
            // value.
            all.putAll(params);
        }
        AdLog.logEvent(MyApplicationContext.instance, name, all);
    }
}
