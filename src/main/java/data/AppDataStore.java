/*
 * Singleton memory store. init() resets every collection and switch, while release() empties the
 * animation maps and the app list without touching the switches or memTotal. Animations come from
 * two maps: getComposition prefers the compositions the view loaded and falls back to preloaded
 * results, unwrapping only those that hold a composition.
 */
package data;

import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieResult;
import com.veltazo.lib.utils.model.AppInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * App-wide state kept in memory: the loaded connect animations, the device's total memory, the
 * cached app list and the retry/upload switches.
 */
public class AppDataStore {
    public static AppDataStore instance;

    /** Animations preloaded by MemInfoLoader, by key. */
    public Map<String, LottieResult> results;
    /** Animations loaded by the status view, by key. */
    public Map<String, LottieComposition> compositions = new HashMap<>();
    /** Total memory in kB, set by MemInfoLoader; 0 until read. */
    public long memTotal;
    /**
     * Replaced rather than cleared by init and release, so a list handed out earlier keeps its
     * contents.
     */
    public List<AppInfo> cachedApps = new ArrayList<>();
    /** Set to stop VpnManager from retrying on the next node. */
    public boolean stopRetry;
    /** Set to hold back the stats flush. */
    public boolean uploadPaused;

    public static synchronized AppDataStore getInstance() {
        if (instance == null) {
            instance = new AppDataStore();
        }
        return instance;
    }

    public void init() {
        // results is null until init runs, which is why release and getComposition check it.
        results = new HashMap<>();
        compositions = new HashMap<>();
        cachedApps = new ArrayList<>();
        stopRetry = false;
        uploadPaused = false;
    }

    public void release() {
        if (results != null) results.clear();
        compositions.clear();
        cachedApps = new ArrayList<>();
    }

    /**
     * A composition the view loaded, else one MemInfoLoader preloaded, else null.
     */
    public LottieComposition getComposition(String key) {
        LottieComposition composition = compositions.get(key);
        if (composition == null && results != null) {
            LottieResult result = results.get(key);
            // A failed preload has no composition value, and instanceof also rejects null, so the
            // lookup returns null in that case.
            if (result != null && result.getValue() instanceof LottieComposition) {
                composition = (LottieComposition) result.getValue();
            }
        }
        return composition;
    }

    public LottieComposition getConnectResult() {
        return getComposition("connect_result");
    }

    public void putComposition(String key, LottieComposition composition) {
        // Null compositions are ignored, so a failed load never hides a preloaded result under the
        // same key.
        if (composition != null) {
            compositions.put(key, composition);
        }
    }
}
