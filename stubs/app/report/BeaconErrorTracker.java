// Stand-in for the ad SDK's beacon error tracking: counts the failed beacons it is told of and
// keeps the last error code.
package app.report;

public final class BeaconErrorTracker {
    public static int errorCount;
    public static int lastErrorCode;

    public static synchronized void track(int errorCode) {
        errorCount++;
        lastErrorCode = errorCode;
    }
}
