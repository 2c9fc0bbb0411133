/*
 * Event that carries an integer application state, given at construction, under a fixed name.
 */
package app.report;

public final class ApplicationStateEvent extends BaseEvent {

    public int state;

    public ApplicationStateEvent(final int state) {
        super("com.flurry.android.sdk.ApplicationStateEvent");
        this.state = state;
    }
}
