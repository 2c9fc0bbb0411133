/*
 * Lifecycle and status contract that each ad view host implements.
 */
package app.report;

public interface AdViewHost {
    Priority getPriority();

    int getStatus();

    boolean isActive();

    void start();

    void stop();

    void finish();

    void release();

    String getAdUnit();
}
