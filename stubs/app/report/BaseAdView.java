// Stand-in for the ad SDK's base ad view: a RelativeLayout bound to its ad host and controller,
// with the video callbacks that its players override. The ad engine behind it is not rebuilt.
package app.report;

import android.content.Context;
import android.widget.RelativeLayout;

import java.util.Map;

public abstract class BaseAdView extends RelativeLayout {
    public final AdViewHost adObject;
    public final AdViewManager.Listener adController;
    public PlaybackView playbackView;

    public BaseAdView(Context context, AdViewHost adObject, AdViewManager.Listener adController) {
        super(context);
        this.adObject = adObject;
        this.adController = adController;
    }

    public abstract int getViewParams();

    public abstract void initLayout();

    public AdViewManager.Listener getAdController() {
        return adController;
    }

    public AdViewHost getAdObject() {
        return adObject;
    }

    public void onVideoProgress(String url, float duration, float position) {
    }

    public void onVideoCompleted(String url) {
    }

    public void onVideoError(String url) {
    }

    public void onReplay() {
    }

    public void setAutoPlay(boolean autoPlay) {
    }

    public void playFrom(int positionMs) {
        if (playbackView != null && playbackView.controller != null) {
            playbackView.controller.seekTo(positionMs);
            playbackView.controller.start();
        }
    }

    public void pause() {
    }

    public void release() {
    }

    public void sendAdEvent(AdEventType type, Map<String, String> params) {
        CoreManager.getInstance().logAdEvent(adObject.getAdUnit(), type, true, params);
    }
}
