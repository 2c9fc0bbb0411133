package com.google.firebase.remoteconfig;

import java.util.HashMap;
import java.util.Map;

import tasks.TaskResult;

/**
 * Stand-in for Firebase Remote Config. Its "server" is the serverValues map, empty unless a test
 * puts values in. fetch() copies the server's values, unless the last fetch was less than the
 * settings' minimum fetch interval ago (then the values fetched before are kept), and always
 * succeeds; activate() makes the fetched values the ones getString/getBoolean read. A key that
 * is not set reads as "" and false.
 */
public class FirebaseRemoteConfig {
    private static FirebaseRemoteConfig instance;

    /** The values the stand-in server holds; a test sets them. */
    public final Map<String, String> serverValues = new HashMap<>();
    private final Map<String, String> fetchedValues = new HashMap<>();
    private final Map<String, String> activeValues = new HashMap<>();
    private FirebaseRemoteConfigSettings settings = new FirebaseRemoteConfigSettings.Builder().build();
    private long lastFetchMillis = -1;

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    public synchronized void setConfigSettings(FirebaseRemoteConfigSettings settings) {
        this.settings = settings;
    }

    public synchronized TaskResult<Void> fetch() {
        long now = System.currentTimeMillis();
        if (lastFetchMillis < 0 || now - lastFetchMillis >= settings.minimumFetchIntervalInSeconds * 1000) {
            fetchedValues.clear();
            fetchedValues.putAll(serverValues);
            lastFetchMillis = now;
        }
        TaskResult<Void> task = new TaskResult<>();
        task.setResult(null);
        return task;
    }

    /**
     * This stub always returns true at once, unlike Firebase, whose activate gives a Task that
     * yields false when the fetched values were already active.
     */
    public synchronized boolean activate() {
        activeValues.clear();
        activeValues.putAll(fetchedValues);
        return true;
    }

    public synchronized String getString(String key) {
        String value = activeValues.get(key);
        return value == null ? "" : value;
    }

    public synchronized boolean getBoolean(String key) {
        // In this stub only "true", in any case, reads as true; Firebase also reads 1, t, yes, y
        // and on as true.
        return "true".equalsIgnoreCase(activeValues.get(key));
    }
}
