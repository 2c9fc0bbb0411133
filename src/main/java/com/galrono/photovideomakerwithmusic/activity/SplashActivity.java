/*
 * Runs the launch screen. onCreate requests a splash interstitial into the static interstitialAd
 * and starts a remote config fetch handled by SplashRemoteConfigListener. It also stores the
 * display height in the static screenHeight, prepares two progress dialogs and starts the entry
 * animations. MainActivity is started only by navigateToMainIfReady, which is reached from
 * proceedToMain, from onResume after the five-second timer, or from the timer when a request came
 * first. isPaused and isNavigated make the start wait out a pause and happen at most once, after
 * which the activity finishes. Back presses are ignored, so the screen cannot be left early.
 */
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

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import com.airbnb.lottie.LottieAnimationView;
import com.fastsupervpn.securevpnproxy.vpnbrowser.R;
import com.galrono.photovideomakerwithmusic.app.MyApplicationContext;

import androidx.appcompat.app.AppCompatActivity;

import tasks.TaskResult;

import app.ads.listener.SplashInterstitialListener;
import app.ads.listener.SplashRemoteConfigListener;

import adsdk.AdRequestOptions;
import adsapi.InterstitialController;

import config.AdConfig;

public class SplashActivity extends AppCompatActivity {
    public static boolean isInterstitialShown;
    /**
     * Static, so it outlives this instance and other classes can reach it.
     */
    public static InterstitialController interstitialAd;
    /**
     * Display height in pixels, 0 until onCreate measures it; SettingActivity sizes its views from
     * it.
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
    /**
     * Set only when onResume triggers navigation, and used only to log Splash_intent_onResume.
     */
    public boolean isTimerDoneOnResume = false;
    /**
     * Set by the first navigateToMainIfReady call, even one that returns early, so the timer knows
     * to retry.
     */
    public boolean isNavigationRequested = false;

    public FirebaseRemoteConfig remoteConfig;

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
        // Each creation replaces the static controller, and SplashInterstitialListener receives
        // its events with this activity.
        interstitialAd = new InterstitialController(this);
        interstitialAd.setUnitId(AdConfig.splashInterId);
        interstitialAd.load(new AdRequestOptions.Builder().build());
        interstitialAd.setListener(new SplashInterstitialListener(this));

        remoteConfig = FirebaseRemoteConfig.getInstance();

        // Remote config settings with no minimum fetch interval
        FirebaseRemoteConfigSettings.Builder builder = new FirebaseRemoteConfigSettings.Builder();
        // With 0, every launch fetches from the backend instead of reusing a cached result.
        builder.setMinimumFetchIntervalInSeconds(0L);
        FirebaseRemoteConfigSettings settings = builder.build();
        remoteConfig.setConfigSettings(settings);

        // The fetch uses the zero-interval settings applied just above; SplashRemoteConfigListener
        // is queued on the fetch task and runs on the main thread.
        TaskResult<Void> fetchTask = remoteConfig.fetch();
        SplashRemoteConfigListener completeListener = new SplashRemoteConfigListener(this);
        fetchTask.addOnCompleteListener(completeListener);

        startLayout = findViewById(R.id.lin_start);
        buttonText = findViewById(R.id.btn_txt);
        spinner = findViewById(R.id.spin_kit);
        textImage = findViewById(R.id.img_txt);

        // The timer sets isTimeUp and retries a navigation request made earlier; otherwise
        // navigation waits for the next onResume or a proceedToMain call.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                isTimeUp = true;
                if (isNavigationRequested) navigateToMainIfReady();
            }
        }, 5000L);

        // The connection check only picks which analytics event is logged; nothing else here
        // depends on it.
        if (AdConfig.isNetworkConnected(this)) {

            Log.d(">>>>----", "network_isConnected_online ");
            MyApplicationContext.analytics.logEvent("network_isConnected_online", MyApplicationContext.analyticsBundle);

        } else {

            Log.d(">>>>----", "network_NotConnected_ofline ");
            MyApplicationContext.analytics.logEvent("network_NotConnected_ofline", MyApplicationContext.analyticsBundle);

        }

        // On a display 1920 pixels tall, screenHeight becomes 1920, and SettingActivity's views
        // get 1920 / 5 = 384 pixels.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        screenHeight = displayMetrics.heightPixels;

        // Two non-cancelable dialogs share the ads_progress layout and a transparent window
        // background. Only loadingDialog's donut progress view is hidden here.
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

        Animation textAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.right_to_left);
        textImage.startAnimation(textAnimation);

        Animation blinkAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.blink);
        buttonText.startAnimation(blinkAnimation);
    }

    /**
     * Static entry point for other classes to request navigation; the same pause and once-only
     * checks still apply.
     */
    public static void proceedToMain(final SplashActivity activity) {
        activity.navigateToMainIfReady();
    }

    @Override
    public void onBackPressed() {
    }


    @Override
    public void onPause() {
        super.onPause();
        Log.d(">>>>----", " onPause call ");
        // While set, navigateToMainIfReady returns without starting MainActivity.
        isPaused = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(">>>>----", " onResume call ");
        isPaused = false;
        // A resume before the timer fires starts nothing. Navigation then waits for the timer's
        // retry or a proceedToMain call.
        if (isTimeUp) {
            Log.d(">>>>----", " onResume time_done ");
            isTimerDoneOnResume = true;
            navigateToMainIfReady();
        }
    }

    public final void navigateToMainIfReady() {
        // While paused nothing starts; a call dropped here is retried by the timer, or by onResume
        // once isTimeUp is set. isNavigated limits the MainActivity start to one.
        isNavigationRequested = true;
        if (isPaused || isNavigated) {
            return;
        }
        if (isTimerDoneOnResume) {
            Log.d(">>>>----", "Splash_intent_onResume");
            MyApplicationContext.analytics.logEvent("Splash_intent_onResume", MyApplicationContext.analyticsBundle);
        }
        // Set before startActivity, so a later call from the timer or onResume returns early.
        isNavigated = true;
        startActivity(new Intent(this, MainActivity.class));
        // Finishing takes the splash off the back stack, so pressing back in MainActivity does not
        // return here.
        finish();
    }

}
