/*
 * Runs one VPN connection from the user's request to a reported result, with all shared state held
 * on one process-wide instance. connect() checks permission, current state, network and block
 * status, then records a session id, start time and traffic counters. buildConfig and
 * createVpnConfig turn the current node and server config into a VpnConfig, which startVpn passes
 * to the VPN service. Off the fast path, a ConnectTask pings the configured URLs, and each result
 * sent to onConnectResult moves to an untried node, tears the tunnel down and calls startVpn
 * again. Listener callbacks run as small Runnables posted to mainHandler, and updateState sets the
 * static state and sends a status broadcast.
 */
package app.vpn;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.TrafficStats;
import android.net.VpnService;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.fastsupervpn.securevpnproxy.vpnbrowser.R;
import com.galrono.photovideomakerwithmusic.activity.MainActivity;
import com.galrono.photovideomakerwithmusic.service.FlyVPNService;
import com.galrono.photovideomakerwithmusic.view.VpnStatusView;
import com.veltazo.lib.SignalHelper;
import com.veltazo.lib.SignalService;
import com.veltazo.lib.model.VpnConfig;
import com.veltazo.lib.utils.AppUtil;
import com.veltazo.lib.utils.net.BaseTask;
import com.veltazo.lib.utils.NetUtil;
import com.veltazo.lib.utils.PreferUtil;
import com.veltazo.lib.utils.SignalUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;

import ads.AdLog;
import app.vpn.core.AdEligibility;
import app.vpn.core.ConnectionStatsReporter;
import app.vpn.core.VpnPrefs;
import config.RegisterInfo;
import response.ServerConfig;
import data.AppDataStore;
import event.EventLogger;
import init.AppInitializer;
import listener.ConnectionListener;
import util.NetworkChecker;
import model.ServerNode;
import config.RemoteConfig;
import signal.CacheServerThread;
import signal.DisconnectTask;
import signal.GuardedThread;
import signal.PingTaskListener;
import signal.ServerPingState;
import text.TextFormatter;

public class VpnManager {
    /**
     * Posted by onConnectResult once findNextNode has no node left, so it reports the end of the
     * whole retry chain. connectDelay is reset to 0 in connect() and set only on startVpn's fast
     * path, so unless that path ran, the reported end time equals connectStartTime.
     */
    public class ConnectFailureReporter implements Runnable {
        @Override
        public void run() {
            for (ConnectionListener listener : listeners) {
                listener.onConnectFailed();
            }
            snapshotTraffic();
            // Traffic is the change in the device-wide counters since connect(). For example, a
            // start of 1000 and an end of 5000 bytes reports 4000.
            ConnectionStatsReporter.getInstance().report(
                    getSessionId(), currentNode, connectStartTime,
                    connectDelay + connectStartTime,
                    txBytesEnd - txBytesStart, rxBytesEnd - rxBytesStart, "failed", failedAttempts);
            HashMap<String, String> params = new HashMap<>();
            params.put("conn", "fail");
            // Uses the same event name that connect() logs with no params at the start, and tells
            // the two apart by the conn=fail param.
            EventLogger.logEventWithParams("vpn_4_connect_succ_time", params);
        }
    }

    /**
     * Posted 120 ms after startVpn on the fast path. The state is set to CONNECTED before
     * listeners are told, so a listener that reads the state sees the new value. The status string
     * follows fastConnect as it stands when this runs.
     */
    public class ConnectSuccessReporter implements Runnable {
        @Override
        public void run() {
            updateState(VpnState.CONNECTED);
            for (ConnectionListener listener : listeners) {
                listener.onConnected(currentNode);
            }
            snapshotTraffic();
            ConnectionStatsReporter.getInstance().report(
                    getSessionId(), currentNode, connectStartTime,
                    connectDelay + connectStartTime,
                    txBytesEnd - txBytesStart, rxBytesEnd - rxBytesStart,
                    fastConnect ? "fast" : "success", failedAttempts);
            EventLogger.logEvent("vpn_4_connect_end_time", null);
            EventLogger.logEvent("vpn_4_connect_end_data", null);
            // This is the only place that resets failedAttempts. connect() leaves it alone, so a
            // session that ended in failure passes its count on to the next one.
            failedAttempts = 0;
        }
    }

    /**
     * Posted 800 ms after startVpn when the fast path does not apply, and it also receives the
     * ping outcome. startVpn passes currentNode.vip as autoConnect, and the flag is forwarded
     * unchanged to findNextNode.
     */
    public class ConnectTask implements ServerPingState.Callback, Runnable {
        public boolean autoConnect = false;

        public ConnectTask(boolean autoConnect) {
            this.autoConnect = autoConnect;
        }

        @Override
        public void run() {
            // One ServerPingState is reused by every attempt, so startVpn can reach the same
            // object to reset cancelled and detach the listener.
            if (pingTester == null) pingTester = new ServerPingState(appContext);
            ServerPingState pingState = pingTester;
            try {
                // If building the ping config fails, urls falls back to an empty array, which
                // takes the no-servers branch below and reports conn_fail.
                pingState.urls = null;
                pingState.urls = pingState.buildPingConfig().getJSONArray("ping_url");
            } catch (Exception e) {
                e.printStackTrace();
                pingState.urls = new JSONArray();
            }
            pingState.listener = this;
            if (pingState.failedPings == null) {
                pingState.failedPings = new HashMap<>();
            }
            // Both result maps are emptied so ping outcomes from an earlier attempt do not count
            // toward this one.
            pingState.failedPings.clear();
            if (pingState.successPings == null) {
                pingState.successPings = new HashMap<>();
            }
            pingState.successPings.clear();
            pingState.connected = false;
            if (pingState.urls == null || pingState.urls.length() <= 0) {
                if (pingState.listener != null) {
                    pingState.listener.onConnectResult("conn_fail", -1, "servers is null");
                    return;
                }
            }
            // Ping the urls one after another until one of them finishes the test
            for (int i = 0; i < pingState.urls.length(); i++) {
                try {
                    String url = pingState.urls.getString(i);
                    BaseTask task = pingState.new HttpFetchTask(url);
                    task.setListener(new PingTaskListener(pingState, url));
                    task.execute();
                    // The loop stops early only if connected has become true by the time execute()
                    // returns. Otherwise a task is started for every url.
                    if (pingState.connected) {
                        break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (pingState.listener != null) {
                        pingState.listener.onConnectResult("conn_fail", -1, null);
                    }
                    break;
                }
            }
        }

        /**
         * Every call counts as a failed attempt, whatever result says, and moves to another node.
         * For example, with mode 0, usedNodes holding A and candidates [A, B, C], B becomes
         * current and is started. Only when no unused node remains does the state turn FAIL.
         */
        public void onConnectResult(String result, int code, String msg) {
            failedAttempts++;
            ServerNode nextNode = null;
            try {
                nextNode = findNextNode(autoConnect);
            } catch (Exception e) {
                com.veltazo.lib.utils.Log.printException(e);
            }
            if (nextNode == null) {
                updateState(VpnState.FAIL);
                mainHandler.post(new ConnectFailureReporter());
                // A cancelled connect skips the per-node result report. Both branches return, so
                // nothing after this point runs once the nodes run out.
                if (!TextUtils.equals(result, "conn_cancel")) {
                    AdLog.reportConnectResult(appContext, currentNode == null ? "0" : currentNode.id, false);
                    return;
                }
                return;
            }
            // currentNode is replaced before the two notifications are posted, because they read
            // the field when they run, not when they are posted.
            currentNode = nextNode;
            mainHandler.post(new NotifyNodeChanged());
            mainHandler.post(new NotifyNodeSelected());
            // The restart happens only in onSuccess. EmptyTaskListener makes onError do nothing,
            // so a teardown error ends the retry chain.
            runDisconnectTask(new EmptyTaskListener() {
                @Override
                public void onSuccess(Object obj) {
                    // Retries go ahead only while neither flag is set, and startVpn clears
                    // pingTester.cancelled on every start. pingTester is non-null here because
                    // ConnectTask.run created it before any result could arrive.
                    if (!(AppDataStore.getInstance().stopRetry || pingTester.cancelled)) {
                        // This uses createVpnConfig, not buildConfig, so the mode-1 membership
                        // check is skipped. startVpn then adds the node to usedNodes, so
                        // findNextNode will not pick it again.
                        startVpn(createVpnConfig(getUserInfo()));
                    }
                }
            });
        }
    }

    /**
     * Makes the country chosen on the server list the current node.
     */
    public class ApplyCountryTask implements Runnable {
        @Override
        public void run() {
            // currentCountry is read when this runs, so it must hold the chosen node by then.
            // setCurrentNode then posts NotifyNodeChanged.
            setCurrentNode(currentCountry);
        }
    }

    /**
     * connect() posts this and then calls updateState directly, so listeners get
     * onStateChanged(CONNECTING) before onConnectStart runs.
     */
    public class ConnectStartReporter implements Runnable {
        @Override
        public void run() {
            for (ConnectionListener listener : listeners) {
                listener.onConnectStart();
            }
        }
    }

    /**
     * Callers only need to override onSuccess. Prepare and error events are dropped on purpose.
     */
    public abstract class EmptyTaskListener implements BaseTask.OnTaskListener {
        @Override
        public void onError() {
        }

        @Override
        public void onPrepare() {
        }
    }

    /**
     * The notifier Runnables below are posted to mainHandler rather than called directly, so
     * listener code runs on the Looper thread that mainHandler was created on.
     */
    public class NotifyAlreadyConnected implements Runnable {
        @Override
        public void run() {
            for (ConnectionListener listener : listeners) {
                listener.onAlreadyConnected();
            }
        }
    }

    public class NotifyAlreadyConnecting implements Runnable {
        private NotifyAlreadyConnecting() {
        }

        @Override
        public void run() {
            for (ConnectionListener listener : listeners) {
                listener.onAlreadyConnecting();
            }
        }
    }

    public class NotifyBlocked implements Runnable {
        @Override
        public void run() {
            for (ConnectionListener listener : listeners) {
                listener.onBlocked();
            }
        }
    }

    public class NotifyConnectFailed implements Runnable {
        @Override
        public void run() {
            for (ConnectionListener listener : listeners) {
                listener.onConnectError();
            }
        }
    }

    public class NotifyDisconnected implements Runnable {
        private NotifyDisconnected() {
        }

        @Override
        public void run() {
            for (ConnectionListener listener : listeners) {
                listener.onDisconnected();
            }
        }
    }

    public class NotifyNodeChanged implements Runnable {
        private NotifyNodeChanged() {
        }

        @Override
        public void run() {
            for (ConnectionListener listener : listeners) {
                listener.onNodeChanged(currentNode);
            }
        }
    }

    public class NotifyNodeSelected implements Runnable {
        private NotifyNodeSelected() {
        }

        @Override
        public void run() {
            for (ConnectionListener listener : listeners) {
                listener.onNodeSelected(currentNode);
            }
        }
    }

    /**
     * Posted when VpnService.prepare returns a consent Intent. That Intent is dropped here, so a
     * listener that wants to ask for consent has to get it again.
     */
    public class NotifyPermissionNeeded implements Runnable {
        @Override
        public void run() {
            for (ConnectionListener listener : listeners) {
                listener.onPermissionNeeded();
            }
        }
    }

    /**
     * runDisconnectTask sends false from onPrepare, and true from both onSuccess and onError.
     */
    public class NotifyDisconnectProgress implements Runnable {
        public boolean finished = true;

        public NotifyDisconnectProgress(boolean finished) {
            this.finished = finished;
        }

        public void run() {
            for (ConnectionListener listener : listeners) {
                listener.onDisconnectProgress(finished);
            }
        }
    }

    /**
     * Posted when a non-VIP user's current node is a VIP node. connect() stops there without
     * changing the state.
     */
    public class NotifyServerSwitch implements Runnable {
        @Override
        public void run() {
            for (ConnectionListener listener : listeners) {
                listener.onServerSwitch();
            }
        }
    }

    /**
     * The broadcast carries only the action and no extras, so receivers must query the state
     * themselves. Failures while sending are logged and ignored.
     */
    public class StatusBroadcaster implements Runnable {
        @Override
        public void run() {
            try {
                if (appContext != null) {
                    appContext.sendBroadcast(new Intent(VPN_STATUS_CHANGE));
                }
            } catch (Exception e) {
                com.veltazo.lib.utils.Log.printException(e);
            }
        }
    }

    private static final String VPN_STATUS_CHANGE = "com.veltazo.thunder.vpn_status_change";
    /**
     * Set only through getOrCreate. getInstance returns null until that has been called.
     */
    public static VpnManager instance;
    public Context appContext;
    /**
     * Milliseconds from connectStartTime to the fast-path start. The reports add it to
     * connectStartTime to form the end time.
     */
    public long connectDelay = 0L;
    public long connectStartTime = 0;
    public ServerNode currentNode = null;
    public ServerNode currentCountry;
    /**
     * Recomputed on every startVpn call. It decides whether success is assumed after 120 ms or a
     * ping test runs after 800 ms.
     */
    public boolean fastConnect = true;
    public List<ConnectionListener> listeners = new ArrayList<>();
    /**
     * The no-argument Handler binds to the Looper of the thread that constructs VpnManager. That
     * thread therefore needs a Looper, or the constructor throws.
     */
    public Handler mainHandler = new Handler();
    /**
     * Mode 0 lets findNextNode take any unused node. Any other value keeps retries in the current
     * country and city, and only the value 1 turns on the server-list check in buildConfig.
     */
    public int mode = 0;
    public ServerPingState pingTester;
    public int failedAttempts = 0;
    public boolean reconnecting = false;
    public long rxBytesEnd = 0;
    public long rxBytesStart = 0;
    public int serverSwitchCount = 0;
    public ServerConfig serverConfig;
    public String sessionId = "";
    /**
     * Static, so the state is shared by every instance and read by isConnected and isConnecting.
     */
    public static VpnState state = VpnState.IDLE;
    public long txBytesEnd = 0;
    public long txBytesStart = 0;
    /**
     * Hosts already tried in this connect session, keyed by host. connect() clears it and startVpn
     * fills it, so findNextNode never offers the same host twice in one session.
     */
    public HashMap<String, ServerNode> usedNodes = new HashMap<>();

    public VpnManager(Context appContext) {
        this.appContext = appContext;
        AppInitializer.init(appContext);
    }

    /**
     * Saved registration info wins. Otherwise a guest record with userId 0 is built, and its token
     * is created once and saved, so later calls return the same token. A saved value of zero or
     * less counts as missing and is replaced.
     */
    public RegisterInfo getUserInfo() {
        RegisterInfo info = VpnPrefs.getRegisterInfo(appContext);
        if (info != null) {
            return info;
        }
        RegisterInfo newInfo = new RegisterInfo();
        newInfo.userId = 0L;
        long savedToken = PreferUtil.getLongValue(appContext, null, "connect_un_unregister_token", 0);
        newInfo.userToken = savedToken <= 0 ? AdEligibility.randomId(appContext) : savedToken;
        if (savedToken <= 0) {
            PreferUtil.saveLongValue(appContext, null, "connect_un_unregister_token", newInfo.userToken);
        }
        return newInfo;
    }

    /**
     * Returns null without a server config. In mode 1 it also checks that the current node's host
     * still appears in the matching server list, and replaces the node when it does not. Other
     * modes use currentNode as it is.
     */
    public final VpnConfig buildConfig(RegisterInfo registerInfo) {
        boolean findNode;
        if (serverConfig == null) {
            return null;
        }
        if (mode == 1 && currentNode != null) {
            findNode = false;
            // A VIP node whose config has no vipGroup is checked against the normal servers list
            // here. The replacement branch below treats the same case as a null list.
            List<ServerNode> pingSrvList = currentNode.vip && serverConfig.vipGroup != null
                    ? serverConfig.vipGroup.servers : serverConfig.servers;
            if (pingSrvList != null) {
                for (ServerNode serverNode : pingSrvList) {
                    if (TextUtils.equals(currentNode.host, serverNode.host)) {
                        findNode = true;
                        break;
                    }
                }
            }

            if (!findNode) {
                List<ServerNode> list;
                if (currentNode.vip) {
                    if (serverConfig.vipGroup == null) {
                        list = null;
                    } else {
                        list = serverConfig.vipGroup.servers;
                        Log.e("ssssssssssssssss", "==vv===listsixe" + list.size());
                    }
                } else {
                    list = serverConfig.servers;
                    Log.e("ssssssssssssssss", "=====listsixe" + (list == null ? 0 : list.size()));
                }

                // AdLog.matchesServers picks which replacement helper runs. The result, possibly
                // null, becomes currentNode, is announced through NotifyNodeChanged, and makes the
                // method return null if it is null.
                currentNode = AdLog.matchesServers(currentNode, list) ?
                        AdLog.findReplacement(currentNode, serverConfig) : AdLog.selectBestServer(serverConfig, currentNode.vip);
                this.setCurrentNode(currentNode);
            }
        }

        return currentNode != null ? createVpnConfig(registerInfo) : null;
    }

    /**
     * The host is recorded before the service starts, so a retry cannot pick it again. Any
     * Throwable, including one from a null currentNode at the first line, sets ERROR and shows the
     * no-VPN-support toast.
     */
    @SuppressLint({"WrongConstant"})
    public void startVpn(VpnConfig vpnConfig) {
        try {
            String key = currentNode.host;
            if (!usedNodes.containsKey(key)) {
                usedNodes.put(key, currentNode);
            }
            SignalHelper.getInstance().startVpn(appContext, vpnConfig, FlyVPNService.class);
            // Clearing cancelled lets onConnectResult retry again. The callback stays detached until
            // the ConnectTask posted below sets it again in run().
            if (pingTester != null) {
                pingTester.cancelled = false;
                pingTester.listener = null;
            }
            // Both a saved ping success time and a measured ping on the node are needed. For
            // example, a saved value of 1500 and a pingTime of 80 take the fast path, while a
            // saved 0 schedules a ConnectTask.
            fastConnect =
                    PreferUtil.getLongValue(appContext, null, "ping_succ_time", 0L) > 0L &&
                            currentNode != null && currentNode.pingTime > 0;

            if (fastConnect) {
                // For example, a connect() at 10000 ms and a start at 10450 ms give a connectDelay
                // of 450, so the reported end time is 10450.
                connectDelay = System.currentTimeMillis() - connectStartTime;
                mainHandler.postDelayed(new ConnectSuccessReporter(), 120L);
            } else {
                mainHandler.postDelayed(new ConnectTask(currentNode.vip), 800L);
            }
        } catch (Throwable th) {
            updateState(VpnState.ERROR);
            Toast.makeText(appContext, R.string.no_vpn_support_system, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Needs serverConfig, and for VIP nodes vipGroup.settings, to be non-null, because dnsServers
     * and mtu are read from them without checks. Ports, the node's credentials and the
     * excluded-app list complete the config.
     */
    public VpnConfig createVpnConfig(RegisterInfo registerInfo) {
        if (this.currentNode == null) {
            return null;
        }
        VpnConfig vpnConfig = new VpnConfig();
        vpnConfig.sessionName = appContext.getString(R.string.app_name);
        Intent configIntent = new Intent(appContext, MainActivity.class)
                .setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        // Tapping the VPN session opens MainActivity, and REORDER_TO_FRONT brings an existing
        // instance forward instead of stacking a new one.
        vpnConfig.configIntent = PendingIntent.getActivity(appContext, 0, configIntent, 0);
        vpnConfig.dnsServers.addAll(this.currentNode.vip ?
                this.serverConfig.vipGroup.settings.dnsServers : this.serverConfig.settings.dnsServers);

        vpnConfig.host = this.currentNode.host;
        vpnConfig.key = this.currentNode.key;
        vpnConfig.tcpPorts = this.serverConfig != null ?
                (this.currentNode.vip ?
                        this.serverConfig.vipGroup.settings == null ?
                                null : AdLog.toPorts(this.serverConfig.vipGroup.settings.tcpPorts)
                        :
                        this.serverConfig.settings == null
                                ? null : AdLog.toPorts(this.serverConfig.settings.tcpPorts))
                : null;
        vpnConfig.udpPorts = AdLog.getUdpPorts(this.serverConfig, this.currentNode.vip);
        vpnConfig.mtu = this.currentNode.vip ?
                this.serverConfig.vipGroup.settings.mtu : this.serverConfig.settings.mtu;
        vpnConfig.userId = registerInfo.userId;
        vpnConfig.userToken = registerInfo.userToken;
        // The user's disabled apps come first. When the node lacks supportBt, the remote bypass
        // apps are appended: disabled {a} plus bypass [b, c] gives [a, b, c]. The list stays null
        // only when no disabled set exists and the node supports bt.
        Set<String> disabledApps = PreferUtil.getSet(appContext, "disable_app_list", "disable_app_list");
        ArrayList<String> blackList = null;
        if (disabledApps != null) {
            blackList = new ArrayList<>();
            for (String packageName : disabledApps) {
                blackList.add(packageName);
            }
        }
        if (!(this.currentNode != null && this.currentNode.supportBt)) {
            if (blackList == null) {
                blackList = new ArrayList<>();
            }
            JSONArray bypassApps = RemoteConfig.getInstance().bypassApps;
            if (bypassApps != null && bypassApps.length() > 0) {
                for (int i = 0; i < bypassApps.length(); i++) {
                    try {
                        blackList.add(bypassApps.getString(i));
                    } catch (JSONException e) {
                    }
                }
            }
        }
        vpnConfig.blackList = blackList;
        vpnConfig.algo = this.currentNode.algo;
        vpnConfig.supportBt = this.currentNode.supportBt;
        return vpnConfig;
    }

    /**
     * The device id is resolved once and saved as uuid. The saved value is tried first, then
     * ANDROID_ID, then a random id with a diagnostic event. Each call appends the current time, so
     * device "abc" at 12345 ms gives "abc_12345".
     */
    public final String createSessionId() {
        StringBuilder s = new StringBuilder();
        String uuid = PreferUtil.getStringValue(appContext, null, "uuid", "");

        if (TextUtils.isEmpty(uuid)) {
            uuid = Settings.System.getString(appContext.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            if (TextUtils.isEmpty(uuid)) {
                HashMap<String, String> eventMap = new HashMap<>();
                eventMap.put("country", AdEligibility.getCountry(appContext));
                eventMap.put("os_v", String.valueOf(AppUtil.getSdkInt()));
                eventMap.put("app_v", AppUtil.getVersionName(appContext));
                eventMap.put("model", AppUtil.getPhoneModel());
                AdLog.logEvent(appContext, "app_android_id_none", eventMap);
                uuid = String.valueOf(AdEligibility.randomId(appContext));
            }

            PreferUtil.saveStringValue(appContext, null, "uuid", uuid);
        }
        return s.append(uuid).append("_").append(System.currentTimeMillis()).toString();
    }

    /**
     * Returns null when there are no candidates or no current node. Candidates are scanned in the
     * order AdLog.getServers returns them, and the first host missing from usedNodes wins.
     */
    public ServerNode findNextNode(boolean autoConnect) {
        ServerNode serverNode;
        List<ServerNode> candidates = AdLog.getServers(this.serverConfig, autoConnect);
        if (candidates == null || this.currentNode == null) {
            return null;
        }
        Iterator<ServerNode> it;
        if (this.mode == 0) {
            it = candidates.iterator();
            while (it.hasNext()) {
                serverNode = it.next();
                if (this.usedNodes.get(serverNode.host) == null) {
                    return serverNode;
                }
            }
        } else {
            // Stay in the current node's country, and its city when one is set
            it = candidates.iterator();
            while (it.hasNext()) {
                serverNode = it.next();
                // With an empty city, only the country has to match. For example, current country
                // X with city Y accepts only unused nodes in X and Y, while an empty city accepts
                // any unused node in X.
                if (TextUtils.isEmpty(this.currentNode.city)) {
                    if (TextUtils.equals(serverNode.country, this.currentNode.country) &&
                            this.usedNodes.get(serverNode.host) == null) {
                        return serverNode;
                    }
                    continue;
                }
                if (TextUtils.equals(serverNode.country, this.currentNode.country) &&
                        TextUtils.equals(serverNode.city, this.currentNode.city) &&
                        this.usedNodes.get(serverNode.host) == null) {
                    return serverNode;
                }
            }
        }

        return null;
    }

    public static VpnManager getInstance() {
        return instance;
    }

    /**
     * Only the first caller's context is kept. Later calls return the existing instance and ignore
     * their argument.
     */
    public static VpnManager getOrCreate(Context appContext) {
        if (instance == null) {
            synchronized (VpnManager.class) {
                if (instance == null) {
                    instance = new VpnManager(appContext);
                }
            }
        }
        return instance;
    }

    /**
     * The config is cached to a file as its toString() only when saveFlag is set and both the
     * context and the config are non-null. Passing null clears the in-memory config.
     */
    public synchronized void setServerConfig(ServerConfig serverConfig, boolean saveFlag) {
        Log.e("lllll", "==444==");
        this.serverConfig = serverConfig;

        if (!(this.appContext == null || serverConfig == null || !saveFlag))
            SignalUtil.writeFile(AdEligibility.getCachePath(this.appContext, "cache_server_1"),
                    serverConfig.toString());
    }

    /**
     * The checks run in a fixed order, and the first match posts its notice and stops. A missing
     * network only shows a toast and leaves the state unchanged. Any NullPointerException along
     * the way posts a connect failure and sets ERROR.
     */
    public void connect() {
        try {
            if (VpnService.prepare(appContext) != null) {
                mainHandler.post(new NotifyPermissionNeeded());
            } else if (isConnecting()) {
                mainHandler.post(new NotifyAlreadyConnecting());
            } else if (isConnected()) {
                mainHandler.post(new NotifyAlreadyConnected());
            } else if (!NetUtil.isNetConnected(appContext)) {
                Toast.makeText(appContext, R.string.tip_no_network_desc, Toast.LENGTH_SHORT).show();
            } else if (isBlocked()) {
                mainHandler.post(new NotifyBlocked());
            } else {
                JSONArray guardList = RemoteConfig.getInstance().guardList;
                if (guardList != null && guardList.length() > 0) {
                    new GuardedThread().start();
                }
                // A non-VIP user needs a servers list. A VIP user is accepted with either servers
                // or vipGroup.servers, so servers null with vipGroup.servers present still counts.
                boolean hasServers = false;
                if (serverConfig != null) {
                    if (!NetworkChecker.isVip(appContext)) {
                        if (serverConfig.servers != null) {
                            hasServers = true;
                        }
                    } else if (serverConfig.servers == null) {
                        if (!(serverConfig.vipGroup == null || serverConfig.vipGroup.servers == null)) {
                            hasServers = true;
                        }
                    } else if (serverConfig.servers != null) {
                        hasServers = true;
                    }
                    if (hasServers) {
                        EventLogger.logEvent("vpn_4_connect_succ_time", null);

                        // The session id, start time and start counters are reset before any
                        // start, so the later reports measure this session only.
                        sessionId = createSessionId();
                        connectStartTime = System.currentTimeMillis();
                        connectDelay = 0;
                        try {
                            rxBytesStart = TrafficStats.getTotalRxBytes();
                            txBytesStart = TrafficStats.getTotalTxBytes();
                        } catch (Exception e) {
                            rxBytesStart = 0;
                            txBytesStart = 0;
                        }
                        // TrafficStats returns a negative value where counters are unsupported.
                        // Both counters are then zeroed together so the reported deltas never mix
                        // a real value with zero.
                        if (rxBytesStart < 0 || txBytesStart < 0) {
                            rxBytesStart = 0;
                            txBytesStart = 0;
                        }
                        VpnPrefs.saveConnectState(appContext, null);
                        // Each connect() starts with every node eligible again.
                        usedNodes.clear();
                        if (!NetworkChecker.isVip(appContext) && currentNode != null && currentNode.vip) {
                            mainHandler.post(new NotifyServerSwitch());
                            return;
                        }
                        VpnConfig vpnConfig = buildConfig(getUserInfo());
                        if (vpnConfig != null) {
                            mainHandler.post(new ConnectStartReporter());
                            updateState(VpnState.CONNECTING);
                            startVpn(vpnConfig);
                            return;
                        }
                        mainHandler.post(new NotifyConnectFailed());
                        updateState(VpnState.ERROR);
                        return;
                    }
                    mainHandler.post(new NotifyConnectFailed());
                    updateState(VpnState.ERROR);
                    return;
                }
                mainHandler.post(new NotifyConnectFailed());
                updateState(VpnState.ERROR);
            }
        } catch (NullPointerException e2) {
            mainHandler.post(new NotifyConnectFailed());
            updateState(VpnState.ERROR);
        }
    }

    /**
     * An IDLE state counts as connected while the service is up, which covers a tunnel already
     * running before this manager changed its state.
     */
    public boolean isConnected() {
        return SignalService.isConnected() &&
                (state == VpnState.CONNECTED || state == VpnState.IDLE);
    }

    public boolean isConnecting() {
        return SignalService.isConnected() && state == VpnState.CONNECTING;
    }

    /**
     * The stored value defaults to 200 when absent. Only the value 400 together with no saved
     * registration info blocks a connect.
     */
    public boolean isBlocked() {
        return PreferUtil.getIntValue(appContext, null, "illegal", 200) == 400
                && VpnPrefs.getRegisterInfo(appContext) == null;
    }

    /**
     * Mirrors the start capture in connect(), zeroing both end counters if either read fails or is
     * negative.
     */
    public void snapshotTraffic() {
        try {
            rxBytesEnd = TrafficStats.getTotalRxBytes();
            txBytesEnd = TrafficStats.getTotalTxBytes();
        } catch (Exception e) {
            rxBytesEnd = 0;
            txBytesEnd = 0;
        }
        if (rxBytesEnd < 0 || txBytesEnd < 0) {
            rxBytesEnd = 0;
            txBytesEnd = 0;
        }
    }

    /**
     * Compares by identity, not equals(), and returns -1 when the listener is absent.
     */
    public final int indexOfListener(ConnectionListener connectionListener) {
        for (int i = 0; i < listeners.size(); i++) {
            if (listeners.get(i) == connectionListener) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Announcement is asynchronous: the field changes at once, and listeners hear about it when
     * the posted Runnable runs.
     */
    public void setCurrentNode(ServerNode serverNode) {
        currentNode = serverNode;
        mainHandler.post(new NotifyNodeChanged());
    }

    /**
     * Each call starts a new CacheServerThread.
     */
    public void startServerTest() {
        new CacheServerThread(appContext).start();
    }

    /**
     * Listeners get onStateChanged on the calling thread, which may be a background thread during
     * retries. Only the broadcast is posted to mainHandler.
     */
    public synchronized void updateState(VpnState state) {
        VpnManager.state = state;

        for (ConnectionListener listener : listeners) {
            listener.onStateChanged(VpnManager.state);
        }

        mainHandler.post(new StatusBroadcaster());
    }

    /**
     * The state becomes DISCONNECT before the teardown runs. The speed labels are reset and
     * onDisconnected is sent only if the task succeeds.
     */
    public void disconnect() {
        updateState(VpnState.DISCONNECT);

        runDisconnectTask(new EmptyTaskListener() {
            public void onSuccess(Object obj) {
                VpnStatusView.uploadText.setText("00 kb/s");
                VpnStatusView.downloadText.setText("00 kb/s");
                mainHandler.post(new NotifyDisconnected());
            }
        });
    }

    public int getMode() {
        return this.mode;
    }

    /**
     * Before any connect(), every call builds a fresh "0_" plus current-millis id, so two calls
     * can return different ids.
     */
    public String getSessionId() {
        return TextUtils.isEmpty(sessionId) ? TextFormatter.newBuilder("0_").
                append(System.currentTimeMillis()).toString() : sessionId;
    }

    public ServerNode getCurrentNode() {
        return this.currentNode;
    }

    /**
     * Progress notices are posted before the outer listener is called. outerListener may be null,
     * and then only the progress notices are sent.
     */
    public void runDisconnectTask(final BaseTask.OnTaskListener outerListener) {
        BaseTask disconnectTask = new DisconnectTask();
        disconnectTask.setListener(new BaseTask.OnTaskListener() {
            @Override
            public void onPrepare() {
                mainHandler.post(new NotifyDisconnectProgress(false));
                if (outerListener != null) {
                    outerListener.onPrepare();
                }
            }

            @Override
            public void onSuccess(Object obj) {
                mainHandler.post(new NotifyDisconnectProgress(true));
                if (outerListener != null) {
                    outerListener.onSuccess(obj);
                }
            }

            @Override
            public void onError() {
                mainHandler.post(new NotifyDisconnectProgress(true));
                if (outerListener != null) {
                    outerListener.onError();
                }
            }
        });
        disconnectTask.execute();
    }

}
