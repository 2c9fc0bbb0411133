// Stand-in for the ad SDK's loaded ad response: its page and how it is shown.
package ads;

public final class AdResponse {
    public Page page = new Page();
    public boolean immersive;
    public boolean fullscreen;
    public int orientation;
    public String adJson;

    public static final class Page {
        public String baseUrl;
        public String data;
    }
}
