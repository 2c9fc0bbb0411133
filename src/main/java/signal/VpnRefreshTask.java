/*
 * Refreshes the server list and checks that it is reachable. It fetches a config, records the
 * fetch time in preferences, then pings regular and VIP nodes. If either set answers, it records
 * the ping time, clears is_ban and hands the config to VpnManager; any failure is printed and
 * swallowed.
 */
package signal;

import android.content.Context;

import app.vpn.VpnManager;

import com.veltazo.lib.utils.PreferUtil;

import ads.AdLog;
import response.ServerConfig;

public class VpnRefreshTask implements Runnable {

    public Context context;

    public VpnRefreshTask(Context context) {
        this.context = context;
    }

    @Override
    public void run() {
        try {
            // 获取一次列表
            ServerConfig config = AdLog.fetchServerConfig(context, false);
            if (config != null) {
                // 保存获取列表的成功时间
                PreferUtil.saveLongValue(context, null, "vpn_refresh_succed_time", System.currentTimeMillis());
                boolean succ = AdLog.pingNodes(context, config, false);
                // Both ping runs always happen, because the second does not depend on the first
                // result.
                boolean vipSucc = AdLog.pingNodes(context, config, true);
                // 存在通即可用
                if (succ || vipSucc) {
                    // 保存ping通的时间
                    PreferUtil.saveLongValue(context, null, "ping_succ_time", System.currentTimeMillis());
                    PreferUtil.saveBooleanValue(context, null, "is_ban", false);
                    // Skipped if VpnManager has not been created, though the saved times and
                    // is_ban still change.
                    if (VpnManager.instance != null) {
                        VpnManager.instance.setServerConfig(config, true);
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
