/*
 * Caches the server base URL in a static field and builds the endpoint URLs by appending paths to
 * it.
 */
package init;

import android.content.Context;

/**
 * Start-up settings: the server's base URL and the endpoints derived from it. The base URL comes
 * from the system property "vpn.server.url" (default http://127.0.0.1:8089/).
 */
public class AppInitializer {
    public static final String DEFAULT_BASE_URL = "http://127.0.0.1:8089/";

    public static String baseUrl;

    /**
     * Reads the base URL again, so a property set before start-up takes effect.
     */
    public static synchronized void init(Context context) {
        // Clearing the cache makes the following baseUrl() call read the property again; the
        // context is not used.
        baseUrl = null;
        baseUrl();
    }

    /**
     * Read from the property on first use, with a trailing slash.
     */
    public static synchronized String baseUrl() {
        if (baseUrl == null) {
            String url = System.getProperty("vpn.server.url", DEFAULT_BASE_URL);
            // Example: a property value without a trailing slash gets one, so appending
            // server_list gives exactly one separator.
            baseUrl = url.endsWith("/") ? url : url + "/";
        }
        return baseUrl;
    }

    public static String serverListUrl() {
        return baseUrl() + "server_list";
    }

    public static String statsUrl() {
        return baseUrl() + "stats";
    }

    public static String accountUrl() {
        return baseUrl() + "account";
    }
}
