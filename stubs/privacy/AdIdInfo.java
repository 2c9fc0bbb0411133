// Stand-in for the ad SDK's advertising-id info: the id and the limit-ad-tracking choice.
package privacy;

public class AdIdInfo {
    public final String id;
    public final boolean limitAdTracking;

    public AdIdInfo(String id, boolean limitAdTracking) {
        this.id = id;
        this.limitAdTracking = limitAdTracking;
    }
}
