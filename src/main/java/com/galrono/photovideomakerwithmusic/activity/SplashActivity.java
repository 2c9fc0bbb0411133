package com.galrono.photovideomakerwithmusic.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import b7.d_2;
import b7.i_2;

import com.airbnb.lottie.LottieAnimationView;
import com.fastsupervpn.securevpnproxy.vpnbrowser.R;
import com.galrono.photovideomakerwithmusic.app.MyApplicationContext;

import i.j_2;

import java.util.concurrent.Executor;

import l4.b0_2;
import l4.e0_2;
import l4.f0_2;
import l4.k_2;
import l4.t_2;

import app.ads.listener.SplashInterstitialListener;
import app.ads.listener.SplashRemoteConfigListener;

import u2.e_2;
import u2.m_2;

import y7.AdConfig;

import ads.d0_2;

/**
 * Splash screen: starts the interstitial load and remote config fetch, runs a 5 s timer, and opens
 * MainActivity at most once.
 */
public class SplashActivity extends j_2 {
    public static boolean isInterstitialShown;
    public static m_2 interstitialAd;
    /**
     * Height in pixels of the default display, set in onCreate and read by SettingActivity; 0
     * until a splash has been created.
     */
    public static int screenHeight;
    public ProgressBar donutProgress;
    public Dialog loadingDialog;
    public Dialog progressDialog;

    public ImageView mainImage;

    public LinearLayout startLayout;
    public TextView buttonText;
    public ImageView textImage;
    public LottieAnimationView spinner;

    public boolean isAdReady;
    public boolean isNetworkReady;

    public boolean isPaused = false;
    public boolean isNavigated = false;
    public boolean isTimeUp = false;
    public boolean isTimerDoneOnResume = false;

    public d_2 remoteConfig;

    public SplashActivity() {
        new Handler();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash);

        Log.d(">>>>----", "splash_act_oncreate ");

        MyApplicationContext.analytics.logEvent("splash_act_oncreate", MyApplicationContext.analyticsBundle);

        AdConfig.isOpenAdShown = true;

        final StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
        for (int i = 2; i < 5; i++) {
            Log.d(">>>>>.....", i + " : " + stackTrace[i].toString());
        }

        Log.d(">>>>----", "SplashIntr_load_mathod_call");

        MyApplicationContext.analytics.logEvent("SplashIntr_load_mathod_call", MyApplicationContext.analyticsBundle);
        // Kept static so code outside this activity can reach the interstitial.
        interstitialAd = new m_2(this);
        interstitialAd.c(AdConfig.interstitialAdUnitId);
        interstitialAd.a(new e_2.a().a());
        interstitialAd.b(new SplashInterstitialListener(this));

        d_2 config = d_2.d();
        remoteConfig = config;

        // Remote config settings with no minimum fetch interval
        i_2.b_2 builder = new i_2.b_2();
        builder.a(0L);
        i_2 settings = new i_2(builder, null);
        d0_2.h(config.b, new b7.c_2(config, settings));

        // The fetch uses the zero-interval settings applied just above; SplashRemoteConfigListener
        // is queued on the fetch task with executor k_2.a.
        l4.i_2<Void> fetchTask = remoteConfig.b();
        SplashRemoteConfigListener completeListener = new SplashRemoteConfigListener(this);
        e0_2 taskImpl = (e0_2) fetchTask;
        Executor executor = k_2.a;
        b0_2 listenerQueue = taskImpl.b;
        f0_2.a(executor);
        listenerQueue.b(new t_2<>(executor, completeListener));
        taskImpl.p();

        startLayout = findViewById(R.id.lin_start);
        buttonText = findViewById(R.id.btn_txt);
        spinner = findViewById(R.id.spin_kit);
        textImage = findViewById(R.id.img_txt);

        // The timer only sets isTimeUp; navigation then waits for the next onResume or a
        // proceedToMain call.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                isTimeUp = true;
            }
        }, 5000L);

        if (AdConfig.isNetworkConnected(this)) {

            Log.d(">>>>----", "network_isConnected_online ");
            MyApplicationContext.analytics.logEvent("network_isConnected_online", MyApplicationContext.analyticsBundle);

        } else {

            Log.d(">>>>----", "network_NotConnected_ofline ");
            MyApplicationContext.analytics.logEvent("network_NotConnected_ofline", MyApplicationContext.analyticsBundle);

        }

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        screenHeight = displayMetrics.heightPixels;

        loadingDialog = new Dialog(this);
        loadingDialog.setContentView(R.layout.ads_progress);
        loadingDialog.getWindow().setBackgroundDrawable(
                new ColorDrawable(Color.TRANSPARENT));
        loadingDialog.setCancelable(false);

        progressDialog = new Dialog(this);
        progressDialog.setContentView(R.layout.ads_progress);
        progressDialog.getWindow().setBackgroundDrawable(
                new ColorDrawable(Color.TRANSPARENT));
        progressDialog.setCancelable(false);

        donutProgress = loadingDialog.findViewById(R.id.donut_progress);
        donutProgress.setVisibility(View.GONE);

        mainImage = findViewById(R.id.lin_main);
        Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.left_to_right);
        mainImage.startAnimation(animation);

        Animation animation1 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.right_to_left);
        textImage.startAnimation(animation1);

        Animation animation2 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.blink);
        buttonText.startAnimation(animation2);
    }

    /**
     * Static entry point so the ad and config listeners can trigger navigation.
     */
    public static void proceedToMain(final SplashActivity activity) {
        activity.navigateToMainIfReady();
    }

    /**
     * Back is ignored so the splash cannot be left before navigation.
     */
    @Override
    public void onBackPressed() {
    }


    @Override
    public void onPause() {
        super.onPause();
        Log.d(">>>>----", " onPause call ");
        isPaused = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(">>>>----", " onResume call ");
        isPaused = false;
        // Only after the 5 s timer has fired does resuming navigate.
        if (isTimeUp) {
            Log.d(">>>>----", " onResume time_done ");
            isTimerDoneOnResume = true;
            navigateToMainIfReady();
        }
    }

    public final void navigateToMainIfReady() {
        // While paused nothing starts; a call dropped here is retried only by onResume once
        // isTimeUp is set. isNavigated limits the MainActivity start to one.
        if (isPaused || isNavigated) {
            return;
        }
        // The event marks routes that came through onResume after the timer.
        if (isTimerDoneOnResume) {
            Log.d(">>>>----", "Splash_intent_onResume");
            MyApplicationContext.analytics.logEvent("Splash_intent_onResume", MyApplicationContext.analyticsBundle);
        }
        isNavigated = true;
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

}
