/*
 * A thread that fetches the server config again, applies a non-null result to VpnManager, and
 * broadcasts to the main screen when done. The static flags are shared by every instance.
 */
package fetch;

import android.content.Context;
import android.content.Intent;

import ads.AdLog;
import app.vpn.VpnManager;
import response.ServerConfig;

/**
 * Fetches the server list again and applies it to VpnManager, then tells the screens (operation
 * 105). One fetch runs at a time: a request made meanwhile sets pendingRefresh, and the running
 * fetch goes once more.
 */
public class ServerFetchTask extends Thread {
    public static volatile boolean running;
    public static volatile boolean pendingRefresh;

    public Context context;
    public boolean needToUpdateUi;

    public ServerFetchTask(Context context, boolean needToUpdateUi) {
        // The application context is kept so the thread does not hold on to an activity.
        this.context = context.getApplicationContext();
        this.needToUpdateUi = needToUpdateUi;
    }

    @Override
    public synchronized void start() {
        // Set before the thread starts, so a check made right after start() already sees the fetch
        // as running.
        running = true;
        super.start();
    }

    @Override
    public void run() {
        do {
            // Cleared before the fetch, so a request that arrives during it makes the loop run
            // once more.
            pendingRefresh = false;
            try {
                ServerConfig config = AdLog.fetchServerConfig(context, false);
                // A null config leaves the current list in place; any throwable is printed and the
                // loop goes on, so running is still reset and the broadcast is still sent.
                if (config != null) {
                    VpnManager.instance.setServerConfig(config, true);
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        } while (pendingRefresh);
        running = false;
        context.sendBroadcast(new Intent("handler_operation_on_mainactivity")
                .putExtra("operation", 105).putExtra("need_to_update_ui", needToUpdateUi));
    }
}
