// Stand-in for the ad SDK's version info passed to the overlay.
package ads;

public final class VersionInfo {
    public final String version;

    public VersionInfo(String version) {
        this.version = version;
    }
}
