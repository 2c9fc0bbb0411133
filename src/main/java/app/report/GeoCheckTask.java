/*
 * Runs one attempt of the location check for an AdConsentManager. It posts a request, and a 2xx
 * reply with a boolean result records state 3 and the EU flag. Any other reply queues a fresh
 * task. Once the retry limit is reached, a task sets state 4 instead of sending. Either ending
 * recomputes the manager's request type and notifies its listeners.
 */
package app.report;

import org.json.JSONObject;

/**
 * Check if it is under EU location.
 */
public final class GeoCheckTask extends SafeTask {

    /** Where the EU location check is asked; a setting so a local server can answer it. */
    public static String geoCheckUrl = "https://service.cmp.oath.com/cmp/v0/location/eu";

    public final AdConsentManager adManager;

    public GeoCheckTask(AdConsentManager adConsentManager) {
        this.adManager = adConsentManager;
    }

    @Override
    public void execute() {
    // On giving up, still apply the pending update and notify, so listeners hear onLimited rather
    // than waiting.
    if (adManager.retryCount >= AdConsentManager.RETRY_CHANCES_LIMIT) {
        adManager.state = 4;

        if (adManager.updatePending) {
            adManager.updateRequestType();
            adManager.updatePending = false;
        } else {
            adManager.reevaluateRequestType();
        }

        adManager.notifyListeners();
        return;
    }

    ObjectRequest request = new ObjectRequest<>();
    request.url = geoCheckUrl;
    request.requestMethod = HttpRequestMethod.Method.kPost;
    request.timeout = 100000;
    request.requestHeaders.put("Origin", "FlurrySDK");
    request.responseParser = new ResponseParser();
    request.responseListener = new ObjectRequest.ResponseListener() {
        @Override
        public final void onResponse(ObjectRequest objectRequest, Object result) {
            String str = (String) result;
            int responseCode = objectRequest.responseCode;
            // Only 2xx counts; any other code, or a body without a boolean "result", falls through
            // to a retry.
            boolean success = responseCode >= 200 && responseCode < 300;
            if (success) {
                try {
                    boolean isUserFromEu = new JSONObject(str).getBoolean("result");
                    // Applies the result through the background handler, the same one the
                    // manager's other tasks run on.
                    CoreManager.getInstance().postOnBackgroundHandler(new SafeTask() {
                        @Override
                        public void execute() {
                            adManager.state = 3;
                            adManager.userFromEu = isUserFromEu;
                            if (adManager.updatePending) {
                                adManager.updateRequestType();
                                adManager.updatePending = false;
                            } else {
                                adManager.reevaluateRequestType();
                            }
                            adManager.notifyListeners();
                        }
                    });
                    return;
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
            // re-queue and try again if it fails
            CoreManager.getInstance().postOnBackgroundHandler(new GeoCheckTask(adManager));
        }
    };
    // Counted before dispatch, so the next task's limit check includes this attempt.
    adManager.retryCount++;
    RequestDispatcher.getInstance().dispatch(adManager, request);
}
}
