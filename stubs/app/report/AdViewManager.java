// Stand-in for the ad SDK's ad view manager; only its listener type is named.
package app.report;

public final class AdViewManager {
    /** Told of an ad view's events; the callers call none. */
    public interface Listener {
    }
}
