/*
 * Runs the tunnel for SignalHelper: each start closes any earlier interface, builds a new one from
 * SignalHelper's config, resets the counters, sets connected and starts a daemon reader thread.
 * The static instance, counters and connected flag are how SignalHelper stops the service and
 * reads its state. stopVpn, onRevoke and onDestroy all clear connected and close the interface,
 * and the reader ends once its descriptor is no longer the current one.
 */
package com.veltazo.lib;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.VpnService;
import android.os.ParcelFileDescriptor;

import com.veltazo.lib.model.VpnConfig;
import com.veltazo.lib.utils.Log;

import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetAddress;

/**
 * The tunnel: builds the VPN interface from SignalHelper's VpnConfig and counts the bytes that
 * pass it. The transport to the VPN server is not part of this class; packets read from the
 * interface are counted and dropped.
 */
public class SignalService extends VpnService {

    public static final String ACTION_START = "com.veltazo.lib.START";

    /**
     * Set on every start and cleared in onDestroy only when it still points at this service.
     */
    public static volatile SignalService instance;
    public static volatile long rxBytes = 0;
    public static volatile long txBytes = 0;
    private static volatile boolean connected = false;

    private ParcelFileDescriptor tunnel;
    private Thread reader;

    public static boolean isConnected() {
        return connected;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        instance = this;
        VpnConfig config = SignalHelper.getInstance().vpnConfig;
        // Closing first means a repeated start replaces the old interface and ends its reader
        // before the new one exists.
        closeTunnel();
        try {
            tunnel = config == null ? null : configure(config).establish();
        } catch (Exception e) {
            // Any build failure, such as a malformed address or route, is logged and treated the
            // same as a missing interface.
            Log.printException(e);
            tunnel = null;
        }
        // No interface (no consent, or no tun device): the tunnel is down.
        if (tunnel == null) {
            stopVpn();
            return START_NOT_STICKY;
        }
        // Counters reset only on a successful start; a failed start leaves the earlier values
        // readable.
        rxBytes = 0;
        txBytes = 0;
        connected = true;
        // The descriptor is captured so the reader can compare it with the field: once a restart
        // or close swaps tunnel, the old loop stops.
        final ParcelFileDescriptor fd = tunnel;
        reader = new Thread(new Runnable() {
            @Override
            public void run() {
                readTunnel(fd);
            }
        }, "SignalService-tun");
        // A daemon thread does not keep the process alive on its own.
        reader.setDaemon(true);
        reader.start();
        return START_STICKY;
    }

    public Builder configure(VpnConfig config) throws IOException {
        Builder builder = new Builder();
        if (config.sessionName != null) {
            builder.setSession(config.sessionName);
        }
        if (config.mtu > 0) {
            builder.setMtu(config.mtu);
        }
        // address is parsed as a literal; text that does not parse throws, and onStartCommand then
        // stops the service.
        builder.addAddress(InetAddress.getByName(config.address), config.addressPrefix);
        for (String route : config.routes) {
            String[] parts = route.split("/");
            builder.addRoute(InetAddress.getByName(parts[0]), Integer.parseInt(parts[1]));
        }
        for (String dns : config.dnsServers) {
            builder.addDnsServer(InetAddress.getByName(dns));
        }
        if (config.configIntent != null) {
            builder.setConfigureIntent(config.configIntent);
        }
        if (config.blackList != null) {
            for (String pkg : config.blackList) {
                try {
                    builder.addDisallowedApplication(pkg);
                } catch (PackageManager.NameNotFoundException e) {
                    // An app that is not installed has nothing to bypass.
                }
            }
        }
        return builder;
    }

    private void readTunnel(ParcelFileDescriptor fd) {
        // 32767 bytes is enough for any packet of that size or less to arrive in a single read.
        byte[] packet = new byte[32767];
        try (FileInputStream in = new FileInputStream(fd.getFileDescriptor())) {
            // Runs until a stop clears connected or a close or restart replaces tunnel; a blocked
            // read ends when the descriptor is closed and throws.
            while (connected && tunnel == fd) {
                int n = in.read(packet);
                if (n < 0) {
                    break;
                }
                // A zero-length read pauses for 100 ms so that the loop does not spin.
                if (n == 0) {
                    Thread.sleep(100);
                }
                txBytes += n;
            }
        } catch (IOException | InterruptedException e) {
            // The interface was closed.
        }
    }

    /**
     * Closes the interface and stops the service.
     */
    public void stopVpn() {
        connected = false;
        closeTunnel();
        stopSelf();
    }

    private void closeTunnel() {
        // tunnel is cleared before the close so that the reader's identity check fails even if its
        // read returns normally.
        ParcelFileDescriptor fd = tunnel;
        tunnel = null;
        if (reader != null) {
            reader.interrupt();
            reader = null;
        }
        if (fd != null) {
            try {
                fd.close();
            } catch (Exception e) {
                Log.printException(e);
            }
        }
    }

    @Override
    public void onRevoke() {
        // When the user or the system revokes the VPN, the service goes through the same stop path
        // as a requested disconnect.
        stopVpn();
    }

    @Override
    public void onDestroy() {
        connected = false;
        closeTunnel();
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }
}
