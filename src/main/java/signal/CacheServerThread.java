/*
 * Background thread that makes sure a cached server list exists and then loads it into VpnManager.
 * If either cache file cache_server_0 or cache_server_1 is missing, it fetches the list, passes it
 * to AdEligibility.saveCacheFile and also writes it to cache_server_1. It then parses
 * cache_server_1 and hands any non-null config to VpnManager with the flag false.
 */
package signal;

import android.content.Context;

import app.vpn.VpnManager;
import app.vpn.core.AdEligibility;

import com.veltazo.lib.utils.FileUtil;
import com.veltazo.lib.utils.SignalUtil;

import ads.AdLog;
import response.ServerConfig;

public class CacheServerThread extends Thread {

    public static volatile boolean running;
    public Context context;

    public CacheServerThread(Context context) {
        this.context = context;
    }

    @Override
    public void run() {
        try {
            boolean hasServerCache0 = FileUtil.isFileExist(AdEligibility.getCachePath(context, "cache_server_0"));
            boolean hasServerCache1 = FileUtil.isFileExist(AdEligibility.getCachePath(context, "cache_server_1"));
            if (!hasServerCache0 || !hasServerCache1) {
                String content = AdEligibility.fetchServerList(context);
                AdEligibility.saveCacheFile(context, content);
                String dest = AdEligibility.getCachePath(context, "cache_server_1");
                SignalUtil.writeFile(dest, content);
            }
            ServerConfig serverConfig = AdLog.loadServerConfig(context, "cache_server_1");
            if (serverConfig != null) {
                VpnManager.instance.setServerConfig(serverConfig, false);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // Cleared after the try, so a failed fetch or parse still lets a later start() run.
        running = false;
    }

    @Override
    public synchronized void start() {
        // A refused call leaves this Thread unstarted; a new instance is needed once running
        // clears.
        if (!running) {
            running = true;
            super.start();
        }
    }

}
