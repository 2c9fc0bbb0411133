/*
 * Holds a loaded full-screen ad and presents it through its OverlayShower. When the
 * background-check flag is on, it refuses to show while the app is in the background. show reports
 * failures to the caller's ShowListener instead of throwing, and the visible flag stops a later
 * show call from presenting the overlay again. destroy tears down the base ad first and then the
 * ad's web view.
 */
package ads;

import android.app.Activity;

import adruntime.AdRuntime;

public final class AppOpenInterstitial extends BaseAd {
    public final OverlayShower shower;
    public final AdWebView webView;
    public final AdCallbacks callbacks;
    public final int orientation;
    public boolean visible = false;

    public final void show(Activity activity, ShowListener listener) {
        // The show path runs when the check flag is off or the app is in the foreground; otherwise
        // control skips to the failure report below.
        if (!AdSettings.instance.flags.get(Flags.checkBackground).booleanValue() || !AdRuntime.instance.util.isInBackground(activity)) {
            if (this.visible) {
                AdLog.warn("App open interstitial ad is already visible.");
            }
            if (!this.visible) {
                try {
                    this.shower.show(false, activity);
                    // visible is set only after shower.show returns, so an attempt that throws
                    // leaves the ad showable again.
                    this.visible = true;
                    return;
                } catch (OverlayShowException e) {
                    listener.onShowFailed(AdLog.errorFrom(e));
                    return;
                }
            }
            return;
        }
        AdLog.warn("Interstitials that show when your app is in the background are a violation of AdMob policies and may lead to blocked ad serving. To learn more, visit  https://googlemobileadssdk.page.link/admob-interstitial-policies");
        // The caller always gets an APP_NOT_FOREGROUND error here; the background-show event is
        // reported only when the reporting flag is also on.
        listener.onShowFailed(AdLog.buildError(ErrorCode.APP_NOT_FOREGROUND, null, null));
        if (AdSettings.instance.flags.get(Flags.reportBackground).booleanValue()) {
            new EventReporter(activity.getApplicationContext(), AdRuntime.instance.reportConfig.get()).report(AdEvents.Event.Type.BACKGROUND_SHOW);
        }
    }

    public AppOpenInterstitial(AdParams parent, AdWebView webView, int orientationRequested, boolean hardwareAccelerated, boolean hasVideo, AdCallbacks listener, OverlayShower launcher) {
        super(parent);
        this.webView = webView;
        this.orientation = orientationRequested;
        this.callbacks = listener;
        this.shower = launcher;
    }

    @Override
    public final void destroy() {
        super.destroy();
        // The web view may be null; only a present one is destroyed.
        if (this.webView != null) {
            this.webView.destroy();
        }
    }
}
