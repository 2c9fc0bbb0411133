/*
 * Sends blocking GET and POST requests through HttpURLConnection, using one lazily created shared
 * instance. Every get and post overload funnels into request. request applies the instance's
 * timeout to both connect and read, adds the caller's headers, writes any body, and returns the
 * response text or null.
 */
package com.veltazo.lib.utils.net;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import org.json.JSONObject;

public class HttpClients {

    public static boolean DEBUG = false;

    public static int AUTH_METHOD = 0xffff;

    public static final String TAG = "HttpClients";

    public static final String HTTP_CHARSET = "UTF-8";
    public static final String HTTP_CONTENT_TYPE = "application/json; charset=utf-8";

    private native void decode(byte[] buf, long s);

    private native long encode(byte[] buf);

    public native void save(String file, byte[] buf);
    public native byte[] load(String file);

    public native byte[] read(byte[] bytes);

    public static HttpClients _instance;

    /**
     * Synchronized so that concurrent first calls cannot create two instances. The timeout and
     * retry settings are therefore shared by every user of the instance.
     */
    public static synchronized HttpClients getInstance() {
        if (_instance == null) {
            _instance = new HttpClients();
        }
        return _instance;
    }

    /**
     * Milliseconds, applied separately to connect and to read, so one attempt can take roughly
     * twice this long before failing.
     */
    public int mHttpTimeOut = 12000;
    /**
     * Counts attempts in total, so 2 means one try plus one retry. A value of 0 or less still
     * makes one attempt.
     */
    public int mRetryTime = 2;
    public boolean mHttpsVerify = false;

    public void setHttpTimeOut(int timeMillis) {
        this.mHttpTimeOut = timeMillis;
    }

    public void setRetryTime(int retryTime) {
        this.mRetryTime = retryTime;
    }

    public String get(String url, Map<String, String> header) {
        return request(url, header, null, null);
    }

    /**
     * The JSON text is sent as UTF-8 with a JSON content type. The encoding exception cannot
     * normally occur, since UTF-8 is always supported.
     */
    public String post(String url, Map<String, String> header, JSONObject json) {
        try {
            return request(url, header, json.toString().getBytes(HTTP_CHARSET), HTTP_CONTENT_TYPE);
        } catch (java.io.UnsupportedEncodingException e) {
            return null;
        }
    }

    public String post(String url, Map<String, String> header, byte[] postData, String contentType) {
        return request(url, header, postData, contentType);
    }

    public String post(String url, JSONObject json) {
        return post(url, null, json);
    }

    /**
     * GET when postData is null, else POST. Returns the body of a 2xx answer; any other answer or
     * failure is tried again up to mRetryTime attempts in all, then gives null.
     */
    private String request(String url, Map<String, String> header, byte[] postData, String contentType) {
        // For example, with mRetryTime 2 and a server answering 500 twice, two connections are
        // made and then null is returned. An exception on the first try moves on to the second try
        // the same way.
        for (int attempt = 0; attempt < Math.max(1, mRetryTime); attempt++) {
            HttpURLConnection conn = null;
            try {
                conn = (HttpURLConnection) new URL(url).openConnection();
                conn.setConnectTimeout(mHttpTimeOut);
                conn.setReadTimeout(mHttpTimeOut);
                conn.setUseCaches(false);
                // Headers and the method are set before getOutputStream, because request
                // properties cannot change once the connection is open.
                if (header != null) {
                    for (Map.Entry<String, String> e : header.entrySet()) {
                        conn.setRequestProperty(e.getKey(), e.getValue());
                    }
                }
                if (postData != null) {
                    conn.setRequestMethod("POST");
                    conn.setDoOutput(true);
                    if (contentType != null) {
                        conn.setRequestProperty("Content-Type", contentType);
                    }
                    try (OutputStream out = conn.getOutputStream()) {
                        out.write(postData);
                    }
                }
                int code = conn.getResponseCode();
                if (code >= 200 && code < 300) {
                    try (InputStream in = conn.getInputStream()) {
                        ByteArrayOutputStream body = new ByteArrayOutputStream();
                        byte[] buf = new byte[4096];
                        // Reads in 4096-byte chunks until read returns -1 (the > 0 test also stops
                        // on 0). The gathered bytes are decoded once as UTF-8, so multi-byte
                        // characters split across chunks stay intact.
                        for (int n; (n = in.read(buf)) > 0; ) {
                            body.write(buf, 0, n);
                        }
                        return body.toString(HTTP_CHARSET);
                    }
                }
            } catch (Exception e) {
                if (DEBUG) {
                    e.printStackTrace();
                }
            } finally {
                // Runs after every attempt, including the one that returns a body, so no
                // connection is kept between attempts or calls.
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }
        return null;
    }
}
