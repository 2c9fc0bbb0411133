/*
 * Renders a loaded Google native ad into ServerListActivity's googleNativeLayout, first hiding the
 * Facebook container and fbBannerText. FacebookServerListAdListener registers it as the loaded-ad
 * callback of its fallback request. The ad view is inflated and its headline, body, call-to-action
 * and icon subviews are registered with it. They are then filled from the ad, the view is bound
 * with setNativeAd, and it replaces whatever googleNativeLayout held.
 */
package app.ads.listener;

import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.fastsupervpn.securevpnproxy.vpnbrowser.R;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.galrono.photovideomakerwithmusic.activity.ServerListActivity;

import adformats.GoogleNativeAd;

import ads.UnifiedNativeAdImpl;

public class GoogleBannerLoadListener implements GoogleNativeAd.NativeAdLoadedListener {
    public final ServerListActivity serverListActivity;

    public GoogleBannerLoadListener(ServerListActivity serverListActivity) {
        this.serverListActivity = serverListActivity;
    }

    @Override
    public void onUnifiedAdLoaded(GoogleNativeAd nativeAd) {
        Log.e("ServicesActivity", "home activity google banner load.");

        serverListActivity.nativeBannerLayout.setVisibility(View.GONE);
        serverListActivity.fbBannerText.setVisibility(View.GONE);
        serverListActivity.googleNativeLayout.setVisibility(View.VISIBLE);


        // Inflated with a null parent, so it gets default layout parameters from
        // googleNativeLayout when it is added below.
        UnifiedNativeAdView adView = (UnifiedNativeAdView) serverListActivity.getLayoutInflater()
                .inflate(R.layout.layout_google_native_banner, null);

        // The subviews must be registered before the getters below read them back and cast them to
        // TextView and Button.
        adView.setHeadlineView(adView.findViewById(R.id.appinstall_headline1));
        adView.setBodyView(adView.findViewById(R.id.appinstall_body));
        adView.setCallToActionView(adView.findViewById(R.id.appinstall_call_to_action));
        adView.setIconView(adView.findViewById(R.id.appinstall_app_icon));


        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());

        ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
        ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());

        // Precondition: the ad delivered here must be a UnifiedNativeAdImpl, or this cast throws
        // ClassCastException.
        UnifiedNativeAdImpl nativeAdImpl = (UnifiedNativeAdImpl) nativeAd;
        // With no icon, INVISIBLE keeps the icon's space so the text beside it does not shift.
        if (nativeAdImpl.icon == null) {
            adView.getIconView().setVisibility(View.INVISIBLE);

        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(
                    nativeAdImpl.icon.drawable);
            adView.getIconView().setVisibility(View.VISIBLE);
        }
        adView.setNativeAd(nativeAd);
        // Clearing first keeps exactly one ad view in the container across repeated loads.
        serverListActivity.googleNativeLayout.removeAllViews();
        serverListActivity.googleNativeLayout.addView(adView);
    }
}
