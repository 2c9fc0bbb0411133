/*
 * Base for runnables that carry a minimum and maximum frame; subclasses decide in run() how that
 * range is played.
 */
package data;

/**
 * A posted task that plays one frame range of a Lottie composition.
 */
public abstract class FrameRangeTask implements Runnable {
    public int minFrame;
    public int maxFrame;

    public FrameRangeTask(int minFrame, int maxFrame) {
        this.minFrame = minFrame;
        this.maxFrame = maxFrame;
    }
}
