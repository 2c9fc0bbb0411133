/*
 * Handles a failed Google native request from the server list fallback by making the Facebook
 * container, the Google container and fbBannerText visible again.
 */
package app.ads.listener;

import android.util.Log;
import android.view.View;

import com.galrono.photovideomakerwithmusic.activity.ServerListActivity;

import adsdk.AdEventListener;

public class ServerListBannerFailListener extends AdEventListener {
    public final ServerListActivity serverListActivity;

    public ServerListBannerFailListener(ServerListActivity serverListActivity) {
        this.serverListActivity = serverListActivity;
    }

    @Override
    public void onLoadFailed(int errorCode) {
        Log.e("ServicesActivity", "home activity google banner load failed.");

        // This undoes the hiding done by both success paths, each of which sets one container and
        // fbBannerText to GONE.
        serverListActivity.nativeBannerLayout.setVisibility(View.VISIBLE);
        serverListActivity.googleNativeLayout.setVisibility(View.VISIBLE);
        serverListActivity.fbBannerText.setVisibility(View.VISIBLE);
    }
}
