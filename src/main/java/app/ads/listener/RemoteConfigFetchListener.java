/*
 * Runs when MainActivity's remote config fetch completes. On success it activates the fetched
 * values before any getter reads them and sets the activity's adShown and adLoading flags. On
 * failure it only logs, so AdConfig and the activity are left as they were.
 */
package app.ads.listener;

import android.util.Log;

import com.galrono.photovideomakerwithmusic.activity.MainActivity;

import tasks.TaskCompleteListener;
import tasks.TaskResult;

import config.AdConfig;
import config.RemoteConfig;

/**
 * Copies fetched remote config values into the shared AdConfig ad unit IDs and the remote
 * switches into RemoteConfig, then starts the exit native and banner loads on the main activity.
 */
public class RemoteConfigFetchListener implements TaskCompleteListener<Void> {

    public final MainActivity mainActivity;

    public RemoteConfigFetchListener(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    @Override
    public void onTaskComplete(TaskResult<Void> task) {
        if (task.isSuccessful()) {
            mainActivity.remoteConfig.activate();
            mainActivity.adShown = true;
            mainActivity.adLoading = true;
            // Concatenating with an empty string yields a String; a null getter result becomes the
            // text null.
            AdConfig.interId = "" + mainActivity.remoteConfig.getString("google_inter");
            AdConfig.nativeId = "" + mainActivity.remoteConfig.getString("google_native");
            AdConfig.exitNativeId = "" + mainActivity.remoteConfig.getString("google_native_exite");
            AdConfig.smallNativeId = "" + mainActivity.remoteConfig.getString("google_small_native");
            // The random, AppOpen_Ad and google_inter_splash keys are not read here, so those
            // AdConfig values keep what the splash listener stored.
            AdConfig.exitNativeEnabled = mainActivity.remoteConfig.getBoolean("exite_native_bool");
            RemoteConfig.getInstance().update(mainActivity.remoteConfig);


            AdConfig.bannerId = "" + mainActivity.remoteConfig.getString("google_baner");


            Log.d(">>>>----", "----  google_inter --  " + AdConfig.interId);
            Log.d(">>>>----", "----  google_native --  " + AdConfig.nativeId);
            Log.d(">>>>----", "----  google_native_exite --  " + AdConfig.exitNativeId);
            Log.d(">>>>----", "----  google_small_native --  " + AdConfig.smallNativeId);

            // The exit native load runs only when the remote flag is true; the banner load runs
            // after every successful fetch.
            if(AdConfig.exitNativeEnabled) {
                mainActivity.loadExitNativeAd();
            }
           mainActivity.loadBannerAd();
        } else {
            Log.d(">>>>----", "----LoadRemoteConfig  task.is fail --  ");
        }
    }
}
