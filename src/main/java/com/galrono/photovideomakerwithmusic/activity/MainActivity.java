/*
 * Runs the main VPN screen and reacts to VpnManager through connectionListener, whose callbacks
 * drive the status view, the elapsed-time ticker and what follows a disconnect. Two flags decide
 * what a disconnect means: restartAfterDisconnect reconnects at once, disconnectRequested opens
 * the session summary, and with neither set nothing follows. A server choice arrives through the
 * operation broadcast or is filled in on resume, and both paths show the node and may restart the
 * tunnel. Native ads fill the disconnect and exit dialogs built by createAdDialog, and the banner,
 * all through loadNativeAd.
 */
package com.galrono.photovideomakerwithmusic.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.VpnService;
import android.os.Bundle;
import android.os.RemoteException;
import android.os.SystemClock;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Space;
import android.widget.TextView;

import com.fastsupervpn.securevpnproxy.vpnbrowser.R;
import com.galrono.photovideomakerwithmusic.service.AppService;
import com.galrono.photovideomakerwithmusic.view.VpnStatusView;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.util.Locale;

import adapters.DefaultServerAdapter;
import ads.AdListenerWrapper;
import ads.AdLog;
import ads.AdLoaderBuilder;
import ads.AdLoaderHandle;
import ads.AdapterCreator;
import ads.MobileAdsHolder;
import ads.NativeAdListenerWrapper;
import adsdk.AdEventListener;
import adsdk.AdRequestOptions;
import adsdk.NativeAdLoader;
import app.ads.listener.MainDisconnectAdListener;
import app.ads.listener.MainExiteAdListener;
import app.ads.listener.RemoteConfigFetchListener;
import app.vpn.VpnManager;
import app.vpn.VpnState;
import app.vpn.core.AdEligibility;
import config.AdConfig;
import listener.ConnectionListener;
import model.ServerNode;
import nativeads.NativeAd;
import signal.MemInfoLoader;
import ui.BaseActivity;

/**
 * The main screen: the VPN status and connect button, the chosen server, and the ways to the
 * server list, the per-app settings and the settings.
 */
public class MainActivity extends BaseActivity {
    /**
     * Request codes that onActivityResult tells apart: consent for the VPN leads to a connect, and
     * a result from the app list restarts a live tunnel.
     */
    public static final int REQUEST_VPN_PERMISSION = 1;
    public static final int REQUEST_APP_LIST = 2;

    /** 1 while the status view shows a connection, 0 otherwise. */
    public static int connectStage;

    /**
     * True between onResume and onPause.
     */
    public boolean resumed;
    /**
     * Shared manager from VpnManager.getOrCreate; this screen reads and writes its listeners list
     * and its currentNode.
     */
    public VpnManager vpnManager;
    public VpnStatusView statusView;
    /**
     * Registered in onCreate and unregistered in onDestroy, so server choices are heard only while
     * this activity exists.
     */
    public OperationReceiver receiver;
    /** When the connection was first seen (SystemClock.elapsedRealtime), 0 while not connected. */
    public long connectedAt;
    /** The user asked to disconnect: the session summary opens once the VPN is down. */
    public boolean disconnectRequested;
    /** The VPN goes down to come back up (changed app set or server). */
    public boolean restartAfterDisconnect;

    /**
     * Fetched once in onCreate; the result is handled by RemoteConfigFetchListener, not here.
     */
    public FirebaseRemoteConfig remoteConfig;
    public boolean adShown;
    public boolean adLoading;

    /**
     * Rebuilt on every tap of the connect button while connected, so these view fields always
     * belong to the latest dialog.
     */
    public Dialog disconnectDialog;
    public FrameLayout disconnectAdContainer;
    public FrameLayout disconnectAdPlaceholder;
    public Space disconnectAdSpace;
    /**
     * Stays null until loadExitNativeAd runs; until then onBackPressed falls back to a plain back.
     */
    public Dialog exitDialog;
    public FrameLayout exitAdContainer;
    public FrameLayout exitAdPlaceholder;
    public Space exitAdSpace;

    /**
     * Added to VpnManager in onCreate and removed in onDestroy; VpnManager's callbacks reach this
     * screen only through it.
     */
    public ConnectionListener connectionListener = new ConnectionListener() {
        @Override
        public void onStateChanged(VpnState state) {
            // Posted through handler rather than run in place, so the view updates run from the
            // handler's queue and not inside the caller's call.
            handler.post(() -> showState(state));
        }

        @Override
        public void onPermissionNeeded() {
            // prepare returns null when consent is already granted, and then nothing is started
            // here; otherwise the consent screen's result comes back as REQUEST_VPN_PERMISSION.
            Intent consent = VpnService.prepare(MainActivity.this);
            if (consent != null) {
                startActivityForResult(consent, REQUEST_VPN_PERMISSION);
            }
        }

        @Override
        public void onServerSwitch() {
            startActivity(new Intent(MainActivity.this, ServerListActivity.class));
        }

        @Override
        public void onNodeChanged(ServerNode node) {
            showNode(node);
        }

        @Override
        public void onConnected(ServerNode node) {
            showNode(node);
        }

        @Override
        public void onDisconnected() {
            // Restart wins when both flags are set: only restartAfterDisconnect is cleared, so
            // disconnectRequested stays set and acts on a later disconnect.
            if (restartAfterDisconnect) {
                restartAfterDisconnect = false;
                vpnManager.connect();
            } else if (disconnectRequested) {
                disconnectRequested = false;
                startActivity(new Intent(MainActivity.this, DisconnectInformationActivity.class));
            }
        }
    };

    /**
     * Shows the time since connectedAt as hh:mm:ss and reposts itself each second until showState
     * removes it; for example 3725 s gives 3725/3600 = 1, 3725/60 % 60 = 2 and 3725 % 60 = 5, so
     * "01:02:05". Hours do not wrap, so 100 hours shows as "100:…".
     */
    public Runnable timeTicker = new Runnable() {
        @Override
        public void run() {
            long s = (SystemClock.elapsedRealtime() - connectedAt) / 1000;
            VpnStatusView.connectTimeText.setText(
                    String.format(Locale.US, "%02d:%02d:%02d", s / 3600, s / 60 % 60, s % 60));
            handler.postDelayed(this, 1000);
        }
    };

    /** Operation 107: a server was chosen on the server list; show it and connect to it. */
    public class OperationReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any other operation, or a missing extra (read as -1), is ignored.
            if (intent.getIntExtra("operation", -1) == 107) {
                showNode(vpnManager.currentNode);
                // Connects when the tunnel is down; otherwise it takes the tunnel down so that
                // onDisconnected reconnects to the new node.
                restartVpn();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        vpnManager = VpnManager.getOrCreate(getApplicationContext());
        statusView = findViewById(R.id.vpn_status_view);

        VpnStatusView.countryLayout.setOnClickListener(
                v -> startActivity(new Intent(this, ServerListActivity.class)));
        findViewById(R.id.main_settings).setOnClickListener(
                v -> startActivity(new Intent(this, SettingActivity.class)));
        findViewById(R.id.main_app_list).setOnClickListener(
                v -> startActivityForResult(new Intent(this, VpnAppListActivity.class), REQUEST_APP_LIST));

        // The index check keeps the listener from being added twice when the shared VpnManager
        // already holds it.
        if (vpnManager.indexOfListener(connectionListener) < 0) {
            vpnManager.listeners.add(connectionListener);
        }
        receiver = new OperationReceiver();
        registerReceiver(receiver, new IntentFilter("handler_operation_on_mainactivity"));

        startService(new Intent(this, AppService.class));
        new MemInfoLoader(getApplicationContext()).start();

        remoteConfig = FirebaseRemoteConfig.getInstance();
        // The fetch is asynchronous; onCreate goes on without waiting for it.
        remoteConfig.fetch().addOnCompleteListener(new RemoteConfigFetchListener(this));

        // selectServer runs first so that currentNode is set before connect when auto-connect
        // starts a tunnel.
        if (AdEligibility.isAutoConnectEnabled(this) && !vpnManager.isConnected()) {
            selectServer();
            vpnManager.connect();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
        // Fills in a server if none is chosen yet and then shows whichever node is current,
        // including one picked on the server list.
        selectServer();
        showNode(vpnManager.currentNode);
    }

    /** The server shown is the one the button connects to: the best one until one is chosen. */
    public void selectServer() {
        // Only an empty choice is filled, so a server the user picked is kept.
        if (vpnManager.currentNode == null) {
            vpnManager.currentNode = AdLog.selectBestServer(vpnManager.serverConfig, false);
        }
    }

    @Override
    public void onPause() {
        resumed = false;
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Removed so the shared manager's callbacks stop reaching this finished activity.
        vpnManager.listeners.remove(connectionListener);
        // Without the listener the status view no longer hears the attempt end, so its time limit
        // goes too.
        statusView.handler.removeCallbacks(statusView.failRunnable);
        unregisterReceiver(receiver);
        unregisterReceiver(statusView.connectReceiver);
        super.onDestroy();
    }

    /** The connect button: connects, or asks first and then disconnects. */
    public void scheduleConnect() {
        // A tap while disconnected connects at once; a tap while connected only opens the
        // confirmation dialog.
        if (!vpnManager.isConnected()) {
            vpnManager.connect();
            return;
        }
        disconnectDialog = createAdDialog(R.string.label_disconnect, R.string.op_disconnect, () -> {
            // The session is saved before the disconnect so the counters and time text still show
            // this session; showState then resets connectedAt.
            saveSession();
            // Set before disconnect so that onDisconnected, however soon it comes, already sees
            // the request.
            disconnectRequested = true;
            vpnManager.disconnect();
        });
        disconnectAdContainer = disconnectDialog.findViewById(R.id.lytTempBig1);
        disconnectAdPlaceholder = disconnectDialog.findViewById(R.id.fl_adplaceholder1);
        disconnectAdSpace = disconnectDialog.findViewById(R.id.space1);
        loadNativeAd(AdConfig.nativeId, new MainDisconnectAdListener(this),
                disconnectAdPlaceholder, disconnectAdContainer, disconnectAdSpace);
        disconnectDialog.show();
    }

    /** Called by the status view after a fresh connect when no ad is due. */
    public void onDoNothing() {
    }

    /** Connects, or when connected goes down and up again so new settings take effect. */
    public void restartVpn() {
        // Checked at call time: if the tunnel drops between this check and the disconnect,
        // onDisconnected still reconnects because the flag is set.
        if (vpnManager.isConnected()) {
            restartAfterDisconnect = true;
            vpnManager.disconnect();
        } else {
            vpnManager.connect();
        }
    }

    public void showState(VpnState state) {
        statusView.updateState(false);
        statusView.updateButtonState();
        if (state == VpnState.CONNECTED) {
            // A repeated CONNECTED keeps the first start time and does not post a second ticker.
            if (connectedAt == 0) {
                connectedAt = SystemClock.elapsedRealtime();
                handler.post(timeTicker);
            }
        } else {
            // Any state other than CONNECTED resets the start time, so the next connection counts
            // from zero.
            connectedAt = 0;
            handler.removeCallbacks(timeTicker);
        }
    }

    public void showNode(ServerNode node) {
        // A null node leaves the last shown server in place.
        if (node != null) {
            VpnStatusView.countrySelectText.setText(DefaultServerAdapter.nodeName(node));
            VpnStatusView.flagImage.setImageResource(DefaultServerAdapter.flagRes(this, node));
        }
    }

    /** The session that DisconnectInformationActivity shows. */
    public void saveSession() {
        ServerNode node = vpnManager.currentNode;
        // With no node nothing is written, so the summary shows whatever the previous session
        // stored.
        if (node == null) {
            return;
        }
        getSharedPreferences("mypref_server", MODE_PRIVATE).edit()
                .putString("s_country", node.country)
                .putString("s_flag", node.countryCode.toLowerCase(Locale.US))
                .putString("s_id", node.id)
                .putString("s_download", VpnStatusView.downloadText.getText().toString())
                .putString("s_upload", VpnStatusView.uploadText.getText().toString())
                .putString("s_time", VpnStatusView.connectTimeText.getText().toString())
                .apply();
    }

    /** Builds the exit dialog and loads its ad; back shows it. */
    public void loadExitNativeAd() {
        exitDialog = createAdDialog(R.string.label_exit, R.string.op_exit, this::finish);
        exitAdContainer = exitDialog.findViewById(R.id.lytTempBig1);
        exitAdPlaceholder = exitDialog.findViewById(R.id.fl_adplaceholder1);
        exitAdSpace = exitDialog.findViewById(R.id.space1);
        loadNativeAd(AdConfig.exitNativeId, new MainExiteAdListener(this),
                exitAdPlaceholder, exitAdContainer, exitAdSpace);
    }

    /** The ad under the main screen. */
    public void loadBannerAd() {
        loadNativeAd(AdConfig.bannerId, new AdEventListener() {
        }, findViewById(R.id.main_banner), null, null);
    }

    @Override
    public void onBackPressed() {
        // Back shows the exit dialog only when the config enables it and the dialog has been
        // built; otherwise it closes the screen as usual.
        if (AdConfig.exitNativeEnabled && exitDialog != null) {
            exitDialog.show();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled consent or app list changes nothing.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == REQUEST_VPN_PERMISSION) {
            vpnManager.connect();
        } else if (requestCode == REQUEST_APP_LIST && vpnManager.isConnected()) {
            restartVpn();
        }
    }

    /**
     * Shows the message and the OK text and wires both buttons; OK dismisses the dialog before
     * running onOk, so an action that finishes the activity or opens a screen never leaves the
     * dialog showing.
     */
    public Dialog createAdDialog(int message, int okText, Runnable onOk) {
        Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.dialog_native);
        ((TextView) dialog.findViewById(R.id.dialog_message)).setText(message);
        Button ok = dialog.findViewById(R.id.btn_ok);
        ok.setText(okText);
        ok.setOnClickListener(v -> {
            dialog.dismiss();
            onOk.run();
        });
        dialog.findViewById(R.id.btn_cancel).setOnClickListener(v -> dialog.dismiss());
        return dialog;
    }

    /**
     * Loads a native ad of the unit. A delivered ad replaces the placeholder's content: in the small
     * banner layout where no loading block is given (the banner under the main screen), else in the
     * big layout with the loading block and spacer hidden. Failures go to the listener.
     */
    public void loadNativeAd(String unitId, AdEventListener listener, FrameLayout placeholder,
                             View loadingView, View space) {
        AdLoaderHandle handle = new AdLoaderBuilder(MobileAdsHolder.instance.core, this, unitId,
                new AdapterCreator()).create(this, false);
        try {
            handle.addNativeAdListener(new NativeAdListenerWrapper((NativeAd.NativeAdLoadedListener) ad -> {
                // The banner case is told apart only by a null loadingView; the banner call passes
                // null for both loadingView and space.
                boolean banner = loadingView == null;
                UnifiedNativeAdView adView = (UnifiedNativeAdView) getLayoutInflater().inflate(
                        banner ? R.layout.layout_google_native_banner : R.layout.ads_native_google_big, null);
                adView.setHeadlineView(adView.findViewById(banner ? R.id.appinstall_headline1 : R.id.ad_headline));
                adView.setBodyView(adView.findViewById(banner ? R.id.appinstall_body : R.id.ad_body));
                adView.setCallToActionView(adView.findViewById(
                        banner ? R.id.appinstall_call_to_action : R.id.ad_call_to_action));
                ((TextView) adView.getHeadlineView()).setText(ad.getHeadline());
                ((TextView) adView.getBodyView()).setText(ad.getBody());
                ((Button) adView.getCallToActionView()).setText(ad.getCallToAction());
                adView.setNativeAd(ad);
                // Emptied first so that a later delivery replaces the previous ad instead of
                // stacking on it.
                placeholder.removeAllViews();
                placeholder.addView(adView);
                placeholder.setVisibility(View.VISIBLE);
                // loadingView and space are touched only in the big layout, the one case where
                // they are non-null.
                if (!banner) {
                    loadingView.setVisibility(View.GONE);
                    space.setVisibility(View.GONE);
                }
            }));
            handle.setAdListener(new AdListenerWrapper(listener));
            new NativeAdLoader(this, handle.createLoader()).loadAd(new AdRequestOptions.Builder().build());
        } catch (RemoteException e) {
            AdLog.error("Failed to build AdLoader.", e);
        }
    }
}
