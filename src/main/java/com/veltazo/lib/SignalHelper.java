/*
 * A process-wide singleton that hands the VpnConfig to SignalService through the volatile
 * vpnConfig field: startVpn stores the config and then starts the service, which reads the field
 * in onStartCommand, so the config must be set before the start intent is sent. Stopping goes
 * through the service's static instance and the counters come from its static fields. The ping
 * methods make blocking TCP connects, each attempt waiting up to PING_TIMEOUT, so 3 hosts × 2
 * ports × 3 attempts can take up to 18 × 3 s = 54 s.
 */
package com.veltazo.lib;

import android.content.Context;
import android.content.Intent;

import com.veltazo.lib.model.Ping;
import com.veltazo.lib.model.VpnConfig;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.List;

/**
 * Starts and stops the tunnel service, reads its byte counters and measures pings.
 */
public class SignalHelper {

    /** Connect timeout of one ping attempt, in ms. */
    public static int PING_TIMEOUT = 3000;

    private static SignalHelper instance;

    /** The config the service builds its interface from when it starts. */
    public volatile VpnConfig vpnConfig;
    public Context context;

    public static synchronized SignalHelper getInstance() {
        if (instance == null) {
            instance = new SignalHelper();
        }
        return instance;
    }

    /**
     * Hands the config to the service and starts it. A null config throws, so callers report an
     * error state.
     */
    public void startVpn(Context context, VpnConfig config, Class<? extends SignalService> serviceClass) {
        if (config == null) {
            throw new IllegalArgumentException("no vpn config");
        }
        // The application context is kept, so the helper never holds on to an activity.
        this.context = context.getApplicationContext();
        this.vpnConfig = config;
        context.startService(new Intent(context, serviceClass).setAction(SignalService.ACTION_START));
    }

    /**
     * Closes the interface and stops the service; SignalService.isConnected() is false afterwards.
     */
    public void disconnect() {
        SignalService service = SignalService.instance;
        // With no running service there is nothing to stop and the call does nothing.
        if (service != null) {
            service.stopVpn();
        }
    }

    /**
     * The tunnel's byte counters since it was established: [0] bytes written into the interface,
     * [1] bytes read from it (sent by the apps).
     */
    public long[] getStat() {
        return new long[]{SignalService.rxBytes, SignalService.txBytes};
    }

    /**
     * Pings each host `times` times on its own port, or on each of ports when it has none.
     */
    public void testPing(List<Ping> pings, int[] ports, int times) {
        for (Ping ping : pings) {
            // A host with its own port is tried only on that port, and so is a host with no port
            // when ports is null; then the array is {0} and measure skips every attempt, leaving
            // pingTime at -1.
            measure(ping, ping.port > 0 || ports == null ? new int[]{ping.port} : ports, times);
        }
    }

    /**
     * Pings the first count hosts `times` times each on their own port.
     */
    public void testPing(List<Ping> pings, int count, int times) {
        // Hosts past count, or past the end of the list, are left untouched.
        for (int i = 0; i < pings.size() && i < count; i++) {
            Ping ping = pings.get(i);
            measure(ping, new int[]{ping.port}, times);
        }
    }

    private void measure(Ping ping, int[] ports, int times) {
        long best = -1;
        for (int port : ports) {
            // Ports of 0 or less are skipped, so they never produce a time.
            for (int i = 0; port > 0 && i < times; i++) {
                long start = System.nanoTime();
                try (Socket socket = new Socket()) {
                    socket.connect(new InetSocketAddress(ping.host, port), PING_TIMEOUT);
                    // Rounded up to at least 1 ms so that a very fast connect never reports 0, and
                    // -1 keeps meaning that no attempt connected.
                    long ms = Math.max(1, (System.nanoTime() - start) / 1000000L);
                    if (best < 0 || ms < best) {
                        best = ms;
                        // The host's port is overwritten with the fastest port tried, so a later
                        // call with the other overload tests only that port.
                        ping.port = port;
                    }
                } catch (IOException | RuntimeException ignore) {
                }
            }
        }
        // Set even when every attempt failed, so a previous result is replaced by -1.
        ping.pingTime = best;
    }
}
