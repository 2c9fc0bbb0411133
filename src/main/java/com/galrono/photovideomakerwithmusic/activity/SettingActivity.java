/*
 * Builds the settings screen. It logs analytics and asks for an interstitial. When the network is
 * up, it requests a native ad whose loaded result arrives in showNativeAd; otherwise it only
 * reveals the placeholder layout. Three switches save their state through PreferUtil as they
 * change. Their listeners are attached before their starting states are set, so restoring a state
 * that differs from the current one runs the listener as well. onResume re-reads the auto-connect
 * and battery-optimization state each time the screen returns. The nativeAd field links
 * showNativeAd to onDestroy, which releases whatever ad is current.
 */
package com.galrono.photovideomakerwithmusic.activity;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Space;
import android.widget.Switch;
import android.widget.TextView;

import com.facebook.ads.NativeAdLayout;
import com.fastsupervpn.securevpnproxy.vpnbrowser.R;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.galrono.photovideomakerwithmusic.app.MyApplicationContext;
import com.galrono.photovideomakerwithmusic.service.AppService;
import com.galrono.photovideomakerwithmusic.view.SignalSwitch;
import com.veltazo.lib.utils.AppUtil;
import com.veltazo.lib.utils.PreferUtil;
import com.veltazo.lib.utils.ViewUtil;

import androidx.core.app.NotificationManagerCompat;

import java.util.Map;

import common.ArgumentChecks;

import adsdk.AdRequestOptions;
import adsdk.NativeAdLoader;

import nativeads.NativeAd;

import config.AdConfig;

import ads.AdListenerWrapper;
import ads.AdLog;
import ads.AdLoaderBuilder;
import ads.AdLoaderHandle;
import ads.AdapterCreator;
import ads.MobileAdsCore;
import ads.MobileAdsHolder;
import ads.NativeAdListenerWrapper;
import ads.UnifiedNativeAdImpl;

import app.vpn.core.AdEligibility;
import app.vpn.core.NotificationHelper;
import app.vpn.core.VpnPrefs;

/**
 * The context field used by the listeners below, and initBaseViews, come from ui.BaseActivity.
 */
public class SettingActivity extends ui.BaseActivity {

    public SharedPreferences preferences;
    public SharedPreferences.Editor sharedPreferencesEditor;
    public Switch updatesSwitch;
    public Switch notificationSwitch;
    public Switch autoConnectSwitch;
    public RelativeLayout batteryLayout;
    public SignalSwitch batterySwitch;
    public View setView;
    public View redPointView;
    public RelativeLayout moreAppLayout;
    public RelativeLayout privacyLayout;
    public ImageView backButton;
    public FrameLayout tempBigLayout;
    public FrameLayout adPlaceholder;
    public Space spaceView;
    public TextView spaceTextView;
    public NativeAdLayout nativeAdLayout;
    /**
     * Latest ad passed to showNativeAd, kept so the next ad or onDestroy can destroy it; null
     * until one loads.
     */
    public NativeAd nativeAd;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        // Logs the stack frames at indices 2 to 4, three entries, which needs at least five frames
        // on the stack.
        final StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
        for (int i = 2; i < 5; i++) {
            Log.d(">>>>>.....", i + " : " + stackTrace[i].toString());
        }

        Log.d(">>>>----", "seting_act_oncreate ");
        MyApplicationContext.analytics.logEvent("seting_act_oncreate", MyApplicationContext.analyticsBundle);

        app.vpn.core.InterstitialAdManager.showInterstitial(this, "setingAct");

        backButton = findViewById(R.id.toolbar_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SettingActivity.this.onBackPressed();
            }
        });

        tempBigLayout = findViewById(R.id.lytTempBig1);
        spaceView = findViewById(R.id.space1);
        nativeAdLayout = findViewById(R.id.native_ad_container1);
        adPlaceholder = findViewById(R.id.fl_adplaceholder1);
        spaceTextView = findViewById(R.id.tvSpace);

        Log.e("kkk...", ".......................space....................." + spaceView);
        // The spacer takes a fifth of SplashActivity.screenHeight. On a 1920-pixel display that is
        // 384 pixels, and it is 0 if the splash screen has not measured the display in this
        // process.
        ViewGroup.LayoutParams layoutParams = spaceView.getLayoutParams();
        layoutParams.height = SplashActivity.screenHeight / 5;
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        spaceView.setLayoutParams(layoutParams);

        // With no connection no request is made, and tempBigLayout is shown where the ad would go.
        if (AdConfig.isNetworkConnected(this)) {

            Log.d(">>>>fi----", "native_setting_load_math_call ");
            MyApplicationContext.analytics.logEvent("native_setting_load_math_call", MyApplicationContext.analyticsBundle);

            // Build the native ad loader and request an ad
            String adUnitId = AdConfig.nativeId;
            ArgumentChecks.checkNotNull(this, "context cannot be null");
            MobileAdsCore mobileAdsCore = MobileAdsHolder.instance.core;
            AdapterCreator adapterCreator = new AdapterCreator();
            NativeAdLoader adLoader = null;
            // The builder returns a handle. The load listener and the ad event listener are
            // attached to it before createLoader turns it into a loader.
            AdLoaderHandle loaderHandle = new AdLoaderBuilder(mobileAdsCore, this, adUnitId, adapterCreator).create(this, false);
            // Each ad the loader delivers is passed to showNativeAd on this activity.
            NativeAd.NativeAdLoadedListener adLoadedListener = this::showNativeAd;
            try {
                // A RemoteException here is only logged, so loading goes on without this listener.
                loaderHandle.addNativeAdListener(new NativeAdListenerWrapper(adLoadedListener));
            } catch (RemoteException e) {
                AdLog.warn("Failed to add google native ad listener", e);
            }
            app.ads.listener.SettingNativeAdListener adListener = new app.ads.listener.SettingNativeAdListener(this);
            try {
                loaderHandle.setAdListener(new AdListenerWrapper(adListener));
            } catch (RemoteException e) {
                AdLog.warn("Failed to set AdListener.", e);
            }
            // If createLoader throws, adLoader stays null and the guarded loadAd below is skipped,
            // so no request is sent.
            try {
                adLoader = new NativeAdLoader(this, loaderHandle.createLoader());
            } catch (RemoteException e) {
                AdLog.error("Failed to build AdLoader.", e);
            }
            if (adLoader != null) adLoader.loadAd(new AdRequestOptions.Builder().build());
        } else {
            tempBigLayout.setVisibility(View.VISIBLE);

        }

        initBaseViews();
        updatesSwitch = findViewById(R.id.setting_updates_switch);
        notificationSwitch = findViewById(R.id.setting_notification_switch);
        autoConnectSwitch = findViewById(R.id.setting_auto_connect_when_start);
        batteryLayout = findViewById(R.id.setting_layout_battery);
        setView = findViewById(R.id.set_view);
        moreAppLayout = findViewById(R.id.setting_layout_moreapp);
        privacyLayout = findViewById(R.id.privac);
        batterySwitch = findViewById(R.id.setting_battery_switch);
        redPointView = findViewById(R.id.setting_red_point);

        redPointView.setVisibility(View.GONE);

        moreAppLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        privacyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://app-privacy.example"));
                    SettingActivity.this.startActivity(browserIntent);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });

        // The connect_pref file holds the first-run flag used just below.
        preferences = getSharedPreferences("connect_pref", MODE_PRIVATE);
        sharedPreferencesEditor = preferences.edit();

        // apply updates the in-memory values at once, so the read below returns true. The switch
        // is then unchecked and the flag reset to false on every creation. Its listener is
        // attached later, so this change saves nothing.
        sharedPreferencesEditor.putBoolean("frist", true);
        sharedPreferencesEditor.apply();

        Boolean isFirst = preferences.getBoolean("frist", false);

        if (isFirst) {
            autoConnectSwitch.setChecked(false);
            sharedPreferencesEditor.putBoolean("frist", false);
            sharedPreferencesEditor.apply();
        }

        updatesSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Stored as the inverse of the switch: checked saves false under
                // update_switch_show, which matches the restore step further down.
                PreferUtil.saveBooleanValue(SettingActivity.this.context, null, "update_switch_show", !isChecked);
            }
        });

        notificationSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Turning the switch on only stores true; turning it off also removes the speed
                // notification.
                PreferUtil.saveBooleanValue(SettingActivity.this.context, null, "show_net_speed_notification", isChecked);

                if (!isChecked) {

                    // From API 26, stopForeground(true) ends the service's foreground state and
                    // removes its notification, and NotificationHelper records that foreground was
                    // stopped. If no AppService instance exists, nothing is stopped.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        Service service = AppService.instance;
                        if (service != null) {
                            service.stopForeground(true);
                            NotificationHelper.getInstance().foregroundStopped = true;
                        }
                    } else {
                        // Cancel the speed notification directly on older versions
                        Context context = SettingActivity.this.context;
                        // Below API 26 the notification is cancelled by tag and id through
                        // NotificationManagerCompat instead.
                        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
                        notificationManager.cancel(null, -1);
                    }
                }

            }
        });

        autoConnectSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Stored inverted as an int: checked saves 0 and unchecked saves 1 under
                // vpn_auto_connect_when_starts_1.
                PreferUtil.saveIntValue(SettingActivity.this.context, null, "vpn_auto_connect_when_starts_1", !isChecked ? 1 : 0);
                Context context = SettingActivity.this.context;
                // Each change is also logged as enable_auto_connect, with the new state in the
                // enable parameter.
                Map<String, String> params = AdLog.getEventParams(context);
                params.put("enable", String.valueOf(isChecked));
                AdLog.logEvent(context, "enable_auto_connect", params);
            }
        });

        // A stored true leaves the switch unchecked and false checks it, mirroring the inverted
        // write in its listener.
        if (VpnPrefs.isUpdateSwitchShown(context))
            updatesSwitch.setChecked(false);
        else
            updatesSwitch.setChecked(true);

        notificationSwitch.setChecked(VpnPrefs.isNetSpeedNotificationEnabled(context));

        batterySwitch.setIgnoreCheckedChange(true);
        batterySwitch.setOnSignalSwitchClickListener(new SignalSwitch.OnSignalSwitchClickListener() {
        });
    }

    /** The held native ad is released with the screen. */
    @Override
    public void onDestroy() {
        if (nativeAd != null) {
            nativeAd.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-read on every resume. If the stored state differs from the switch, setChecked runs
        // the listener, which rewrites the int preference and logs enable_auto_connect again.
        autoConnectSwitch.setChecked(AdEligibility.isAutoConnectEnabled(context));

        // The battery row is shown only from API 23, where the battery-optimization exemption can
        // be queried. Below that, the row and set_view are hidden.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            ViewUtil.showView(batteryLayout);
            setView.setVisibility(View.VISIBLE);
            batterySwitch.setChecked(AppUtil.isIgnoringBatteryOptimizations(context));

        } else {
            setView.setVisibility(View.GONE);
            ViewUtil.hideView(batteryLayout);
        }
    }

    /**
     * Called for each loaded ad; the previously held ad is destroyed before the field is replaced.
     */
    public void showNativeAd(NativeAd nativeAd) {

        // Shown first. If adPlaceholder is GONE, the block below shows the placeholder and hides
        // this layout again; otherwise it stays visible next to the ad.
        tempBigLayout.setVisibility(View.VISIBLE);

        if (this.nativeAd != null) {
            this.nativeAd.destroy();
        }

        this.nativeAd = nativeAd;

        if (adPlaceholder.getVisibility() == View.GONE) {
            adPlaceholder.setVisibility(View.VISIBLE);
            tempBigLayout.setVisibility(View.GONE);
        }

        // The spacer that reserved room for the ad is hidden once an ad is displayed.
        spaceView.setVisibility(View.GONE);

        // Inflated without a parent; it is attached to adPlaceholder only at the end.
        UnifiedNativeAdView view = (UnifiedNativeAdView) getLayoutInflater()
                .inflate(R.layout.ads_native_google_big, null);

        view.setIconView(view.findViewById(R.id.ad_app_icon));
        view.setHeadlineView(view.findViewById(R.id.ad_headline));
        view.setBodyView(view.findViewById(R.id.ad_body));
        // The media view gets the same fifth-of-screen height as the spacer, for example 384
        // pixels on a 1920-pixel display.
        MediaView mediaView = view.findViewById(R.id.ad_media);
        ViewGroup.LayoutParams layoutParams = mediaView.getLayoutParams();
        layoutParams.height = SplashActivity.screenHeight / 5;
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        mediaView.setLayoutParams(layoutParams);
        view.setMediaView(mediaView);
        view.setCallToActionView(view.findViewById(R.id.ad_call_to_action));

        // The icon is read from the implementation class, so the ad must be a UnifiedNativeAdImpl;
        // any other NativeAd type throws ClassCastException here.
        UnifiedNativeAdImpl nativeAdImpl = (UnifiedNativeAdImpl) nativeAd;
        if (nativeAdImpl.icon == null) {
            view.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) view.getIconView()).setImageDrawable(nativeAdImpl.icon.drawable);
            view.getIconView().setVisibility(View.VISIBLE);
        }

        ((TextView) view.getHeadlineView()).setText(nativeAd.getHeadline());

        // A missing body or call to action is made INVISIBLE, so it keeps its layout space, while
        // a missing icon is made GONE.
        if (nativeAd.getBody() == null) {
            view.getBodyView().setVisibility(View.INVISIBLE);
        } else {
            view.getBodyView().setVisibility(View.VISIBLE);
            ((TextView) view.getBodyView()).setText(nativeAd.getBody());
        }

        if (nativeAd.getCallToAction() == null) {
            view.getCallToActionView().setVisibility(View.INVISIBLE);
        } else {
            view.getCallToActionView().setVisibility(View.VISIBLE);
            ((Button) view.getCallToActionView()).setText(nativeAd.getCallToAction());
        }

        // The ad is bound only after every asset view is registered and filled. removeAllViews
        // then leaves a single ad view in the placeholder.
        view.setNativeAd(nativeAd);
        adPlaceholder.removeAllViews();
        adPlaceholder.addView(view);

    }

}
