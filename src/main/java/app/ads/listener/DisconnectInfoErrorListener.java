/*
 * Handles a failed native ad load on DisconnectInformationActivity by making that activity's
 * tempBigLayout, adPlaceholder and space views visible and logging the error code.
 */
package app.ads.listener;

import android.util.Log;
import android.view.View;

import com.galrono.photovideomakerwithmusic.activity.DisconnectInformationActivity;

import adsdk.AdEventListener;

public class DisconnectInfoErrorListener extends AdEventListener {
    public final DisconnectInformationActivity disconnectActivity;

    public DisconnectInfoErrorListener(DisconnectInformationActivity disconnectActivity) {
        this.disconnectActivity = disconnectActivity;
    }

    @Override
    public void onLoadFailed(int errorCode) {
        // Only the failure callback is overridden, so a successful load leaves these three views
        // at whatever visibility the activity gave them.
        disconnectActivity.tempBigLayout.setVisibility(View.VISIBLE);
        disconnectActivity.adPlaceholder.setVisibility(View.VISIBLE);
        disconnectActivity.space.setVisibility(View.VISIBLE);
        Log.d(">>>>--", " disconnect info native error code " + errorCode);
    }
}
