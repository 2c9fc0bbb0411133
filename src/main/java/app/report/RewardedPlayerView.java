/*
 * Rewarded video ad view with the same layout as AdPlayerView. It keeps playback milestones as
 * bits in flags and sends a reward-granted event when the video completes. The ready flag is
 * cleared when the player pauses or is released, and playFrom then calls getAdController again
 * while it stays false.
 */
package app.report;

import android.annotation.SuppressLint;
import android.content.Context;
import android.widget.RelativeLayout;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicBoolean;

@SuppressLint({"ViewConstructor"})
public class RewardedPlayerView extends BaseAdView
{
    @Override
    public int getViewParams()
    {
        if(flags == 0) {
			getAdController();
		}
		return flags;
    }

    @Override
    public void initLayout()
    {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(playbackView.contentView, layoutParams);
        getAdController();
    }

    public RewardedPlayerView(Context context, AdViewHost adViewHost, AdViewManager.Listener listener)
    {
        super(context, adViewHost, listener);
        flags = 0;
        // autoPlay decides whether the 3000 position threshold sets bit 4. setAutoPlay does not
        // change it.
        autoPlay = false;
        progress = 0.0F;
        // An AtomicBoolean, because playback callbacks and control calls can come from different
        // threads.
        ready = new AtomicBoolean(false);
        if (playbackView == null) playbackView = new PlaybackView(context);
		if (playbackView != null) playbackView.listener = this;
		adViewHost.getAdUnit();
    }

    @Override
    public final void onReplay()
    {
        // A replay clears bit 8 and restarts at position 0, leaving the other bits as they were.
        flags = flags & ~8;
        playFrom(0);
    }

    @Override
    public final void onVideoProgress(String url, float duration, float position)
    {
        // Example: with autoPlay true and position 3500, flags 0 becomes 4, then (4|2)&~8 gives 6.
        super.onVideoProgress(url, duration, position);
        // Bit 4 is set only when autoplay is on and position passes 3000.
        if(position > 3000F)
            flags = autoPlay ? flags | 4 : flags;
        // Past 3, bit 2 is set and bit 8 is cleared in one step. Both thresholds test the raw position.
        if(position > 3F)
            flags = (flags | 2) & ~8;
        getAdController();
    }

    @Override
    public void pause()
    {
        super.pause();
        // Cleared after the base pause runs, so the next playFrom calls getAdController again.
        ready.set(false);
    }

    @Override
    public final void onVideoError(String url)
    {
        // The base error handling is not called here. The ad unit is looked up through the ad
        // object instead.
        getAdObject().getAdUnit();
    }

    @Override
    public final void onVideoCompleted(String url)
    {
        super.onVideoCompleted(url);
        // The reward event, with no parameters, is sent only while progress is still 0.0F, which
        // is its value from the constructor.
        if(progress == 0.0F)
            sendAdEvent(AdEventType.EV_REWARD_GRANTED, Collections.emptyMap());
    }

    @Override
    public void setAutoPlay(boolean flag)
    {
        // The argument goes to the base class unchanged, unlike AdPlayerView, which always passes
        // true.
        super.setAutoPlay(flag);
        getAdController();
    }

    @Override
    public final void playFrom(int positionMs)
    {
        super.playFrom(positionMs);
        // The base class seeks first. getAdController is then called only if ready is false.
        if(!ready.get())
        {
            getAdController();
        }
    }

    @Override
    public final void release()
    {
        super.release();
        ready.set(false);
    }

    public static final String TAG = RewardedPlayerView.class.getSimpleName();
    public boolean autoPlay;
    public int flags;
    public AtomicBoolean ready;
    public float progress;

}
