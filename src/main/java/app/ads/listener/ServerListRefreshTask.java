/*
 * Runnable whose only work is to call setRefreshing(false) on ServerListActivity's swipeRefresh
 * view, ending its refresh indicator.
 */
package app.ads.listener;

import com.galrono.photovideomakerwithmusic.activity.ServerListActivity;

public class ServerListRefreshTask implements Runnable {
    public final ServerListActivity serverListActivity;

    public ServerListRefreshTask(ServerListActivity serverListActivity) {
        this.serverListActivity = serverListActivity;
    }

    @Override
    public void run() {
        serverListActivity.swipeRefresh.setRefreshing(false);
    }
}
