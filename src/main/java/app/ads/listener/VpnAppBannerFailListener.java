/*
 * A load-failure callback for the VPN app list screen that writes straight to three public views
 * of the activity. It keeps the activity in a final field for as long as the listener lives, and
 * only undoes the hiding that VpnAppGoogleBannerLoadListener applies when an ad loads.
 */
package app.ads.listener;

import android.util.Log;
import android.view.View;

import com.galrono.photovideomakerwithmusic.activity.VpnAppListActivity;

import adsdk.AdEventListener;

/**
 * When the Google fallback fails, all three banner views are made visible again, including the
 * fallback text.
 */
public class VpnAppBannerFailListener extends AdEventListener {
    public final VpnAppListActivity vpnAppListActivity;

    public VpnAppBannerFailListener(VpnAppListActivity vpnAppListActivity) {
        this.vpnAppListActivity = vpnAppListActivity;
    }

    @Override
    public void onLoadFailed(int errorCode) {
        // Logged at error level under the screen's tag; errorCode is not used.
        Log.e("AppListActivity", "app list google banner load failed.");

        vpnAppListActivity.nativeBannerAdLayout.setVisibility(View.VISIBLE);
        vpnAppListActivity.googleNativeFrame.setVisibility(View.VISIBLE);
        vpnAppListActivity.fbNativeBannerText.setVisibility(View.VISIBLE);
    }
}
