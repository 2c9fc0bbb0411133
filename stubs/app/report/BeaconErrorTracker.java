// Stand-in for the ad SDK's beacon error tracking: counts the failed beacons it is told of.
package app.report;

public final class BeaconErrorTracker {
    public static int errorCount;

    public static synchronized void track() {
        errorCount++;
    }
}
