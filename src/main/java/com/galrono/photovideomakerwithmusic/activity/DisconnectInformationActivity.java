/*
 * Shows the server details saved in the "mypref_server" preferences (country, flag, id, speeds and
 * time) with a native ad above them. onCreate binds the views, sizes the spacer, starts the ad
 * load and fills the text from preferences. It then either opens the rating dialog and returns, or
 * shows an interstitial. The ad load ends in showNativeAd, which binds the ad into a fresh view in
 * adPlaceholder. The ad kept in nativeAd is destroyed when it is replaced or when the screen is
 * destroyed.
 */
package com.galrono.photovideomakerwithmusic.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.Space;
import android.widget.TextView;

import com.facebook.ads.NativeAdLayout;
import com.fastsupervpn.securevpnproxy.vpnbrowser.R;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.galrono.photovideomakerwithmusic.app.MyApplicationContext;

import ui.BaseActivity;

import java.util.Random;

import app.ads.listener.DialogDismissListener;
import app.ads.listener.DisconnectInfoErrorListener;
import app.ads.listener.RateClickListener;
import app.ads.listener.RatingChangeListener;

import app.vpn.core.InterstitialAdManager;

import util.NetworkChecker;

import adsdk.NativeAdLoader;
import adsdk.AdRequestOptions;

import ads.AdListenerWrapper;
import ads.AdLog;
import ads.AdLoaderBuilder;
import ads.AdLoaderHandle;
import ads.AdapterCreator;
import ads.MobileAdsCore;
import ads.MobileAdsHolder;
import ads.NativeAdListenerWrapper;
import ads.UnifiedNativeAdImpl;

import nativeads.NativeAd;

import config.AdConfig;

public class DisconnectInformationActivity extends BaseActivity {

    public String country, serverId, downloadSpeed, uploadSpeed, time, flag;
    public TextView countryNameText, countryIdText, downloadText, uploadText, timeText, spaceText;
    public ImageView backButton, flagImage;
    /**
     * The native ad now shown; showNativeAd destroys the previous one before replacing it.
     */
    public NativeAd nativeAd;
    public FrameLayout tempBigLayout;
    public FrameLayout adPlaceholder;
    public NativeAdLayout nativeAdContainer;
    public Space space;
    public SharedPreferences prefs;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_disconnect_info);
        // Writes stack frames 2 to 4 of the current thread to the debug log.
        StackTraceElement[] trace = Thread.currentThread().getStackTrace();
        for (int i = 2; i < 5; i++) {
            Log.d(">>>>>.....", i + " : " + trace[i].toString());
        }
        Log.d(">>>>----", "disconnect_info_act_oncreate ");
        MyApplicationContext.analytics.logEvent("disconnect_info_act_oncreate", MyApplicationContext.analyticsBundle);

         tempBigLayout = (FrameLayout) findViewById(R.id.lytTempBig1);
         space = (Space) findViewById(R.id.space1);
         nativeAdContainer = (NativeAdLayout) findViewById(R.id.native_ad_container1);
         adPlaceholder = (FrameLayout) findViewById(R.id.fl_adplaceholder1);
         spaceText = (TextView) findViewById(R.id.tvSpace);
        Log.e("kkk...", "......................." + "space....................." + space);
        // The spacer reserves a fifth of the screen height, for example 1920 / 5 = 384 px. If
        // SplashActivity.screenHeight is still 0, the spacer gets zero height.
        ViewGroup.LayoutParams paramsSpace = space.getLayoutParams();
        paramsSpace.height = SplashActivity.screenHeight /5;
        paramsSpace.width = ViewGroup.LayoutParams.MATCH_PARENT;
        space.setLayoutParams(paramsSpace);

        // The ad callback uses tempBigLayout, adPlaceholder and space, so those are bound above
        // before the load starts.
        loadAdsGoogleNative();

        // Each missing key falls back to a placeholder; the flag default "Select Country" is
        // checked below to pick the generic icon.
        prefs = this.getSharedPreferences("mypref_server", MODE_PRIVATE);
        country = prefs.getString("s_country", "Select Country");
        downloadSpeed = prefs.getString("s_download", "00 kb/s");
        uploadSpeed = prefs.getString("s_upload", "00 kb/s");
        flag = prefs.getString("s_flag", "Select Country");
        serverId = prefs.getString("s_id", "00 kb/s");
        time = prefs.getString("s_time", "00:00:00");

        countryNameText = (TextView) findViewById(R.id.txt_country_name);
        countryIdText = (TextView) findViewById(R.id.txt_country_id);
        timeText = (TextView) findViewById(R.id.txt_time);
        downloadText = (TextView) findViewById(R.id.txt_down1);
        uploadText = (TextView) findViewById(R.id.txt_upload1);
        flagImage = (ImageView) findViewById(R.id.flag_img);

        backButton = (ImageView) findViewById(R.id.toolbar_back);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();

            }
        });

        // A saved flag code names a drawable flag_<code>, so flag "de" looks up R.drawable.flag_de
        // by name. getIdentifier returns 0 when no such drawable exists.
        if (flag.equals("Select Country")) {
            flagImage.setImageResource(R.drawable.o_servers_ic);
        }
        else {
            int id = getResources().getIdentifier("flag_" + flag, "drawable", getApplicationContext().getPackageName());
            flagImage.setImageResource(id);
        }
        countryNameText.setText(country);
        downloadText.setText(downloadSpeed);
        uploadText.setText(uploadSpeed);
        timeText.setText(time);
        countryIdText.setText(serverId);
        //---------------rate and randomint
        final Random rand = new Random();
        // ran lies in 1 to 10, and five of those ten values are even, so about half of all
        // creations reach the rating check.
        int ran= rand.nextInt(10)+ 1;
        Log.d("dddddddddddddddddd","=="+"random="+ran);
        SharedPreferences preferences = getSharedPreferences("mypref", MODE_PRIVATE);
        if(ran%2==0){
            Log.d("dddddddddddddddddd222","=random11=="+ran);
            Log.d("dddddddddddddddddd333","=="+"rate_pref="+preferences.getBoolean("rate_pref",false));
            // A stored rate_pref of true, or AdConfig.rated below, skips the dialog and falls
            // through to the interstitial.
            if(preferences.getBoolean("rate_pref",false)){

            }
            else{
                Log.d("dddddddddddddddddd333","==="+preferences.getBoolean("rate_pref",false));
                Log.d("dddddddddddddddddd444","=="+"rate="+ AdConfig.rated);
                if(AdConfig.rated){

                }
                else{
                    Log.d("dddddddddddddddddd444","==="+AdConfig.rated);
                    // The window background is cleared to transparent, so only the rate_dialog
                    // layout itself is visible.
                    final Dialog dialog = new Dialog(DisconnectInformationActivity.this);
                    dialog.setContentView(R.layout.rate_dialog);
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                    SharedPreferences ratePrefs=getSharedPreferences("mypref", MODE_PRIVATE);
                    final SharedPreferences.Editor editor=ratePrefs.edit();


                    // Not cancelable, so the back key and outside taps do not close the dialog;
                    // only the buttons' listeners can.
                    dialog.setCancelable(false);
                    dialog.show();
                    Button cancel = (Button) dialog.findViewById(R.id.btn_cancel);
                    Button ratenow = (Button) dialog.findViewById(R.id.btn_ratenow);
                    RatingBar ratebar=(RatingBar)dialog.findViewById(R.id.rate_bar);

                    ratebar.setOnRatingBarChangeListener(new RatingChangeListener());

                    cancel.setOnClickListener(new DialogDismissListener(dialog));
                    // RateClickListener gets the "mypref" editor along with the activity and the
                    // dialog.
                    ratenow.setOnClickListener(new RateClickListener(editor,
                            DisconnectInformationActivity.this, dialog));
                    // Returning here skips the interstitial below, so one creation never shows
                    // both the rating dialog and the interstitial.
                    return;
                }
            }
        }
        //---------dialog-- ends
        InterstitialAdManager.showInterstitial(this, "disconnAct");

    }

    /** The held native ad is released with the screen. */
    @Override
    public void onDestroy() {
        if (nativeAd != null) {
            nativeAd.destroy();
        }
        super.onDestroy();
    }

    /**
     * Builds a native ad loader for AdConfig.nativeId. It attaches a loaded listener that calls
     * showNativeAd and a DisconnectInfoErrorListener for failures, then requests one ad. Each
     * RemoteException is logged and the next step still runs, so the request is still made after a
     * failed listener registration. Only a failed createLoader leaves adLoader null and skips the
     * request.
     */
    private void loadAdsGoogleNative()
    {
        String adUnitId = AdConfig.nativeId;
        NativeAdLoader adLoader = null;
        Context context = this;

        NetworkChecker.checkNotNull(context, "context cannot be null");
        MobileAdsCore mobileAdsCore = MobileAdsHolder.instance.core;

        AdapterCreator adapterCreator = new AdapterCreator();

        AdLoaderBuilder loaderBuilder = new AdLoaderBuilder(mobileAdsCore, context, adUnitId, adapterCreator);

        AdLoaderHandle loaderHandle = loaderBuilder.create(context, false);

        NativeAd.NativeAdLoadedListener nativeAdLoadedListener = new NativeAd.NativeAdLoadedListener() {
            @Override
            public void onNativeAdLoaded(NativeAd nativeAd) {
                showNativeAd(nativeAd);
            }
        };
        try {
            loaderHandle.addNativeAdListener(new NativeAdListenerWrapper(nativeAdLoadedListener));
        } catch (RemoteException e) {
            AdLog.warn("Failed to add google native ad listener", e);
        }

        DisconnectInfoErrorListener errorListener = new DisconnectInfoErrorListener(this);

        try {
            loaderHandle.setAdListener(new AdListenerWrapper(errorListener));
        } catch (RemoteException e) {
            AdLog.warn("Failed to set AdListener.", e);
        }

        try {
            adLoader = new NativeAdLoader(context, loaderHandle.createLoader());
        } catch (RemoteException e) {
            AdLog.error("Failed to build AdLoader.", e);
        }

        if (adLoader != null) adLoader.loadAd(new AdRequestOptions.Builder().build());
    }

    /**
     * Binds a loaded native ad into a newly inflated ads_native_google_big view and puts it in
     * adPlaceholder in place of any earlier ad view. tempBigLayout is made visible on every call
     * and is hidden again only when adPlaceholder was GONE on entry.
     */
    public void showNativeAd(NativeAd nativeAd)
    {
        tempBigLayout.setVisibility(View.VISIBLE);
        if (this.nativeAd != null) {
            this.nativeAd.destroy();
        }

        this.nativeAd = nativeAd;
        if(adPlaceholder.getVisibility() == View.GONE)
        {
            adPlaceholder.setVisibility(View.VISIBLE);
            tempBigLayout.setVisibility(View.GONE);
        }

        Log.d(">>>>--", " disconnect info native loaded ");

        // Inflated without a parent, so the root's layout_ attributes are dropped and
        // adPlaceholder gives it default layout parameters on addView.
        UnifiedNativeAdView adView = (UnifiedNativeAdView) this.getLayoutInflater().inflate(R.layout.ads_native_google_big, null);
        // The spacer is hidden because the ad media below takes the same fifth of the screen
        // height.
        space.setVisibility(View.GONE);

        MediaView adMedia = (MediaView)adView.findViewById(R.id.ad_media);
        final ViewGroup.LayoutParams layoutParams = adMedia.getLayoutParams();
        // Same rule as the spacer in onCreate: screenHeight / 5.
        layoutParams.height = SplashActivity.screenHeight /5;
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        adMedia.setLayoutParams(layoutParams);
        adView.setMediaView(adMedia);

        // Each asset view is registered with adView before setNativeAd binds the ad to them.
        adView.setIconView(adView.findViewById(R.id.ad_app_icon));
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setBodyView(adView.findViewById(R.id.ad_body));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));

        // The cast requires the loaded ad to be a UnifiedNativeAdImpl, because its icon field is
        // read directly; a null icon hides the icon view.
        UnifiedNativeAdImpl nativeAdImpl = (UnifiedNativeAdImpl) nativeAd;
        if(nativeAdImpl.icon == null)
            adView.getIconView().setVisibility(View.GONE);
        else {
            ((ImageView)adView.getIconView()).setImageDrawable(nativeAdImpl.icon.drawable);
            adView.getIconView().setVisibility(View.VISIBLE);
        }

        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        // A missing body or call to action is made INVISIBLE rather than GONE, so it keeps its
        // room in the layout, unlike the icon.
        if (nativeAd.getBody() == null)
            adView.getBodyView().setVisibility(View.INVISIBLE);
        else {
            adView.getBodyView().setVisibility(View.VISIBLE);
            ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
        }
        if (nativeAd.getCallToAction() == null)
            adView.getCallToActionView().setVisibility(View.INVISIBLE);
        else {
            adView.getCallToActionView().setVisibility(View.VISIBLE);
            ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
        }
        // removeAllViews keeps at most one ad view in the placeholder when a later ad arrives.
        adView.setNativeAd(nativeAd);
        adPlaceholder.removeAllViews();
        adPlaceholder.addView(adView);
    }

    @Override
    public void onBackPressed() {
        // Back goes through backPressedDispatcher rather than the inherited onBackPressed; the
        // toolbar back button also lands here.
        backPressedDispatcher.onBackPressed();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
