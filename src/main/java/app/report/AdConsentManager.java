/*
 * Decides whether ad requests go out as standard or limited, using a location check that
 * GeoCheckTask runs and writes back into this shared singleton's public fields. A consent event
 * posts work to the background handler. If no check has run yet, it starts one. If a check is
 * running, it only marks the update as pending. Otherwise it recomputes the request type at once.
 * When a check ends, it recomputes the type and tells each waiting listener once. A type change or
 * new ad id info clears the ad and asset caches.
 */
package app.report;

import privacy.AdIdInfo;
import privacy.AdIdProvider;
import ads.AdLog;
import java.util.ArrayList;
import java.util.List;

public final class AdConsentManager implements Broadcaster.Listener {
    public static final String TAG = "a0";

    /**
     * Most requests one check may send: retryCount is 0 at the start of each check and counts
     * sends, so the second failed request ends the check with state 4.
     */
    static final int RETRY_CHANCES_LIMIT = 2;

    public interface ConsentListener {
        void onStandard();
        void onLimited();
    }

    public enum AdRequestType {
        UNKNOWN,
        STANDARD,
        LIMITED;
    }

    // 1: not checked, 2: geo check running, 3: geo check done, 4: geo check failed
    public int state = 1;

    /**
     * Stays UNKNOWN until first computed; afterwards it is always STANDARD or LIMITED.
     */
    public AdRequestType requestType = AdRequestType.UNKNOWN;

    /**
     * Ad id info recorded when updateRequestType last cleared the caches; it starts null.
     */
    public AdIdInfo lastAdInfo;

    /**
     * Listeners waiting for a check's outcome; notifyListeners calls each one once and then
     * empties the list.
     */
    public List<ConsentListener> listeners = new ArrayList<>();

    /**
     * Set when a consent update arrives before the check has finished, so the check's end runs
     * updateRequestType instead of reevaluateRequestType.
     */
    public boolean updatePending = false;
    public boolean userFromEu = true;
    public long lastCheckTime = -1L;
    public long lastSyncTime = -1L;
    public int retryCount;

    public static AdConsentManager instance;

    /**
     * Synchronized so that concurrent first calls share one instance.
     */
    public static synchronized AdConsentManager getInstance() {
        if (instance == null) {
            instance = new AdConsentManager();
        }
        return instance;
    }

    public static String getTag() {
        return "a0";
    }

    @Override
    public void onEvent() {
        AdLog.log(4, TAG, "Consent is updated");
        CoreManager.getInstance().postOnBackgroundHandler(new SafeTask() {
            @Override
            public void execute() {
                // A check is running, so only flag the update; the check applies it when it ends.
                if (state == 2) {
                    updatePending = true;
                    return;
                }

                AdIdInfo adInfo = AdIdProvider.getAdIdInfo();
                if (adInfo instanceof DefaultTask) {
                    DefaultTask defaultTask = (DefaultTask) adInfo;
                }
                AdIdProvider.getAdIdInfo();

                // First consent update: start a check, leaving the update pending for the check's
                // result.
                if (state == 1) {
                    AdConsentManager.this.updatePending = true;
                    state = 2;
                    retryCount = 0;
                    CoreManager.getInstance().postOnBackgroundHandler(new GeoCheckTask(AdConsentManager.this));
                    return;
                }

                // The check is done or failed (state 3 or 4), so recompute now.
                updateRequestType();
            }
        });
    }

    public boolean isStandardAllowed() {
        AdIdInfo adInfo = AdIdProvider.getAdIdInfo();
        if (adInfo instanceof DefaultTask) {
            DefaultTask defaultTask = (DefaultTask) adInfo;
        }
        AdIdProvider.getAdIdInfo();

        // Only a successful check that found a non-EU user allows standard ads; a failed check
        // (state 4) yields limited.
        return state == 3 && !userFromEu;
    }

    public void notifyListeners() {
        if (listeners.isEmpty()) {
            return;
        }

        for (ConsentListener listener : listeners) {
            // Any type other than STANDARD, including UNKNOWN, is reported as limited.
            if (requestType == AdRequestType.STANDARD) {
                listener.onStandard();
            } else {
                listener.onLimited();
            }
        }

        listeners.clear();
    }

    public void updateRequestType() {
        if (requestType != AdRequestType.UNKNOWN) {
            AdIdInfo adInfo = AdIdProvider.getAdIdInfo();
            // Null equals null here. Example: type STANDARD, lastAdInfo null, provider now returns
            // info, which counts as changed, so the caches are cleared and the info is stored.
            boolean unchanged = adInfo == null ? lastAdInfo == null : adInfo.equals(lastAdInfo);
            if (!unchanged) {
                clearAdCache();
                lastAdInfo = AdIdProvider.getAdIdInfo();
            }
        }

        requestType = isStandardAllowed() ? AdRequestType.STANDARD : AdRequestType.LIMITED;
        AdLog.log(4, TAG, "Ad request type: " + requestType.name());
    }

    public void reevaluateRequestType() {
        AdRequestType newType = isStandardAllowed() ? AdRequestType.STANDARD : AdRequestType.LIMITED;
        // Clears only when a known type flips, for example STANDARD to LIMITED; the first
        // assignment from UNKNOWN keeps the caches.
        if (requestType != AdRequestType.UNKNOWN && requestType != newType) {
            clearAdCache();
        }
        requestType = newType;
    }

    public static void clearAdCache() {
        AdLog.log(4, TAG, "Clean ad cache");
        CoreManager.getInstance().getAdCacheManager().clear();
        CacheStore assetCacheManager = CoreManager.getInstance().getAssetCacheManager();
        // Disk entries and index are cleared only when the asset cache is enabled and its
        // controller is ready.
        if (assetCacheManager.isEnabled()) {
            DiskCacheController controller = assetCacheManager.controller;
            if (controller.isReady()) {
                controller.entries.clear();
                controller.index.clear();
            }
        }
    }
}
