// Stand-in for the ad SDK's video playback view: its content view, the ad view it reports to and
// its playback controller.
package app.report;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

public final class PlaybackView {
    public final View contentView;
    public BaseAdView listener;
    public PlaybackController controller;

    public PlaybackView(Context context) {
        contentView = new FrameLayout(context);
    }
}
