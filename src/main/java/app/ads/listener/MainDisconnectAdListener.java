/*
 * Tracks the native ad in MainActivity's disconnect dialog. A failed load makes the dialog's ad
 * container, placeholder and space views visible. Both a failed and a successful load write a
 * debug line and an analytics event.
 */
package app.ads.listener;

import android.util.Log;
import android.view.View;

import com.galrono.photovideomakerwithmusic.activity.MainActivity;
import com.galrono.photovideomakerwithmusic.app.MyApplicationContext;

import adsdk.AdEventListener;

public class MainDisconnectAdListener extends AdEventListener {
    public final MainActivity mainActivity;

    public MainDisconnectAdListener(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    @Override
    public void onLoadFailed(int errorCode) {
        mainActivity.disconnectAdContainer.setVisibility(View.VISIBLE);
        mainActivity.disconnectAdPlaceholder.setVisibility(View.VISIBLE);
        mainActivity.disconnectAdSpace.setVisibility(View.VISIBLE);
        Log.d(">>>>fi----", "native_dis_diailog_failed_ " + errorCode);
        // The error code is appended to the event name, so code 3 is logged as
        // native_dis_diailog_failed_3.
        MyApplicationContext.analytics.logEvent("native_dis_diailog_failed_" + errorCode, MyApplicationContext.analyticsBundle);
    }

    @Override
    public void onLoaded() {
        Log.d(">>>>fi----", "native_dis_diailog_loaded ");
        MyApplicationContext.analytics.logEvent("native_dis_diailog_loaded", MyApplicationContext.analyticsBundle);
    }
}
