package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Firebase Analytics. Nothing is sent anywhere: each logged event is kept, in order,
 * with a copy of its parameters, so that tests can read what the app reported.
 */
public class FirebaseAnalytics {
    private static FirebaseAnalytics instance;

    public final List<Event> events = new ArrayList<>();

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    /**
     * This stub keeps any name, unlike Firebase Analytics, which drops events with overlong or
     * reserved names.
     */
    public void logEvent(String name, Bundle params) {
        synchronized (events) {
            events.add(new Event(name, params == null ? null : new Bundle(params)));
        }
    }

    /** One logged event. */
    public static class Event {
        public final String name;
        public final Bundle params;

        public Event(String name, Bundle params) {
            this.name = name;
            this.params = params;
        }
    }
}
