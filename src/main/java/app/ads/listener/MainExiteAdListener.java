/*
 * Tracks MainActivity's exit native ad. A failed load makes the exit container, placeholder and
 * space views visible. Both a failed and a successful load write a debug line and an analytics
 * event.
 */
package app.ads.listener;

import android.util.Log;
import android.view.View;

import com.galrono.photovideomakerwithmusic.activity.MainActivity;
import com.galrono.photovideomakerwithmusic.app.MyApplicationContext;

import adsdk.AdEventListener;

public class MainExiteAdListener extends AdEventListener {
    public final MainActivity mainActivity;

    public MainExiteAdListener(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    @Override
    public void onLoadFailed(int errorCode) {
        mainActivity.exitAdContainer.setVisibility(View.VISIBLE);
        mainActivity.exitAdPlaceholder.setVisibility(View.VISIBLE);
        mainActivity.exitAdSpace.setVisibility(View.VISIBLE);
        Log.d(">>>>fi----", "native_exite_failed_ " + errorCode);
        // The error code becomes part of the event name, so code 2 is logged as
        // native_exite_failed_2.
        MyApplicationContext.analytics.logEvent("native_exite_failed_" + errorCode, MyApplicationContext.analyticsBundle);
    }

    @Override
    public void onLoaded() {
        Log.d(">>>>fi----", "native_exite_loaded ");
        MyApplicationContext.analytics.logEvent("native_exite_loaded", MyApplicationContext.analyticsBundle);
    }
}
