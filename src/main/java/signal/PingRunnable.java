/*
 * Pings the current config's nodes, VIP or regular per useVip, and if AdLog.hasValidPing accepts
 * the results, pushes the config back to VpnManager with the flag true. Ping targets are built
 * once and kept in pings, so rerunning the same instance reuses them.
 */
package signal;

import com.veltazo.lib.SignalHelper;
import com.veltazo.lib.model.Ping;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import ads.AdLog;
import app.vpn.VpnManager;
import model.ServerNode;
import response.ServerConfig;

public class PingRunnable implements Runnable {

    public List<Ping> pings = new ArrayList<>();
    public boolean useVip = false;

    public PingRunnable(boolean useVip) {
        this.useVip = useVip;
    }

    @Override
    public void run() {
        try {
            ServerConfig serverConfig = VpnManager.instance.serverConfig;
            if (serverConfig == null) {
                return;
            }
            // Filled only when empty, so repeated runs keep the first list.
            if (pings.size() <= 0) {
                pings.addAll(AdLog.createPings(serverConfig, useVip));
            }
            int[] pingParams = AdLog.buildPingParams(serverConfig, useVip);
            // Without parameters or nodes nothing is tested.
            if (pingParams == null || serverConfig.nodes == null) {
                return;
            }
            SignalHelper.getInstance().testPing(pings, pingParams, 3);
            boolean pingResultValid = AdLog.hasValidPing(pings);
            if (pingResultValid) {
                for (Ping ping : pings) {
                    Iterator<ServerNode> iterator = serverConfig.nodes.iterator();
                    // Empty body: the loop only advances until AdLog.matchesNode reports a match,
                    // so any effect of matching happens inside that call.
                    while (iterator.hasNext() && !AdLog.matchesNode(ping, iterator.next())) {
                    }
                }
                VpnManager.instance.setServerConfig(serverConfig, true);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
