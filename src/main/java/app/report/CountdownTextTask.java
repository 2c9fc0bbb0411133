/*
 * Runnable that, when run, writes the seconds value captured at construction into a countdown
 * view's text.
 */
package app.report;

public final class CountdownTextTask implements Runnable {

    public final CountdownView view;

    public final int value;

    public CountdownTextTask(CountdownView cv, int seconds) {
        this.view = cv;
        this.value = seconds;
    }

    @Override
    public final void run() {
        view.countdownText.setText(String.valueOf(value));
    }
}
