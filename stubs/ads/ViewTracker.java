// Stand-in for the ad SDK's tracker of shown ad views: keeps the views it is given.
package ads;

import java.util.ArrayList;
import java.util.List;

public class ViewTracker {
    public final List<AdWebView> tracked = new ArrayList<>();

    public void track(AdWebView webView, boolean visible) {
        tracked.add(webView);
    }
}
