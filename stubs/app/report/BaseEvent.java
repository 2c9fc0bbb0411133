// Stand-in for the analytics SDK's event base: an event carries the name observers register under.
package app.report;

public class BaseEvent {
    public final String eventName;

    public BaseEvent(String eventName) {
        this.eventName = eventName;
    }
}
