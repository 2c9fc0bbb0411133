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
        int i = flags;
		if(i == 0) {
			getAdController();
		}
		return i;
    }

    @Override
    public void initLayout()
    {
        android.widget.RelativeLayout.LayoutParams layoutparams = new android.widget.RelativeLayout.LayoutParams(-1, -1);
        layoutparams.addRule(13);
        addView(playbackView.contentView, layoutparams);
        getAdController();
    }

    public RewardedPlayerView(Context context, AdViewHost adviewhost, AdViewManager.Listener adviewhostlistener)
    {
        super(context, adviewhost, adviewhostlistener);
        flags = 0;
        // Every field starts cleared: no flags, no autoplay, zero progress and not ready.
        autoPlay = false;
        progress = 0.0F;
        ready = new AtomicBoolean(false);
        if (playbackView == null) playbackView = new PlaybackView(context);
		if (playbackView != null) playbackView.listener = this;
		adviewhost.getAdUnit();
    }

    @Override
    public final void onReplay()
    {
        int i = flags;
        // Replay clears bit 8 before restarting from position zero.
        flags = i & ~8;
        playFrom(0);
    }

    @Override
    public final void onVideoProgress(String s, float f, float f1)
    {
        super.onVideoProgress(s, f, f1);
        // Bit 4 is set only when autoplay is on and f1 passes 3000.
        if(f1 > 3000F)
            flags = autoPlay ? flags | 4 : flags;
        // Past 3, bit 2 is set and bit 8 is cleared in one step. Both thresholds test the raw f1.
        if(f1 > 3F)
            flags = (flags | 2) & ~8;
        getAdController();
    }

    @Override
    public void pause()
    {
        super.pause();
        // Pausing marks the view not ready, so the next playFrom takes the not-ready branch.
        ready.set(false);
        ready.get();
    }

    @Override
    public final void onVideoError(String s)
    {
        getAdObject().getAdUnit();
    }

    @Override
    public final void onVideoCompleted(String s)
    {
        super.onVideoCompleted(s);
        // The reward event is sent on completion only while progress is still exactly 0.0.
        if(progress == 0.0F)
            sendAdEvent(AdEventType.EV_REWARD_GRANTED, Collections.emptyMap());
    }

    @Override
    public void setAutoPlay(boolean flag)
    {
        super.setAutoPlay(flag);
        getAdController();
    }

    @Override
    public final void playFrom(int i)
    {
        super.playFrom(i);
        if(!ready.get())
        {
            ready.get();
            getAdController();
        }
    }

    @Override
    public final void release()
    {
        super.release();
        // Releasing also clears ready, the same as pause.
        ready.set(false);
        ready.get();
    }

    public static final String TAG = RewardedPlayerView.class.getSimpleName();
    public boolean autoPlay;
    public int flags;
    public AtomicBoolean ready;
    public float progress;

}
