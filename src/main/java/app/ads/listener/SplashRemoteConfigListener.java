/*
 * Runs when SplashActivity's remote config fetch completes. On success it sets the static
 * isInterstitialShown flag and the activity's isNetworkReady and isAdReady flags, activates the
 * fetched values, then copies them. On failure it logs and records the firebas_task_fail analytics
 * event, and nothing is copied, so AdConfig keeps its earlier values.
 */
package app.ads.listener;

import android.util.Log;

import com.galrono.photovideomakerwithmusic.activity.SplashActivity;
import com.galrono.photovideomakerwithmusic.app.MyApplicationContext;

import tasks.TaskCompleteListener;
import tasks.TaskResult;

import config.AdConfig;
import config.RemoteConfig;

/**
 * Copies remote config into AdConfig during splash: the ad unit IDs, the random value and the exit
 * native flag; and the remote switches into RemoteConfig. Nothing is loaded here.
 */
public class SplashRemoteConfigListener implements TaskCompleteListener<Void> {
    public final SplashActivity splashActivity;

    public SplashRemoteConfigListener(SplashActivity splashActivity) {
        this.splashActivity = splashActivity;
    }

    @Override
    public void onTaskComplete(TaskResult<Void> task) {
        if (task.isSuccessful()) {
            // All three flags are set only on success, so after a failed fetch they keep whatever
            // values they had before.
            SplashActivity.isInterstitialShown = true;
            // Activated before any getter below reads a value.
            splashActivity.remoteConfig.activate();

            splashActivity.isNetworkReady = true;
            splashActivity.isAdReady = true;
            Log.d(">>>>----", " firebas_task_isSuccessful ");
            MyApplicationContext.analytics.logEvent("firebas_task_isSuccessful", MyApplicationContext.analyticsBundle);

            // Concatenating with an empty string yields a String; a null getter result becomes the
            // text null.
            AdConfig.interId = "" + splashActivity.remoteConfig.getString("google_inter");
            AdConfig.appOpenId = "" + splashActivity.remoteConfig.getString("AppOpen_Ad");
            AdConfig.splashInterId = "" + splashActivity.remoteConfig.getString("google_inter_splash");
            AdConfig.nativeId = "" + splashActivity.remoteConfig.getString("google_native");
            AdConfig.exitNativeId = "" + splashActivity.remoteConfig.getString("google_native_exite");
            AdConfig.smallNativeId = "" + splashActivity.remoteConfig.getString("google_small_native");
            AdConfig.bannerId = "" + splashActivity.remoteConfig.getString("google_baner");
            // random, like AppOpen_Ad and google_inter_splash, is copied here but not by
            // RemoteConfigFetchListener.
            AdConfig.random = "" + splashActivity.remoteConfig.getString("random");
            // The only value read with getBoolean, so it is stored as a flag rather than
            // concatenated into a string.
            AdConfig.exitNativeEnabled = splashActivity.remoteConfig.getBoolean("exite_native_bool");
            RemoteConfig.getInstance().update(splashActivity.remoteConfig);

            // These debug lines print every value copied above except random.
            Log.d(">>>>----", "----  google_inter --  " + AdConfig.interId);
            Log.d(">>>>----", "----  AppOpen_Ad --  " + AdConfig.appOpenId);
            Log.d(">>>>----", "----  google_inter_splash --  " + AdConfig.splashInterId);
            Log.d(">>>>----", "----  google_native --  " + AdConfig.nativeId);
            Log.d(">>>>----", "----  google_native_exite --  " + AdConfig.exitNativeId);
            Log.d(">>>>----", "----  google_baner --  " + AdConfig.bannerId);
            Log.d(">>>>----", "----  google_small_native --  " + AdConfig.smallNativeId);
            Log.d(">>>>----", "----  exite_native_bool --  " + AdConfig.exitNativeEnabled);

        } else {

            Log.d(">>>>----", " firebas_task_isSuccessful ");
            MyApplicationContext.analytics.logEvent("firebas_task_fail", MyApplicationContext.analyticsBundle);
        }
    }
}
