// Stand-in for the analytics SDK's core (also called AgentCore and SdkCore): keeps the application
// context, runs tasks on one background handler thread or the main thread, holds the ad and asset
// caches and the id store, and keeps the ad events it is given.
package app.report;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;


public final class CoreManager {
    public static CoreManager instance;

    public final Context applicationContext;
    public final HandlerThread backgroundThread;
    public final Handler backgroundHandler;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public final BaseAdCache adCache = new AdCacheBase();
    public final Components components = new Components();
    public final List<AdEventRecord> adEvents = new ArrayList<>();

    public CoreManager(Context context) {
        applicationContext = context.getApplicationContext();
        backgroundThread = new HandlerThread("CoreManager");
        backgroundThread.start();
        backgroundHandler = new Handler(backgroundThread.getLooper());
    }

    /** Starts a core for the context's application, replacing (and stopping) any earlier one. */
    public static synchronized CoreManager init(Context context) {
        if (instance != null) {
            instance.backgroundThread.quit();
        }
        instance = new CoreManager(context);
        return instance;
    }

    /** The core started by init, or null before it. */
    public static synchronized CoreManager getInstance() {
        return instance;
    }

    public Context getApplicationContext() {
        return applicationContext;
    }

    public void postOnBackgroundHandler(Runnable task) {
        backgroundHandler.post(task);
    }

    public void postOnBackgroundHandlerDelayed(Runnable task, long delayMs) {
        backgroundHandler.postDelayed(task, delayMs);
    }

    public void postOnMainHandlerDelayed(Runnable task, long delayMs) {
        mainHandler.postDelayed(task, delayMs);
    }

    public BaseAdCache getAdCacheManager() {
        return adCache;
    }

    public CacheStore getAssetCacheManager() {
        return CacheStore.instance;
    }

    public synchronized void logAdEvent(String adId, AdEventType type, boolean sendNow, Map<String, String> params) {
        adEvents.add(new AdEventRecord(adId, type, sendNow, params));
    }

    /** One logged ad event. */
    public static final class AdEventRecord {
        public final String adId;
        public final AdEventType type;
        public final boolean sendNow;
        public final Map<String, String> params;

        public AdEventRecord(String adId, AdEventType type, boolean sendNow, Map<String, String> params) {
            this.adId = adId;
            this.type = type;
            this.sendNow = sendNow;
            this.params = params;
        }
    }

    public static final class Components {
        public final ConfigStore configStore = new ConfigStore();
    }

    /** The ids the SDK reports, by kind. */
    public static final class ConfigStore {
        public final Map<ConfigKey, String> entries = new HashMap<>();
    }
}
