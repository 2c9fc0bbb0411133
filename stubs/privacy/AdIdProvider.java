// Stand-in for the ad SDK's advertising-id provider: no id is known until one is set.
package privacy;

public final class AdIdProvider {
    public static volatile AdIdInfo adIdInfo;

    public static AdIdInfo getAdIdInfo() {
        return adIdInfo;
    }
}
