/*
 * Full-screen video ad view that puts a PlaybackView in the middle of itself, filling its parent,
 * and registers itself as that view's listener. Playback state is kept in an int bit field that
 * progress callbacks set and getViewParams returns.
 */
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
        // While no bit is set yet, getAdController is called before the flags are returned; the
        // value it returns is not used.
        if(flags == 0) {
			getAdController();
		}
		return flags;
    }

    @Override
    public final void initLayout()
    {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(playbackView.contentView, layoutParams);
        getAdController();
    }

    public AdPlayerView(Context context, AdViewHost adViewHost, AdViewManager.Listener listener)
    {
        super(context, adViewHost, listener);
        flags = 0;
        // The base constructor may already have created playbackView, so a new one is made only
        // when none exists.
        if (playbackView == null) playbackView = new PlaybackView(context);
		if (playbackView != null) playbackView.listener = this;
		adViewHost.getAdUnit();
    }

    @Override
    public final void onVideoProgress(String url, float duration, float position)
    {
        super.onVideoProgress(url, duration, position);
        // Any position above zero sets bit 1, and nothing here clears it: flags 0 becomes 1 at
        // position 0.5 and stays 1.
        if(position > 0.0F)
            flags = flags | 1;
    }

    @Override
    public final void setAutoPlay(boolean flag)
    {
        // The argument is ignored, so autoplay is always passed to the base class as on.
        super.setAutoPlay(true);
    }

    public int flags;
}
