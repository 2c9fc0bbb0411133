package app.report;

/**
 * A safe task that stops the current playback of the video.
 */
public final class PlaybackStopTask extends SafeTask {
    public final PlaybackView owner;

    /**
     * currentPositionMs and volumePercent are accepted but not stored; only the stop is forwarded.
     */
    public PlaybackStopTask(final PlaybackView owner, final int currentPositionMs, final int volumePercent) {
        this.owner = owner;
    }

    @Override public final void execute() {
        final PlaybackController controller = owner.controller;
        if (controller != null) {
            controller.stopPlayback();
        }
    }

}
