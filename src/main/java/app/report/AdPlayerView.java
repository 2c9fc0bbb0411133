package app.report;

import android.annotation.SuppressLint;
import android.content.Context;
import android.widget.RelativeLayout;

@SuppressLint({"ViewConstructor"})
public final class AdPlayerView extends BaseAdView
{
    @Override
    public final int getViewParams()
    {
        int i = flags;
		if(i == 0) {
			getAdController();
		}
		return i;
    }

    @Override
    public final void initLayout()
    {
        // -1 by -1 is MATCH_PARENT in both directions, and rule 13 is CENTER_IN_PARENT.
        android.widget.RelativeLayout.LayoutParams layoutparams = new android.widget.RelativeLayout.LayoutParams(-1, -1);
        layoutparams.addRule(13);
        addView(playbackView.contentView, layoutparams);
        getAdController();
    }

    public AdPlayerView(Context context, AdViewHost adviewhost, AdViewManager.Listener adviewhostlistener)
    {
        super(context, adviewhost, adviewhostlistener);
        flags = 0;
        if (playbackView == null) playbackView = new PlaybackView(context);
		if (playbackView != null) playbackView.listener = this;
		adviewhost.getAdUnit();
    }

    @Override
    public final void onVideoProgress(String s, float f, float f1)
    {
        super.onVideoProgress(s, f, f1);
        // Bit 1 records that playback has advanced past zero. Once it is set, getViewParams
        // returns flags directly.
        if(f1 > 0.0F)
            flags = flags | 1;
    }

    @Override
    public final void setAutoPlay(boolean flag)
    {
        // The requested value is ignored, so autoplay is always turned on for this view.
        super.setAutoPlay(true);
    }

    public int flags;
}
