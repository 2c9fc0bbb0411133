// Stand-in for the ad SDK's web view spec: the config its factory is given.
package ads;

public final class WebViewSpec {
    public final Object config;

    public WebViewSpec(Object config) {
        this.config = config;
    }
}
