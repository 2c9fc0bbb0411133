/*
 * Watches an active VPN connection from a started background service and corrects it through
 * messages to a main-thread handler. A screen and status receiver starts a once-per-second monitor
 * thread while the manager is connecting or connected, and stops it otherwise. Each tick may
 * refresh the notification on a worker looper, watch traffic, spot an interrupted tunnel, and
 * check network loss and premium expiry. The worker-looper step and the traffic watch run only
 * while the screen is on. When traffic stalls, a probe thread counts failed replies from the
 * current host. After three failures it pings candidate servers and asks the handler to switch to
 * the best one. Shared atomics and the static pingInProgress flag keep only one probe or switch
 * running at a time.
 */
package com.galrono.photovideomakerwithmusic.service;

import android.annotation.SuppressLint;
import android.app.IntentService;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import app.vpn.VpnStartListener;
import app.vpn.VpnManager;
import app.vpn.VpnState;
import app.vpn.core.NotificationHelper;
import app.vpn.core.VpnPrefs;

import ads.AdLog;

import model.ServerNode;

import com.fastsupervpn.securevpnproxy.vpnbrowser.R;
import com.veltazo.lib.SignalHelper;
import com.veltazo.lib.SignalService;
import com.veltazo.lib.model.Ping;
import com.veltazo.lib.utils.AppUtil;
import com.veltazo.lib.utils.net.BaseTask;
import com.veltazo.lib.utils.Log;
import com.veltazo.lib.utils.NetUtil;
import com.veltazo.lib.utils.SignalUtil;
import com.veltazo.lib.utils.net.HttpClients;

import comparator.ServerComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONException;
import org.json.JSONObject;

import util.NetworkChecker;

import model.ConnectedTimeRecord;

import config.RemoteConfig;

public class AppService extends Service {
    /**
     * The no-argument Handler binds to the looper of the thread that builds the service, normally
     * the main thread, so every case below runs there and never races the others.
     */
    @SuppressLint("HandlerLeak")
    public Handler mainHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Once onDestroy has set stopped, a message that was already being delivered is
            // dropped instead of acting on a torn-down manager.
            if (stopped) return;

            switch (msg.what) {
                // Switch request from ServerCheckThread, with the chosen ServerNode in msg.obj;
                // every path out of this case must clear switchingServer, or the monitor and
                // traffic checks stay paused for good.
                case 401: {
                    if (vpnManager.isConnected()) {
                        Log.i("AppService", "CHECK_SERVERS_SHUT_DOWN");
                        try {
                            ServerNode node = (ServerNode) msg.obj;
                            // When the best candidate is the host already in use there is nothing
                            // to switch.
                            if (!TextUtils.equals(vpnManager.currentNode.host, node.host)) {
                                AdLog.logEvent(context, "server_shut_down_reconnect", null);
                                BaseTask.OnTaskListener listener = new BaseTask.OnTaskListener() {
                                    @Override
                                    public void onPrepare() {
                                    }

                                    @Override
                                    public void onSuccess(Object obj) {
                                        switchingServer.set(false);
                                    }

                                    @Override
                                    public void onError() {
                                        switchingServer.set(false);
                                    }
                                };
                                // The new node is stored as current before the disconnect task
                                // starts, and the listener clears switchingServer when that task
                                // succeeds or fails.
                                vpnManager.setCurrentNode(node);
                                vpnManager.runDisconnectTask(new VpnStartListener(vpnManager, listener));
                            } else {
                                // Nothing to switch to, so the monitor resumes its checks.
                                switchingServer.set(false);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            // A bad msg.obj or a failing task start must still release the switch
                            // lock.
                            switchingServer.set(false);
                        }
                    } else {
                        // The tunnel dropped while the switch was queued, so the request is
                        // abandoned.
                        switchingServer.set(false);
                    }
                    break;
                }

                // Sent by checkNetwork after the network has stayed down past the configured
                // timeout; usage hours go with the event.
                case 205: {
                    if (vpnManager.isConnected()) {
                        Log.i("AppService", "DISCONNECT_BY_NO_NET");
                        AdLog.logEvent(context, "auto_disconnect_no_net", buildUsageParams());
                        vpnManager.disconnect();
                    }
                    break;
                }

                // Sent by checkExpiry; a connection that is still being set up is left alone.
                case 206: {
                    if (vpnManager.isConnected() && !vpnManager.isConnecting()) {
                        Log.i("AppService", "DISCONNECT_BY_EXPIRED");
                        AdLog.logEvent(context, "auto_disconnect_by_expired", null);
                        vpnManager.disconnect();
                    }
                    break;
                }

                // The tunnel stopped while the manager still thought it was connected, and either
                // another VPN holds the system or there is no network, so the state is just reset
                // to IDLE.
                case 302: {
                    Log.i("AppService", "Thunder VPN interrupt，no need to resume");
                    if (!SignalService.isConnected()) {
                        AdLog.logEvent(context, "vpn_interrupt_other_vpn", null);
                    }
                    vpnManager.updateState(VpnState.IDLE);
                    break;
                }

                case 201: {
                    // While reconnectPending is set, interrupt messages are ignored.
                    if (reconnectPending) {
                        break;
                    }
                    if (!SignalUtil.hasVpnConnected()) {
                        Log.i("AppService", "Thunder VPN interrupt, need to reconnect");
                        if (!SignalService.isConnected()) {
                            AdLog.logEvent(context, "vpn_interrupt_reconnect", null);
                        }
                        try {
                            // The restart reads currentNode and appContext under the manager's
                            // lock, and it is only attempted when the tunnel is really down.
                            synchronized (vpnManager) {
                                if (vpnManager.currentNode != null && !SignalService.isConnected()
                                        && vpnManager.appContext != null) {
                                    try {
                                        SignalHelper.getInstance().startVpn(vpnManager.appContext,
                                                vpnManager.buildConfig(vpnManager.getUserInfo()), FlyVPNService.class);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        // Another VPN now owns the device tunnel, so reconnecting would fight it
                        // and the state goes to IDLE instead.
                        Log.i("AppService", "Thunder VPN interrupt and Another VPN is Running, no need to reconnect");
                        if (!SignalService.isConnected()) {
                            AdLog.logEvent(context, "vpn_interrupt_other_vpn", null);
                        }
                        vpnManager.updateState(VpnState.IDLE);
                    }
                    break;
                }

                // Cases 202 and 203 disconnect the same way as 205 and differ only in their log
                // tag and event name.
                case 202: {
                    if (vpnManager.isConnected()) {
                        Log.i("AppService", "DISCONNECT_BY_SCREENOFF");
                        AdLog.logEvent(context, "auto_disconnect_screenoff", buildUsageParams());
                        vpnManager.disconnect();
                    }
                    break;
                }

                case 203: {
                    if (vpnManager.isConnected()) {
                        Log.i("AppService", "DISCONNECT_BY_P2P");
                        AdLog.logEvent(context, "auto_disconnect_p2p", buildUsageParams());
                        vpnManager.disconnect();
                    }
                    break;
                }
            }
        }
    };

    /**
     * Buckets the time since the recorded connect start into whole hours for event logging: 30
     * minutes gives "<1", 90 minutes gives "1", 30 hours gives ">=24". It returns null when there
     * is no record or the start time is not in the past.
     */
    public Map<String, String> buildUsageParams() {
        ConnectedTimeRecord record = VpnPrefs.getConnectedTime(context);
        if (record != null && (System.currentTimeMillis() - record.startTime) > 0) {
            // Integer division truncates, so 119 minutes still counts as 1 hour.
            int hours = (int) ((System.currentTimeMillis() - record.startTime) / (60 * 60 * 1000));
            String usedTime;
            if (hours <= 0) usedTime = "<1";
            else if (hours >= 24) usedTime = ">=24";
            else usedTime = hours + "";
            Map<String, String> params = new HashMap<>();
            params.put("used_time", usedTime);
            return params;
        }
        return null;
    }

    /**
     * Cleared by onStartCommand and set by onDestroy; mainHandler checks it before every message.
     */
    public boolean stopped = false;
    public VpnManager vpnManager;
    public Context context;
    public boolean reconnectPending = false;
    /**
     * True from the moment a switch message is queued until case 401 finishes; while true, neither
     * the interrupt check nor a new probe starts.
     */
    public AtomicBoolean switchingServer = new AtomicBoolean(false);
    /**
     * Consecutive failed host probes; reaching 3 triggers the candidate ping, and any reply or
     * traffic resets it to 0.
     */
    public AtomicInteger failedPings = new AtomicInteger(0);
    /**
     * Received-traffic counter from the last traffic check; 0 means no baseline yet.
     */
    public AtomicLong baselineStat = new AtomicLong(0);
    /**
     * Last time the network was seen up, or a check was skipped; checkNetwork measures outage
     * length from it.
     */
    public AtomicLong lastNetCheckTime = new AtomicLong(0);
    public NotificationHelper notifier;
    public ScreenReceiver screenReceiver;
    public MonitorThread monitorThread;
    /**
     * Loop flag for MonitorThread; it is static, so clearing it stops the loop in whichever
     * instance is running.
     */
    public static volatile boolean monitorRunning = false;
    /**
     * Switches the monitor between the fast 10-tick and slow 40-tick cadence, and while false it
     * skips the notification and traffic steps.
     */
    public AtomicBoolean screenOn = new AtomicBoolean(true);
    /**
     * Set in onStartCommand and cleared on task removal and destroy; the receiver passes it to
     * removeNotification.
     */
    public static AppService instance;
    public Looper looper;
    public WorkerHandler workerHandler;
    /**
     * Static guard meaning a ServerCheckThread is running; it is set in that thread's start and
     * cleared in its finally block.
     */
    public static volatile boolean pingInProgress = false;

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        screenReceiver = new ScreenReceiver();
        vpnManager = VpnManager.instance;

        // A dedicated HandlerThread gives workerHandler a background looper, so notification
        // bitmaps and builders are not prepared on the main thread.
        if (looper == null) {
            HandlerThread thread = new HandlerThread(IntentService.class.getSimpleName() + "[" + AppService.class.getSimpleName() + "]");
            thread.start();
            looper = thread.getLooper();
        }

        if (workerHandler == null) {
            workerHandler = new WorkerHandler(looper);
        }

        // Besides the screen broadcasts, the receiver listens for an action named after this class
        // and for the VPN status-change broadcast that starts and stops monitoring.
        IntentFilter filter = new IntentFilter(AppService.class.getSimpleName());
        filter.addAction("com.veltazo.thunder.vpn_status_change");
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        registerReceiver(screenReceiver, filter);
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        // The notification's running state is reset only when no tunnel is up; a live connection
        // keeps its notification after the task is swiped away.
        if (notifier != null && !SignalService.isConnected()) {
            notifier.resetRunningState();
        }
        instance = null;
        super.onTaskRemoved(rootIntent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        // The flag is set first, so handler messages that are already being delivered bail out
        // while the rest is torn down.
        stopped = true;

        // Pending delayed messages, such as the 4-second reconnect, are dropped so they cannot
        // fire after destroy.
        if (mainHandler != null) mainHandler.removeCallbacksAndMessages(null);
        if (workerHandler != null) workerHandler.removeCallbacksAndMessages(null);
        // The monitor thread and the worker looper end with the service.
        monitorRunning = false;
        if (monitorThread != null) monitorThread.interrupt();
        if (looper != null) looper.quit();

        super.onDestroy();

        // The receiver is nulled after unregistering so a second onDestroy does not unregister it
        // twice.
        if (screenReceiver != null) {
            unregisterReceiver(screenReceiver);
            screenReceiver = null;
        }
        instance = null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to restart the service after it is killed; instance and
        // stopped are refreshed on every start command.
        instance = this;
        stopped = false;
        return START_STICKY;
    }

    /**
     * Tracks the screen state and starts or stops the monitor on each VPN status change.
     */
    public class ScreenReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (TextUtils.equals(action, Intent.ACTION_SCREEN_ON)) {
                // A fresh AtomicBoolean is made in case the field was cleared.
                if (screenOn == null) screenOn = new AtomicBoolean();
                screenOn.set(true);
                return;
            }

            if (TextUtils.equals(action, Intent.ACTION_SCREEN_OFF)) {
                if (screenOn == null) screenOn = new AtomicBoolean();
                screenOn.set(false);
                return;
            }

            if (TextUtils.equals(action, "com.veltazo.thunder.vpn_status_change")) {
                if (vpnManager != null && (vpnManager.isConnecting() || vpnManager.isConnected())) {
                    // Only one monitor runs: a status change while one already exists does
                    // nothing.
                    if (monitorThread == null) {
                        monitorRunning = true;
                        monitorThread = new MonitorThread();
                        monitorThread.start();
                    }
                } else {
                    // Clearing monitorRunning ends the loop at its next check, and interrupting
                    // wakes it from its one-second sleep, which throws and breaks the loop.
                    if (monitorThread != null) {
                        monitorRunning = false;
                        try {
                            monitorThread.interrupt();
                            monitorThread = null;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // When the VPN is neither connecting nor connected, the notification is
                    // removed as well.
                    if (notifier != null) {
                        notifier.removeNotification(AppService.instance);
                    }
                }
            }
        }
    }

    /**
     * Runs about once per second while monitorRunning is true, and counter holds the number of
     * ticks. Each step uses counter modulo its own period, and tick 0 never fires a check.
     */
    public class MonitorThread extends Thread {
        @Override
        public void run() {
            long counter = 0;
            while (monitorRunning) {
                try {
                    int delay;
                    // With the screen off, the notification and traffic steps are skipped and the
                    // interrupt check falls to every 40th tick.
                    if (screenOn.get()) {
                        delay = 10;
                        if (notifier == null) {
                            try {
                                notifier = NotificationHelper.getInstance();
                            } catch (NullPointerException ignore) {}
                        }
                        workerHandler.post(notificationUpdater);
                        checkTraffic(counter);
                    } else {
                        delay = 40;
                    }

                    // Interrupt check: the manager reports CONNECTED with a node, but
                    // SignalService says the tunnel is down.
                    if (counter > 0 && counter % delay == 0 && !switchingServer.get() && !pingInProgress) {
                        boolean shouldCheck = !SignalService.isConnected()
                                && vpnManager.currentNode != null
                                && VpnManager.state == VpnState.CONNECTED;

                        if (shouldCheck) {
                            // With no other VPN and the network up, a reconnect is queued 4000 ms
                            // later; clearing any earlier 201 first keeps only one queued.
                            if (!SignalUtil.hasVpnConnected() && NetUtil.isNetConnected(context)) {
                                mainHandler.removeMessages(201);
                                mainHandler.sendMessageDelayed(mainHandler.obtainMessage(201), 4000);
                            } else {
                                mainHandler.removeMessages(302);
                                mainHandler.obtainMessage(302).sendToTarget();
                            }
                        }
                    }

                    // On SDK levels below Lollipop, every 35th tick clears reconnectPending, so
                    // case 201 can act again.
                    if (counter > 0 && counter % 35 == 0 && AppUtil.getSdkInt() < Build.VERSION_CODES.LOLLIPOP) {
                        reconnectPending = false;
                    }

                    checkNetwork(counter);
                    checkExpiry(counter);
                    Thread.sleep(1000);
                } catch (Exception ignore) {
                    // Any exception, including the InterruptedException from stopping the monitor,
                    // ends the loop.
                    break;
                }
                counter++;
            }
        }

        /**
         * Watches received traffic from getStat()[1]. Every 30 ticks, or every 10 once a probe has
         * failed, no growth while the network is up starts a ServerCheckThread. If each probe
         * finishes before the next check and all fail, probes run at ticks 30, 40 and 50, and the
         * third triggers a server switch.
         */
        public final void checkTraffic(long counter) {
            if (vpnManager == null) return;
            if (failedPings == null) failedPings = new AtomicInteger(0);
            if (baselineStat == null) baselineStat = new AtomicLong(0);

            if (!vpnManager.isConnected()) {
                failedPings.set(0);
                baselineStat.set(0);
                switchingServer.set(false);
                return;
            }

            if (baselineStat.get() == 0) {
                // The baseline is taken on the first connected tick, so the first comparison has a
                // reference.
                baselineStat.set(SignalHelper.getInstance().getStat()[1]);
            }

            int interval = failedPings.get() <= 0 ? 30 : 10;

            if (counter > 0 && counter % interval == 0) {
                long currentStat = SignalHelper.getInstance().getStat()[1];
                // Zero or negative growth since the baseline counts as no traffic.
                boolean noTraffic = currentStat - baselineStat.get() <= 0;

                if (noTraffic && NetUtil.isNetConnected(context)) {
                    if (!pingInProgress && !switchingServer.get()) {
                        new ServerCheckThread().start();
                    }
                } else {
                    failedPings.set(0);
                }
                // The baseline is re-read after every comparison, so each window measures only its
                // own interval.
                baselineStat.set(SignalHelper.getInstance().getStat()[1]);
            }
        }

        /**
         * While disconnected, and on tick 0, the timestamp just keeps being refreshed. While
         * connected, it acts only every 47th tick: a working network refreshes the timestamp, and
         * a dead one is measured against it.
         */
        public final void checkNetwork(long counter) {
            boolean skip = counter <= 0 || !vpnManager.isConnected();

            // Connected but not a 47th tick: nothing happens.
            if (!skip && counter % 47 != 0) return;

            if (!skip && !NetUtil.isNetConnected(context) && lastNetCheckTime.get() > 0) {
                JSONObject config = RemoteConfig.getInstance().netConfig;
                if (config != null && config.length() > 0 && config.optBoolean("enable", false)) {
                    // The remote "time" setting is in minutes and defaults to 5, so the outage
                    // must exceed 300000 ms before message 205 is sent.
                    long timeout = config.optInt("time", 5) * 60 * 1000;
                    if (System.currentTimeMillis() - lastNetCheckTime.get() > timeout) {
                        mainHandler.removeMessages(205);
                        mainHandler.sendEmptyMessage(205);
                    }
                }
                return;
            }
            // Reached when the network is up, or when monitoring is skipped.
            lastNetCheckTime.set(System.currentTimeMillis());
        }

        /**
         * Every 307 ticks, and only for a premium node, fetches the user record and disconnects if
         * the user is logged out or the subscription has expired.
         */
        public final void checkExpiry(long counter) {
            boolean skip = counter <= 0 || counter % 307 != 0;
            if (skip) return;

            boolean connected = vpnManager != null && vpnManager.isConnected();
            if (!connected) return;

            ServerNode node = vpnManager.currentNode;
            if (node == null) return;

            boolean premium = node.premium;
            if (!premium) return;

            // The value stays 0 when the fetch fails, returns a non-zero code, or has bad JSON, so
            // the time check below is then true and the session is ended.
            long expiry = 0;
            JSONObject result = NetworkChecker.fetchUserInfo(context);
            if (result != null && result.length() > 0) {
                try {
                    int status = result.getInt("code");
                    if (status == 0) {
                        expiry = result.getLong("expire");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            if (!NetworkChecker.isLoggedIn(context) || System.currentTimeMillis() > expiry) {
                // All pending handler work, including queued reconnects and switches, is discarded
                // before the expiry disconnect is sent.
                mainHandler.removeCallbacksAndMessages(null);
                mainHandler.sendEmptyMessage(206);
            }
        }
    }

    /**
     * Exists to give the worker looper a target; it handles no messages of its own and only runs
     * posted runnables.
     */
    public class WorkerHandler extends Handler {
        public WorkerHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    }

    /**
     * Posted to the worker looper each screen-on tick to redraw the speed notification in either
     * the disconnected or the connected form.
     */
    public Runnable notificationUpdater = new Runnable() {
        @Override
        public void run() {
            final NotificationHelper helper = notifier;
            if (helper == null || helper.notificationManager == null) return;
            if (helper.notificationBuilder == null) return;
            // Nothing is drawn until the helper has its manager and builder and the
            // speed-notification preference is on.
            if (!VpnPrefs.isNetSpeedNotificationEnabled(NotificationHelper.appContext)) return;

            try {
                if (!SignalService.isConnected()) {
                    // A delete requested by the user while disconnected resets the helper instead
                    // of redrawing the notification.
                    if (helper.deleteRequested) {
                        helper.resetRunningState();
                        return;
                    }

                    helper.vpnRunning = false;
                    // vpnConnecting acts as a one-time latch here: the delete intent is attached
                    // once per disconnected stretch, and FLAG_CANCEL_CURRENT replaces any earlier
                    // PendingIntent with the same request code.
                    if (!helper.vpnConnecting) {
                        helper.vpnConnecting = true;
                        Intent deleteIntent = new Intent();
                        deleteIntent.setAction("NotificationUtil");
                        deleteIntent.putExtra("thunder_key_action", "thunder_delete");
                        PendingIntent pi = PendingIntent.getBroadcast(NotificationHelper.appContext, 2003, deleteIntent, PendingIntent.FLAG_CANCEL_CURRENT);
                        helper.notificationBuilder.setDeleteIntent(pi);
                    }

                    // The disconnected icon is decoded once and then served from flagIconCache
                    // under a fixed key.
                    String cacheKey = "un_connect";
                    Bitmap icon;
                    if (!helper.flagIconCache.containsKey(cacheKey)) {
                        icon = BitmapFactory.decodeResource(NotificationHelper.appContext.getResources(), R.mipmap.icon_notification_left);
                        helper.flagIconCache.put(cacheKey, icon);
                    } else {
                        icon = helper.flagIconCache.get(cacheKey);
                    }
                    helper.largeIcon = icon;

                    String title = NotificationHelper.appContext.getResources().getString(R.string.op_tap_connect);
                    String speed = NotificationHelper.refreshSpeedText();
                    helper.showNotification(AppService.this, false, title, speed, icon);
                    return;
                }

                // connected
                helper.deleteRequested = false;
                helper.vpnConnecting = false;
                if (!helper.vpnRunning) helper.vpnRunning = true;

                // The connected branch runs whenever SignalService is up, but the title still
                // shows "connecting" while the manager state is CONNECTING.
                int statusRes = (VpnManager.state == VpnState.CONNECTING)
                        ? R.string.op_connecting
                        : R.string.op_connected;

                ServerNode node = VpnManager.instance.currentNode;
                if (node != null) {
                    helper.largeIcon = helper.getFlagBitmap(node.countryCode);
                }

                String title = NotificationHelper.appContext.getResources().getString(statusRes);
                String speed = NotificationHelper.refreshSpeedText();
                helper.showNotification(AppService.this, true, title, speed, helper.largeIcon);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * One lazily built client is shared by all probe threads, with one retry and a timeout of
     * 6000.
     */
    public static HttpClients httpClient;

    /**
     * One probe of the current host. It counts consecutive failures, and on the third it pings
     * candidate servers, sorts them and sends the first to message 401.
     */
    public class ServerCheckThread extends Thread {
        @Override
        public void run() {
            try {
                ServerNode node = vpnManager.currentNode;
                if (node == null) return;

                String url = String.format(Locale.US, "http://%s:81/hello.txt", node.host);

                String response = null;
                try {
                    // The client is created on the first probe.
                    if (httpClient == null) {
                        httpClient = new HttpClients();
                        httpClient.setRetryTime(1);
                        httpClient.setHttpTimeOut(6000);
                    }
                    response = httpClient.get(url, null);
                } catch (Exception e) {
                    Log.printException(e);
                }

                // If the tunnel dropped during the request, the counters are reset and the result
                // is ignored.
                if (abortIfDisconnected()) return;

                boolean pingOk = TextUtils.equals(response, "signal!\n");
                if (!pingOk) {
                    // Any reply other than the exact expected text counts as a failure, including
                    // null from a request that threw.
                    failedPings.set(failedPings.get() + 1);

                    if (failedPings.get() >= 3) {
                        // Candidates come from the server config around the current node; with
                        // none, the failure count keeps rising and each later failure tries again.
                        List<ServerNode> candidates = AdLog.getCandidateServers(node, vpnManager.serverConfig);
                        if (candidates != null && candidates.size() > 0) {
                            ArrayList<Ping> pings = new ArrayList<>();
                            for (ServerNode s : candidates) {
                                pings.add(new Ping(s.host, s.port));
                            }

                            int count = AdLog.getPingCount(vpnManager.serverConfig, node.premium);
                            // Pings each candidate with a count taken from the config and the
                            // node's premium flag; the results are stored in the Ping objects for
                            // the checks below.
                            SignalHelper.getInstance().testPing(pings, count, 2);

                            if (abortIfDisconnected()) {
                                pingInProgress = false;
                                return;
                            }

                            if (AdLog.hasValidPing(pings)) {
                                for (Ping p : pings) {
                                    for (ServerNode s : candidates) {
                                        if (AdLog.matchesNode(p, s)) break;
                                    }
                                }

                                // After sorting with ServerComparator, the first element is the
                                // node sent to the handler.
                                Collections.sort(candidates, new ServerComparator());

                                // The switch flag is set before posting, so the monitor pauses its
                                // checks until case 401 clears it.
                                switchingServer.set(true);
                                Message m = mainHandler.obtainMessage(401);
                                m.obj = candidates.get(0);
                                m.sendToTarget();

                                failedPings.set(0);
                            }
                        }
                    }
                } else {
                    failedPings.set(0);
                }

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The flag is always cleared, even after a return or an exception, so later
                // traffic checks can start a new probe.
                pingInProgress = false;
            }
        }

        /**
         * Returns true and resets the failure count and traffic baseline when the tunnel is gone,
         * so the next connection starts from a clean state.
         */
        public final boolean abortIfDisconnected() {
            if (!vpnManager.isConnected()) {
                failedPings.set(0);
                baselineStat.set(0);
                return true;
            }
            return false;
        }

        /**
         * The thread starts only if no probe is running; otherwise start returns without running,
         * so extra start calls are ignored.
         */
        @Override
        public synchronized void start() {
            if (!pingInProgress) {
                pingInProgress = true;
                super.start();
            }
        }
    }
}
