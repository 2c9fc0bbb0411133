/*
 * For the current config's VIP group, builds ping targets and parameters with AdLog, runs
 * SignalHelper.testPing and returns whether any ping is valid. On a valid result the config goes
 * back to VpnManager with the flag true. A missing config, VIP group, node list or extra-node
 * list, an empty ping list or any exception returns false.
 */
package signal;

import com.veltazo.lib.SignalHelper;
import com.veltazo.lib.model.Ping;
import com.veltazo.lib.utils.net.BaseTask;

import java.util.Iterator;
import java.util.List;

import ads.AdLog;
import app.vpn.VpnManager;
import model.ServerNode;
import response.ServerConfig;

/*
 * 对VIP节点测速，成功后更新服务器列表
 */
public class PingValidateTask extends BaseTask {

    @Override
    public Object doingBackground() {
        boolean result;
        try {
            ServerConfig serverConfig = VpnManager.instance.serverConfig;
            // extraNodes is only null-checked here; nothing below reads it directly.
            if (serverConfig == null || serverConfig.vipGroup == null || serverConfig.vipGroup.nodes == null || serverConfig.vipGroup.extraNodes == null) {
                return false;
            }
            List<ServerNode> nodes = serverConfig.vipGroup.nodes;
            int[] pingParams = AdLog.buildPingParams(serverConfig, true);
            List<Ping> pings = AdLog.createPings(serverConfig, true);
            if (pings.size() <= 0) {
                result = false;
            } else {
                SignalHelper.getInstance().testPing(pings, pingParams, 3);
                result = AdLog.hasValidPing(pings);
                if (result) {
                    for (Ping ping : pings) {
                        Iterator<ServerNode> iterator = nodes.iterator();
                        // Empty body: the loop only advances until matchesNode reports a match, so
                        // any effect lies in that call.
                        while (iterator.hasNext() && !AdLog.matchesNode(ping, iterator.next())) {
                        }
                    }
                }
            }
            if (result) {
                VpnManager.instance.setServerConfig(serverConfig, true);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A failure partway through still returns false, even if testPing already ran.
            result = false;
        }
        return result;
    }

}
