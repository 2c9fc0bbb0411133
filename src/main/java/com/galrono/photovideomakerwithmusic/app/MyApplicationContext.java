/*
 * Holds app-wide state: the Firebase analytics handle, the shared data store and the VPN manager
 * started at launch, plus a main-thread handler that runs delayed VPN checks. Each time an
 * activity resumes after GDPR consent, handleActivityResumed drops every pending handler message
 * and schedules new ones. scheduleServerChecks posts code 0 when the current node has no latency
 * yet and code 1 when a refresh is due. When a message arrives, the handler re-checks the VPN
 * state before pinging the node or starting a server refresh on TaskExecutor.
 */
package com.galrono.photovideomakerwithmusic.app;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import app.vpn.VpnManager;

import app.vpn.core.AdEligibility;
import app.vpn.core.ConnectionStatsReporter;
import app.vpn.core.VpnPrefs;

import com.google.firebase.analytics.FirebaseAnalytics;

import data.AppDataStore;
import base.BaseApplication;

import signal.PingRunnable;
import signal.TaskExecutor;
import signal.VpnRefreshTask;

import util.NetworkChecker;

import config.AdConfig;

public class MyApplicationContext extends BaseApplication {
    /**
     * Set in onCreate; VpnAppListActivity logs events with it and the shared bundle, so both stay
     * null until the application has been created.
     */
    public static    FirebaseAnalytics analytics;
    public static Bundle        analyticsBundle;

    public long lastResumeTime;

    @SuppressLint("HandlerLeak")
    public Handler messageHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Messages carry the activity that scheduled them; any other payload, or an activity
            // that is finishing, is dropped.
            if (msg.obj == null ||
                    !(msg.obj instanceof Activity)) {
                return;
            }

            Activity activity = (Activity) msg.obj;
            if (activity.isFinishing()) {
                return;
            }

            try {
                // Only codes 0 and 1 do anything here; codes 3, 4 and 5 from
                // scheduleDelayedMessages reach the handler and fall through the switch.
                switch (msg.what) {
                    case 0: {
                        pingCurrentNodeIfUnmeasured();
                        break;
                    }
                    case 1: {
                        refreshServersIfDue(activity.getApplicationContext());
                        break;
                    }
                }
            } catch (Throwable t) {
                // A failure in either action is printed and does not end the app.
                t.printStackTrace();
            }
        }
    };


    /**
     * Returns at once for an invalid activity; otherwise records the first resume time if none is
     * set yet and asks NetworkChecker to dismiss the activity's dialog, printing any error instead
     * of throwing it.
     */
    public final void prepareActivity(final Activity activity) {
        if (NetworkChecker.isActivityInvalid(activity)) {

            return;
        }

        if (this.lastResumeTime <= 0) {
            this.lastResumeTime = System.currentTimeMillis();
        }

        try {
            NetworkChecker.dismissDialog(activity, null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (!VpnPrefs.isGdprAccepted(activity)) {
            return;
        }
    }

    /**
     * Posts code 5 after 15 s, code 3 after 20 s only while connected, and code 4 after 25 s, each
     * carrying the activity.
     */
    public final void scheduleDelayedMessages(final Activity activity) {
        if (NetworkChecker.isActivityInvalid(activity)) {
            return;
        }

        boolean isConnected = VpnManager.getInstance() != null && VpnManager.getInstance().isConnected();

        Message msg = messageHandler.obtainMessage(5);
        msg.obj = activity;
        messageHandler.sendMessageDelayed(msg, 15000);

        if (isConnected) {
            msg = messageHandler.obtainMessage(3);
            msg.obj = activity;
            messageHandler.sendMessageDelayed(msg, 20000);
        }

        msg = messageHandler.obtainMessage(4);
        msg.obj = activity;
        messageHandler.sendMessageDelayed(msg, 25000);
    }

    /**
     * Re-checked at delivery because the VPN may change during the 30 s delay: a refresh starts
     * only while connected in mode 0, with a current node and a refresh due.
     */
    public void refreshServersIfDue(Context context) {
        VpnManager manager = VpnManager.getInstance();
        boolean connected = false;
        if (manager != null) {
            connected = manager.isConnected();
        }
        // connected is true only when manager is non-null, so getMode is never called on null.
        if (connected && manager.getMode() == 0) {
            if (manager.getCurrentNode() != null && AdEligibility.isRefreshDue(context)) {
                TaskExecutor.getInstance().execute(new VpnRefreshTask(context));
            }
        }
    }

    /**
     * Pings the current node only while connected in mode 0 and only if its latency is still
     * negative, checked again at delivery time.
     */
    public void pingCurrentNodeIfUnmeasured() {
        VpnManager vpnManager = VpnManager.getInstance();
        if (vpnManager == null) {
            return;
        } else if (!vpnManager.isConnected()) {
            return;
        } else if (vpnManager.getMode() != 0) {
            return;
        } else {
            if (vpnManager.getCurrentNode() != null && vpnManager.getCurrentNode().getLatency() < 0) {
                TaskExecutor.getInstance().execute(new PingRunnable(vpnManager.getCurrentNode().vip));
            }
        }
    }

    public static MyApplicationContext instance;
    public static MyApplicationContext appInstance;

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(">>>>app----", "--onCreate-----");

        // instance and appInstance both point to this application object.
        instance = this;
        AdConfig.initialized = true;
        appInstance = this;
        lastResumeTime = 0;
        AppDataStore.getInstance().init();
        // The manager is created and its server test started here, before any activity runs.
        VpnManager.getOrCreate(this).startServerTest();

        analytics = FirebaseAnalytics.getInstance(this);
        analyticsBundle = new Bundle();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        AppDataStore.getInstance().release();
        ConnectionStatsReporter.getInstance().clearPending();
        TaskExecutor.getInstance().shutdown();
    }

    public final void scheduleServerChecks(final Activity activity) {
        VpnManager manager = VpnManager.getInstance();
        if (manager == null) return;
        if (!manager.isConnected()) return;
        
        Message msg;
        
        // Code 0 is posted after 15 s only when the current node in mode 0 has a negative latency;
        // code 1 is posted after 30 s only when AdEligibility reports a refresh is due.
        if (manager.getMode() == 0 && manager.getCurrentNode() != null && manager.getCurrentNode().getLatency() < 0) {
            msg = messageHandler.obtainMessage(0);
            msg.obj = activity;
            messageHandler.sendMessageDelayed(msg, 15000);
        }

        if (AdEligibility.isRefreshDue(activity)) {
            msg = messageHandler.obtainMessage(1);
            msg.obj = activity;
            messageHandler.sendMessageDelayed(msg, 30000);
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        Log.d(">>>>app----", "--onActivityDestroyed-----");
    }

    @Override
    public void onActivityPaused(Activity activity) {
        Log.d(">>>>app----", "--onActivityPaused-----");
    }

    @Override
    public void handleActivityResumed(Activity activity) {
        // The time is stamped even without GDPR consent; with consent, clearing every pending
        // message first leaves only the timers of the activity just resumed.
        lastResumeTime = System.currentTimeMillis();
        if (!VpnPrefs.isGdprAccepted(activity)) {
            return;
        } else {
            messageHandler.removeCallbacksAndMessages(null);
            scheduleDelayedMessages(activity);
            scheduleServerChecks(activity);
        }
    }

}
