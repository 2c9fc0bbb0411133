/*
 * Restarts the manager's location check unless one is running (state 2). It resets the retry count
 * so the new check gets its full attempts. The earlier result stays in effect until the check
 * ends.
 */
package app.report;

import privacy.AdIdInfo;
import privacy.AdIdProvider;

/**
 * Restarts the geo check unless one is already running.
 */
public final class ResetAdStateTask extends SafeTask {

    public final AdConsentManager manager;

    public ResetAdStateTask(AdConsentManager manager) {
        this.manager = manager;
    }

    @Override
    public void execute() {
        if (manager.state == 2) {
            return;
        }

        AdIdInfo adInfo = AdIdProvider.getAdIdInfo();
        if (adInfo instanceof DefaultTask) {
            DefaultTask defaultTask = (DefaultTask) adInfo;
        }
        AdIdProvider.getAdIdInfo();

        manager.state = 2;
        manager.retryCount = 0;
        CoreManager.getInstance().postOnBackgroundHandler(new GeoCheckTask(manager));
    }

}
