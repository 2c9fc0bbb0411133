/*
 * Receives the outcome of one ping HTTP task for one server key and records it in a
 * ServerPingState shared with the other listeners. A reply of exactly "signal!\n" marks the state
 * connected, stores the connect delay on VpnManager and posts a ConnectSuccessReporter to its main
 * handler. Any other reply or an error adds the key to failedPings; once every URL has failed with
 * none connected, the listener gets conn_fail. A cancelled state gives conn_cancel instead.
 */
package signal;

import android.text.TextUtils;
import android.util.Log;

import app.vpn.VpnManager;

import com.veltazo.lib.utils.net.BaseTask;

public class PingTaskListener implements BaseTask.OnTaskListener {

    public final ServerPingState state;
    public final String serverKey;

    public PingTaskListener(ServerPingState state, String serverKey) {
        this.state = state;
        this.serverKey = serverKey;
    }

    @Override
    public void onPrepare() {
    }

    @Override
    public void onSuccess(Object result) {
        // Cancellation is checked before the reply is looked at.
        if (state.cancelled) {
            if (state.listener == null) {
                return;
            }
            state.listener.onConnectResult("conn_cancel", -1, null);
        } else {
            // Any other reply, including null or the "invalid" text HttpFetchTask returns on
            // exception, counts as a failed ping.
            if (TextUtils.equals((String) result, "signal!\n")) {
                state.connected = true;
                state.successPings.put(serverKey, true);
                state.reportPingPercentage();
                // The listener is cleared after the first delivery, so later successes skip
                // posting the reporter.
                if (state.listener == null) {
                    return;
                }
                if (state.cancelled || !state.connected) {
                    return;
                }
                VpnManager vpnManager = VpnManager.instance;
                // Elapsed ms since connectStartTime, also stored in connectDelay; e.g. start 1000
                // and now 3500 give 2500.
                long delay = vpnManager.connectDelay = System.currentTimeMillis() - vpnManager.connectStartTime;
                vpnManager.mainHandler.post(vpnManager.new ConnectSuccessReporter());
                Log.d("aaaaaaaaaaaaaaaa", "========timeeeee=====" + delay);
            } else {
                state.failedPings.put(serverKey, false);
                state.reportPingPercentage();
                // With 3 URLs only the third failure gets past this, and then only if no success
                // set connected.
                if (!state.allPingsDone()) {
                    return;
                }
                if (state.cancelled) {
                    return;
                }
                if (state.connected) {
                    return;
                }
                if (state.listener == null) {
                    return;
                }
                state.listener.onConnectResult("conn_fail", -1, null);
            }
        }
        // Clearing the listener makes this the only result it hears; later callbacks on the same
        // state return early.
        state.listener = null;
    }

    @Override
    public void onError() {
        // Same failure handling as a non-matching reply in onSuccess.
        if (!state.cancelled) {
            state.failedPings.put(serverKey, false);
            state.reportPingPercentage();
            if (!state.allPingsDone()) {
                return;
            }
            if (state.cancelled) {
                return;
            }
            if (state.connected) {
                return;
            }
            if (state.listener == null) {
                return;
            }
            state.listener.onConnectResult("conn_fail", -1, null);
        } else {
            if (state.listener == null) {
                return;
            }
            state.listener.onConnectResult("conn_cancel", -1, null);
        }
        state.listener = null;
    }
}
