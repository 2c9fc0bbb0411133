/*
 * Runnable that rebuilds a countdown view's ring for the seconds value captured at construction.
 */
package app.report;

public final class DrawRingTask implements Runnable {

    public final CountdownView view;
    public final int value;

    public DrawRingTask(CountdownView cv, int seconds) {
        this.view = cv;
        this.value = seconds;
    }

    @Override
    public final void run() {
        CountdownView.updateRing(view, value);
    }
}
