package app.report;

/**
 * A safe task that passes a position to the owner's playback controller, if there is one.
 */
public final class PositionTask extends SafeTask {
    public final PlaybackView owner;
    public final float positionX;
    public final float positionY;

    public PositionTask(final PlaybackView owner, final float positionX, final float positionY) {
        this.owner = owner;
        this.positionX = positionX;
        this.positionY = positionY;
    }

    /**
     * The controller is read when the task runs, not when it is posted. If it is null then, the
     * position is dropped.
     */
    @Override public final void execute() {
        final PlaybackController controller = owner.controller;
        if (controller != null) {
            controller.setPosition(positionX, positionY);
        }
    }
}
