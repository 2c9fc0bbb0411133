/*
 * Tracks SettingActivity's native ad. A failed load makes the tempBigLayout, adPlaceholder and
 * spaceView views visible. Both a failed and a successful load write a debug line and an analytics
 * event.
 */
package app.ads.listener;

import android.util.Log;
import android.view.View;

import com.galrono.photovideomakerwithmusic.activity.SettingActivity;
import com.galrono.photovideomakerwithmusic.app.MyApplicationContext;

import adsdk.AdEventListener;

public class SettingNativeAdListener extends AdEventListener {
    public final SettingActivity settingActivity;

    public SettingNativeAdListener(SettingActivity settingActivity) {
        this.settingActivity = settingActivity;
    }

    @Override
    public void onLoadFailed(int errorCode) {
        settingActivity.tempBigLayout.setVisibility(View.VISIBLE);
        settingActivity.adPlaceholder.setVisibility(View.VISIBLE);
        settingActivity.spaceView.setVisibility(View.VISIBLE);
        Log.d(">>>>fi----", "native_setting_failed_ " + errorCode);
        // The error code becomes part of the event name, so code 0 is logged as
        // native_setting_failed_0.
        MyApplicationContext.analytics.logEvent("native_setting_failed_" + errorCode, MyApplicationContext.analyticsBundle);
    }

    @Override
    public void onLoaded() {
        Log.d(">>>>fi----", "native_setting_loaded ");
        MyApplicationContext.analytics.logEvent("native_setting_loaded", MyApplicationContext.analyticsBundle);
    }
}
