/*
 * Runs the native banner slot on ServerListActivity. A loaded Facebook native banner is rendered
 * into nativeBannerLayout. A Facebook error instead builds and starts a Google native request for
 * AdConfig.smallNativeId, which sends a loaded ad to GoogleBannerLoadListener and a failure to
 * ServerListBannerFailListener, both bound to the same activity. Both success paths switch the
 * same three views: the container of the network that succeeded is shown, and the other container
 * and fbBannerText are hidden. The only state is the activity and banner references passed to the
 * constructor.
 */
package app.ads.listener;

import android.os.RemoteException;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdIconView;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeBannerAd;
import com.fastsupervpn.securevpnproxy.vpnbrowser.R;
import com.galrono.photovideomakerwithmusic.activity.ServerListActivity;

import java.util.ArrayList;
import java.util.List;

import adsdk.AdRequestOptions;
import adsdk.NativeAdLoader;

import config.AdConfig;

import common.ArgumentChecks;

import ads.AdListenerWrapper;
import ads.AdLog;
import ads.AdLoaderBuilder;
import ads.AdLoaderHandle;
import ads.AdapterCreator;
import ads.MobileAdsCore;
import ads.MobileAdsHolder;
import ads.NativeAdListenerWrapper;

public class FacebookServerListAdListener implements NativeAdListener {
    /**
     * Activity whose layouts are filled here; it is also the context for inflation, the options
     * view and the fallback loader.
     */
    public final ServerListActivity serverListActivity;
    /**
     * Facebook banner whose events arrive here; each load unregisters its previous view and
     * registers the new one.
     */
    public final NativeBannerAd nativeBannerAd;

    public FacebookServerListAdListener(ServerListActivity serverListActivity, NativeBannerAd nativeBannerAd) {
        this.serverListActivity = serverListActivity;
        this.nativeBannerAd = nativeBannerAd;
    }

    /**
     * Builds the fallback in a fixed order: a loader handle, then the loaded-ad listener, then the
     * failure listener, and only then the loader. This way both listeners are attached before any
     * request can start. A RemoteException at either listener step is only logged, so the request
     * still runs without that listener. If building the loader throws, adLoader stays null and no
     * request is sent. The Facebook error argument is never inspected.
     */
    @Override
    public void onError(Ad ad, AdError error) {
        Log.e("ServicesActivity", " ad error display.");

        // Fall back to a Google native banner when the Facebook one fails.
        NativeAdLoader adLoader = null;
        // Read when the error arrives, so it uses whatever value AdConfig.smallNativeId holds
        // then, such as one copied in by a remote config listener.
        String adUnitId = AdConfig.smallNativeId;
        ArgumentChecks.checkNotNull(serverListActivity, "context cannot be null");
        MobileAdsCore core = MobileAdsHolder.instance.core;
        AdapterCreator adapterCreator = new AdapterCreator();
        AdLoaderHandle loaderHandle = new AdLoaderBuilder(core, serverListActivity, adUnitId, adapterCreator)
                .create(serverListActivity, false);
        GoogleBannerLoadListener loadedListener = new GoogleBannerLoadListener(serverListActivity);
        try {
            loaderHandle.addNativeAdListener(new NativeAdListenerWrapper(loadedListener));
        } catch (RemoteException e) {
            AdLog.warn("Failed to add google native ad listener", e);
        }
        ServerListBannerFailListener failListener = new ServerListBannerFailListener(serverListActivity);
        try {
            loaderHandle.setAdListener(new AdListenerWrapper(failListener));
        } catch (RemoteException e) {
            AdLog.warn("Failed to set AdListener.", e);
        }
        try {
            adLoader = new NativeAdLoader(serverListActivity, loaderHandle.createLoader());
        } catch (RemoteException e) {
            AdLog.error("Failed to build AdLoader.", e);
        }
        // Each Facebook error starts exactly one new Google request, when the loader was built.
        if (adLoader != null) adLoader.loadAd(new AdRequestOptions.Builder().build());
    }

    /**
     * Hides the Google container and fbBannerText before showing the Facebook container.
     * unregisterView runs first so the ad is detached from the view of any earlier load before it
     * is registered on the new one. Each call appends a freshly inflated view; existing children
     * of nativeBannerLayout are not removed.
     */
    @Override
    public void onAdLoaded(Ad ad) {
        Log.e("ServicesActivity", " activity ad loaded.");
        serverListActivity.googleNativeLayout.setVisibility(View.GONE);
        serverListActivity.fbBannerText.setVisibility(View.GONE);
        serverListActivity.nativeBannerLayout.setVisibility(View.VISIBLE);

        nativeBannerAd.unregisterView();
        LayoutInflater inflater = LayoutInflater.from(serverListActivity);
        // The parent is passed so the layout's own parameters apply, but attachToRoot is false, so
        // the view is added explicitly on the next line.
        LinearLayout adView = (LinearLayout) inflater.inflate(R.layout.layout_facebook_native_banner, serverListActivity.nativeBannerLayout, false);
        serverListActivity.nativeBannerLayout.addView(adView);

        RelativeLayout adChoicesContainer = adView.findViewById(R.id.ad_choices_container);

        AdOptionsView adOptionsView = new AdOptionsView(serverListActivity, nativeBannerAd, serverListActivity.nativeBannerLayout);
        // The container is cleared before the options view goes in at index 0, so it holds just
        // this one options view.
        adChoicesContainer.removeAllViews();
        adChoicesContainer.addView(adOptionsView, 0);

        TextView nativeAdTitle = adView.findViewById(R.id.native_ad_title);
        TextView nativeAdSocialContext = adView.findViewById(R.id.native_ad_social_context);
        TextView sponsoredLabel = adView.findViewById(R.id.native_ad_sponsored_label);
        AdIconView nativeAdIconView = adView.findViewById(R.id.native_icon_view);
        Button nativeAdCallToAction = adView.findViewById(R.id.native_ad_call_to_action);

        nativeAdCallToAction.setText(nativeBannerAd.getAdCallToAction());
        // INVISIBLE rather than GONE keeps the button's space in the row when the ad has no call
        // to action.
        nativeAdCallToAction.setVisibility(
                nativeBannerAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);

        nativeAdTitle.setText(nativeBannerAd.getAdvertiserName());
        nativeAdSocialContext.setText(nativeBannerAd.getAdSocialContext());
        sponsoredLabel.setText(nativeBannerAd.getSponsoredTranslation());

        // Only the title and the call-to-action button are registered as clickable; the icon view
        // is passed separately as the media argument.
        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(nativeAdTitle);
        clickableViews.add(nativeAdCallToAction);

        nativeBannerAd.registerViewForInteraction(adView, nativeAdIconView, clickableViews);
    }

    @Override
    public void onAdClicked(Ad ad) {
        Log.e("ServicesActivity", " activity ad clicked.");
    }

    @Override
    public void onLoggingImpression(Ad ad) {

    }

    @Override
    public void onMediaDownloaded(Ad ad) {
        Log.e("ServicesActivity", " ad media downloded.");
    }
}
