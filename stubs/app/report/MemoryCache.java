// Stand-in for the ad SDK's cached ad-frame data; its callers read only its format.
package app.report;

public final class MemoryCache {
    public String format;
}
