// Stand-in for the analytics SDK's event listener, called with each event dispatched to its name.
package app.report;

public interface EventListener<T extends BaseEvent> {
    void onEvent(T event);
}
