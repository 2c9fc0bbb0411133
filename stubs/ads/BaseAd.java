// Stand-in for the ad SDK's base of a loaded ad: keeps its params; destroy marks it destroyed.
package ads;

public class BaseAd {
    public final AdParams params;
    public boolean destroyed;

    public BaseAd(AdParams params) {
        this.params = params;
    }

    public void destroy() {
        destroyed = true;
    }
}
