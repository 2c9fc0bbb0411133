/*
 * Shows a full-screen ad overlay for the stored ad response. When the current web view is
 * recreatable and the reward flag is on, show first swaps in a freshly created web view that
 * handles reward messages. It then marks the chosen view shown and launches the overlay with
 * options built from device lock state and response settings. If creating the new web view fails,
 * the error is logged and nothing is shown.
 */
package ads;

import android.content.Context;

import com.google.android.gms.ads.internal.overlay.AdOverlayInfoParcel;

import adruntime.AdRuntime;
import adruntime.OverlayOptions;
import util.NetworkChecker;

public final class RewardOverlayLauncher implements OverlayShower {
    public final LazyProvider<AdComponent> componentProvider;
    public final Context context;
    public final AdWebView webView;
    public final WebViewFactory webViewFactory;
    public final WebViewSpec webViewSpec;
    public final VersionInfo versionInfo;
    public final AdResponse response;

    @Override
    public final void show(boolean showBackground, Context context) {
        AdComponent component = NetworkChecker.unwrap(this.componentProvider);
        RewardListener rewardListener;
        AdWebView adWebView = this.webView;
        try {
            AdResponse adResponse = this.response;
            // A separate web view hosts the reward overlay when the current one allows it.
            if (adWebView.isRecreatable() && AdSettings.instance.flags.get(Flags.rewardWebView).booleanValue()) {
                // The new view is built from the spec's config and wired to the component's reward
                // listener and view tracker. Its handlers and listeners are set before loadContent
                // below, so they are in place when the page starts loading.
                adWebView = this.webViewFactory.create(this.webViewSpec.config);
                rewardListener = component.rewardListener();
                adWebView.addHandler("/reward", new RewardHandler(rewardListener));
                ViewAttacher attacher = new ViewAttacher();
                attacher.attach(this.context, adWebView.getView());
                component.viewTracker().track(adWebView, true);
                // The load listener gets the ViewAttacher that already attached the new view to
                // the stored context; the ready listener calls the view's own onReady.
                adWebView.getClient().setLoadListener(new WebViewLoadListener(attacher, adWebView));
                adWebView.getClient().setReadyListener(adWebView::onReady);
                adWebView.loadContent(adResponse.page.baseUrl, adResponse.page.data, null);
            }
        } catch (WebViewCreationException e) {
            AdLog.error("", e);
            return;
        }
        // From here adWebView is either the original view or the new one, and that same view is
        // passed into the overlay parcel.
        adWebView.setShown(true);
        DeviceUtil deviceUtil = AdRuntime.instance.util;
        // The first option is fixed to false, the second reflects whether the device is locked,
        // and the third is the caller's showBackground flag; immersive and fullscreen come from
        // the response.
        OverlayOptions options = new OverlayOptions(false, deviceUtil.isLocked(this.context), showBackground, this.response.immersive, this.response.fullscreen);
        // The overlay listener comes from a provider on AdComponentImpl, so the component must be
        // that class for the cast to succeed. The launch uses the context passed to show, while
        // lock checks and view attaching use the stored context.
        AdRuntime.instance.overlayLauncher.launch(context, new AdOverlayInfoParcel(((AdComponentImpl) component).overlayListenerProvider.get(), adWebView, this.response.orientation, this.versionInfo, this.response.adJson, options, this.response.page.baseUrl, this.response.page.data), true);
    }

    public RewardOverlayLauncher(Context context, WebViewFactory webViewFactory, WebViewSpec webViewSpec, VersionInfo versionInfo, AdResponse response, LazyProvider componentProvider, AdWebView webView, LauncherOptions launcherOptions) {
        this.context = context;
        this.webViewFactory = webViewFactory;
        this.webViewSpec = webViewSpec;
        this.versionInfo = versionInfo;
        this.response = response;
        this.componentProvider = componentProvider;
        this.webView = webView;
    }
}
