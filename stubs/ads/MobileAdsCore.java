package ads;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the Google Mobile Ads SDK's core, the client that answers ad requests. There is no
 * ad network behind it: every load answers no fill, unless a test calls fill(...), after which
 * each load delivers a plain ad built from those assets and the requested unit id. Results are
 * delivered on the main thread, after the caller has set its listeners.
 */
public class MobileAdsCore {
    /** Error code of a load that found no ad. */
    public static final int ERROR_CODE_NO_FILL = 3;

    private boolean filling;
    private String headline;
    private String body;
    private String callToAction;
    private Drawable icon;

    /** A test's call: later loads deliver an ad with these assets (a null icon means none). */
    public synchronized void fill(String headline, String body, String callToAction, Drawable icon) {
        this.filling = true;
        this.headline = headline;
        this.body = body;
        this.callToAction = callToAction;
        this.icon = icon;
    }

    /** A test's call: later loads answer no fill again. */
    public synchronized void noFill() {
        filling = false;
    }

    /** Answers one request for the unit: the ad to deliver, or null for no fill. */
    public synchronized UnifiedNativeAdImpl serve(String adUnitId) {
        if (!filling) {
            return null;
        }
        return new UnifiedNativeAdImpl(adUnitId, headline, body, callToAction,
                icon == null ? null : new UnifiedNativeAdImpl.Image(icon));
    }

    /** Runs a load's result on the main thread. */
    public void post(Runnable result) {
        new Handler(Looper.getMainLooper()).post(result);
    }
}
