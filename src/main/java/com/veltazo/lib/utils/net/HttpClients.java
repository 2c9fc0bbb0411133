package com.veltazo.lib.utils.net;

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

    public static HttpClients getInstance() {
        return null;
    }

    public int mHttpTimeOut = 12000;
    public int mRetryTime = 2;
    public boolean mHttpsVerify = false;

    public void setHttpTimeOut(int timeMillis) {
        this.mHttpTimeOut = timeMillis;
    }

    public void setRetryTime(int retryTime) {
        this.mRetryTime = retryTime;
    }

    public String get(String url, Map<String, String> header) {
        return null;
    }

    public String post(String url, Map<String, String> header, JSONObject json) {
        return null;
    }

    public String post(String url, Map<String, String> header, byte[] postData, String contentType) {
        return request(url, header, postData, contentType);
    }

    public String post(String url, JSONObject json) {
        return post(url, null, json);
    }

    private String request(String url, Map<String, String> header, byte[] postData, String contentType) {
        return null;
    }
}
