// Stand-in for the ad SDK's ad cache: loaded ads kept by ad unit; clear empties it.
package app.report;

import java.util.HashMap;
import java.util.Map;

public class BaseAdCache {
    public final Map<String, Object> ads = new HashMap<>();

    public synchronized void clear() {
        ads.clear();
    }
}
