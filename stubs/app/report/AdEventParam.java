// Stand-in for the ad SDK's ad event parameter keys.
package app.report;

public enum AdEventParam {
    BEACON_ERROR_CODE("beacon_error_code");

    public final String key;

    AdEventParam(String key) {
        this.key = key;
    }
}
