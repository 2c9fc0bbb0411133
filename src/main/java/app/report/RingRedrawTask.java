/*
 * Runnable that calls updateRing for the captured seconds value, the same work DrawRingTask does.
 */
package app.report;

public final class RingRedrawTask implements Runnable {

    public final CountdownView view;
    public final int value;

    public RingRedrawTask(CountdownView cv, int seconds) {
        this.view = cv;
        this.value = seconds;
    }

    @Override
    public final void run() {
        CountdownView.updateRing(view, value);
    }
}
