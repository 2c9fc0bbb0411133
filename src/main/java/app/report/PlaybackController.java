/*
 * Abstract media controller that subclasses extend to place the controls and to seek, start and
 * stop playback; PositionTask and PlaybackStopTask call setPosition and stopPlayback on it.
 */
package app.report;

import android.annotation.SuppressLint;
import android.content.Context;
import android.widget.MediaController;

/**
 * This abstraction specifies an interface between a controller and a player
 */
@SuppressLint("ViewConstructor")
public abstract class PlaybackController extends MediaController {

    public PlaybackController(final Context context) {
        super(context);
    }

    public abstract void setPosition(float x, float y);
    public abstract void seekTo(int ms);
    public abstract void start();
    public abstract void stopPlayback();

    /**
     * Declares no methods.
     */
    public interface PlaybackListener {
    }
}
