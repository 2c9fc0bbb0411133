/*
 * Keeps the main VPN status panel in step with VpnManager.state: it sets the connect button, the
 * status image and message, and several Lottie animations, and it reacts to button clicks and a
 * broadcast. updateState is the central entry point. It clears every pending message on handler,
 * then either calls showReadyState or showFailState or runs a per-state branch that posts
 * FrameRangeTask runnables, each playing a frame range of a shared composition. Compositions are
 * read from AppDataStore; a missing one is loaded through loadLottie and stored back for reuse,
 * and most load callbacks recheck the VPN state before playing. While a connection is in progress,
 * handler runs a timed chain of status messages, and failRunnable ends the attempt at 30 s. The
 * view also writes MainActivity.connectStage and several static widget fields that every instance
 * shares.
 */
package com.galrono.photovideomakerwithmusic.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import anim.AnimEndListener;

import app.vpn.StateUpdateTask;
import app.vpn.VpnManager;
import app.vpn.VpnState;
import app.vpn.core.AdEligibility;
import app.vpn.core.InterstitialAdManager;
import app.vpn.core.VpnPrefs;

import ads.AdLog;

import cache.ConnectCache;

import config.AdConfig;

import data.AppDataStore;
import data.FrameRangeTask;

import model.VpnConnInfo;

import listeners.ProgressAnimListener;
import listeners.StatusImageClickListener;

import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieListener;

import signal.ServerPingState;
import signal.MemInfoLoader;

import com.airbnb.lottie.LottieAnimationView;
import com.fastsupervpn.securevpnproxy.vpnbrowser.R;
import com.galrono.photovideomakerwithmusic.activity.MainActivity;
import com.galrono.photovideomakerwithmusic.app.MyApplicationContext;
import com.veltazo.lib.SignalService;
import com.veltazo.lib.utils.Log;
import com.veltazo.lib.utils.SignalAnimUtil;
import com.veltazo.lib.utils.ViewUtil;
import com.veltazo.lib.utils.view.progress.CircularProgressButton;

import java.util.Random;

public class VpnStatusView extends FrameLayout {
  /**
   * Only the connect button is handled. Both arrow animations are stopped and hidden first, then
   * the hosting MainActivity schedules the connect, so the context must be a MainActivity.
   */
  public View.OnClickListener clickListener = new View.OnClickListener() {
    @Override public void onClick(View v) {
      if (v == connectButton) {
        stopRetryAnim();
        stopRefreshAnim();
        ((MainActivity) context).scheduleConnect();
      }
    }
  };

  // Cycles the status messages and animations while a connection takes long.
  @SuppressLint("HandlerLeak") public Handler handler = new Handler() {
    @Override public void handleMessage(Message msg) {
      super.handleMessage(msg);

      // Timeline once updateState posts message 1 at 5 s: 1 at 5 s, 102 at 10 s, 2 at 15 s, 3 at
      // 18 s, 102 at 23 s, 4 at 28 s. Every message resets connectStage to 0 and shows the retry
      // image. Any updateState call or a detach clears the queue and stops the chain.
      switch (msg.what) {
        // First slow stage. It loops frames 16–23 of the connecting composition with the lighting
        // loop, then queues 102 after 5 s and stage 2 after 10 s.
        case 1:
          android.util.Log.e("qqqqqqqqqq", "=======11===");
          MainActivity.connectStage = 0;
          statusImage.setImageResource(R.drawable.o_retry_but);
          setVpnStatusMsg(R.string.label_run_speed_up_1);
          playMainAnim(connectingComposition, 16, 23, true, null);
          playLightingAnim(lightingComposition, 0, 27, true, null);
          handler.sendEmptyMessageDelayed(102, 5000);
          handler.sendEmptyMessageDelayed(2,10000);

          break;
        // The lighting stops and frames 24–39 loop; stage 3 follows 3 s later.
        case 2:
          android.util.Log.e("qqqqqqqqqq", "=======222===");
          MainActivity.connectStage = 0;
          statusImage.setImageResource(R.drawable.o_retry_but);
          setVpnStatusMsg(R.string.label_run_tired_up);
          playMainAnim(connectingComposition, 24, 39, true, null);
          stopLightingAnim();
          handler.sendEmptyMessageDelayed(3,3000);
          break;
        // Repeats stage 1, but schedules message 4 instead of 2, so the chain passes through
        // stages 1–2 once and then 3–4 once.
        case 3:
          android.util.Log.e("qqqqqqqqqq", "=======333===");
          MainActivity.connectStage = 0;
          statusImage.setImageResource(R.drawable.o_retry_but);
          setVpnStatusMsg(R.string.label_run_speed_up_1);

          playMainAnim(connectingComposition, 16, 23, true, null);
          playLightingAnim(lightingComposition, 0, 27, true, null);

          handler.sendEmptyMessageDelayed(102, 5000);
          handler.sendEmptyMessageDelayed(4,10000);

          break;
        // Last stage. Nothing further is queued; failRunnable, posted at 30 s, ends the attempt if
        // the state is still unchanged.
        case 4:
          android.util.Log.e("qqqqqqqqqq", "=======44===");
          MainActivity.connectStage = 0;
          statusImage.setImageResource(R.drawable.o_retry_but);
          stopLightingAnim();
          setVpnStatusMsg(R.string.label_run_tired_up);
          playMainAnim(connectingComposition, 24, 39, true, null);

          break;
        // Swaps only the message text, five seconds into stages 1 and 3, and leaves the running
        // animations alone.
        case 102:
          android.util.Log.e("qqqqqqqqqq", "=======555===");
          MainActivity.connectStage = 0;
          statusImage.setImageResource(R.drawable.o_retry_but);
          setVpnStatusMsg(R.string.label_run_speed_up_2);
          break;
      }
    }
  };

  /**
   * Adds no handling of its own. It exists so DelayedAdTask sits on a separate queue that
   * handler.removeCallbacksAndMessages in updateState and onDetachedFromWindow does not clear.
   */
  @SuppressLint("HandlerLeak") public Handler delayHandler = new Handler() {
    @Override public void handleMessage(Message msg) {
      super.handleMessage(msg);
    }
  };

  /**
   * Set from getContext() in initViews and cast to MainActivity by the click listener, the
   * receiver and DelayedAdTask, so the view must be hosted by a MainActivity.
   */
  public Context context;
  public CircularProgressButton connectButton;
  /**
   * Static, so each inflated VpnStatusView overwrites these references; the last instance whose
   * initViews ran owns them.
   */
  public static ImageView flagImage;
  public ProgressBar connectingProgress;

  public VpnManager vpnManager;
  public VpnConnectReceiver connectReceiver;
  public ImageView statusImage;
  public ImageView thunders;
  public static TextView connectTimeText;
  public static TextView countrySelectText;
  public static TextView downloadText;
  public static TextView uploadText;
  public static RelativeLayout countryLayout;

  public LottieAnimationView mainLottie;
  public LottieAnimationView momentLottie;
  public LottieAnimationView lightingLottie;
  public TextView statusMsg;

  /**
   * Progress bar animation started in the CONNECTING branch. stopProgressAnim cancels it.
   */
  public Animator progressAnimator;

  /**
   * Cached locally after being fetched from AppDataStore or loaded. While one of these is still
   * null, playLottie returns false and nothing plays.
   */
  public LottieComposition lightingComposition;
  public LottieComposition connectingComposition;
  public LottieComposition connectSuccComposition;
  public LottieComposition connectResultComposition;

  /**
   * Set and cleared by the attach callbacks; the isAttachedToWindow override returns it.
   */
  public boolean attached;
  /**
   * Built lazily; retryAnimSet is only started or cancelled here, never created.
   */
  public AnimatorSet refreshAnimSet;
  public AnimatorSet retryAnimSet;
  public View refreshArrow;
  public View retryArrow;

  public VpnStatusView(Context context, AttributeSet attrs) {
    super(context, attrs);
    initViews();
  }

  /**
   * If getContext() returns null, the method returns before anything is inflated, and every view
   * field stays null.
   */
  public final void initViews() {
    context = getContext();
    if (context == null) {
      return;
    }

    // May still be null here; updateState then falls back to VpnManager.getOrCreate.
    this.vpnManager = VpnManager.instance;

    // Inflates into this FrameLayout, so the findViewById calls below search the inflated layout.
    View.inflate(context, R.layout.vpn_status_view, this);

    connectButton = (CircularProgressButton) findViewById(R.id.btn_connect);
    downloadText = (TextView) findViewById(R.id.txt_download);
    uploadText = (TextView) findViewById(R.id.txt_upload);

    countrySelectText = (TextView) findViewById(R.id.txt_country_select);
    countryLayout = (RelativeLayout) findViewById(R.id.rel_country);
    connectTimeText = (TextView) findViewById(R.id.vpn_connect_time);
    flagImage = (ImageView) findViewById(R.id.iv_flg);
    statusImage = (ImageView) findViewById(R.id.vpn_staus_img);
    connectButton.setIndeterminateProgressMode(true);

    mainLottie = (LottieAnimationView) findViewById(R.id.lottie_main_connect);
    momentLottie = (LottieAnimationView) findViewById(R.id.lottie_moment_connect);
    lightingLottie = (LottieAnimationView) findViewById(R.id.lottie_lighting);
    statusMsg = (TextView) findViewById(R.id.vpn_status_msg);
    thunders = (ImageView) findViewById(R.id.thunders);

    // All animation layers start hidden; ViewUtil.hideView and showView later toggle them per
    // state.
    mainLottie.setVisibility(View.GONE);
    momentLottie.setVisibility(View.GONE);
    lightingLottie.setVisibility(View.GONE);
    thunders.setVisibility(View.GONE);

    connectingProgress = (ProgressBar) findViewById(R.id.progress_connecting);

    retryArrow = findViewById(R.id.retry_arrow);
    refreshArrow = findViewById(R.id.refresh_arrow);

    connectButton.setOnClickListener(clickListener);

    // Until this callback runs, lightingComposition is null and playLightingAnim calls are no-ops.
    loadLottie("lighting.json", new LottieListener<LottieComposition>() {
      @Override public void onResult(LottieComposition composition) {
        lightingComposition = composition;
      }
    });

    // The action is the MemInfoLoader class name, which matches the check in
    // VpnConnectReceiver.onReceive.
    connectReceiver = new VpnConnectReceiver();
    IntentFilter filter = new IntentFilter();
    filter.addAction(MemInfoLoader.class.getName());
    context.registerReceiver(connectReceiver, filter);
    statusImage.setOnClickListener(new StatusImageClickListener(this));
  }

  /**
   * Refreshes the ready view when a MemInfoLoader broadcast arrives, but only while MainActivity
   * is resumed, the VPN state is IDLE and no result composition is held yet.
   */
  public class VpnConnectReceiver extends BroadcastReceiver {
    @Override public void onReceive(Context context, Intent intent) {
      if (TextUtils.equals(intent.getAction(), MemInfoLoader.class.getName())) {
        MainActivity main = (MainActivity) VpnStatusView.this.context;
        if (!main.resumed) {
          return;
        }
        // A missing extra reads as 0, and 0 (or any value other than -1 and 1) triggers nothing.
        int state = intent.getIntExtra("finish", 0);
        if (VpnManager.state != VpnState.IDLE) {
          return;
        }

        if (state == -1) {
          if (connectResultComposition == null) {
            showReadyState();
          }
        } else if (state == 1) {
          if (connectResultComposition == null) {
            showReadyState();
          }
        }
      }
    }
  }

  /**
   * Idle view. Moment, lighting and progress animations stop, the success loop plays when memory
   * allows, and the button is reset if its progress is not 0.
   */
  public void showReadyState() {
    stopMomentAnim();
    stopLightingAnim();
    stopProgressAnim();

    // On devices at or below the memory threshold, the view shows only the static image and text,
    // with no Lottie.
    if (hasEnoughMemory()) {
      connectResultComposition = AppDataStore.getInstance().getConnectResult();
      if (connectResultComposition != null) {
        // Frames 80–172 of the result composition play in a loop.
        handler.post(new ConnectSuccessTask(80,172));
      } else if (!MemInfoLoader.running) {
          MainActivity.connectStage = 1;
          android.util.Log.d(">>>>----", "VPN conneted ---- 01-- ");
            statusImage.setImageResource(R.drawable.o_disconnect_but);
            loadLottie("connect_result.json", new LottieListener<LottieComposition>() {
              @Override public void onResult(LottieComposition composition) {
                connectResultComposition = composition;
                AppDataStore.getInstance().putComposition("connect_result", composition);
                // Rechecks IDLE because loading can finish after the state has moved on; a stale
                // success loop would otherwise overwrite the new view.
                if (VpnManager.state == VpnState.IDLE) {
                  handler.post(new ConnectSuccessTask(80,172));
                }
              }
            });
      }
    }
    // These lines run after the branch above, so the ready view always ends with stage 0, the
    // connect image and the ready message.
    MainActivity.connectStage = 0;

    statusImage.setImageResource(R.drawable.o_connect_but);

    setVpnStatusMsg(R.string.label_connect_ready);
    setConnectEnabled(true);

    // Any progress other than 0 means the button still shows connecting, connected or retry, so
    // updateButtonState remaps it from the current state.
    if (connectButton.getProgress() != 0) {
      Log.i("VpnStatusView",
          "The button does not appear in the correct state without a VPN connection, reset it!");
      updateButtonState();
    }
  }

  public final boolean hasEnoughMemory() {
    // Total memory strictly more than 1,048,576 kB (1 GB). At exactly 1 GB or below, the Lottie
    // result and connecting animations are skipped.
    return AppDataStore.getInstance().memTotal > 1024 * 1024;
  }

  public void setVpnStatusMsg(int id) {
    if (statusMsg != null) {
      statusMsg.setText(id);
    }
  }

  /**
   * Failure view for ERROR and FAIL. The tunnel stops, the retry loop plays and the message
   * reflects AdEligibility.isRefreshDue.
   */
  public final void showFailState() {
    stopMomentAnim();
    stopLightingAnim();
    stopProgressAnim();

    android.util.Log.e("qqqqqqqqqq", "=======555555511===");
    MainActivity.connectStage = 0;
    statusImage.setImageResource(R.drawable.o_retry_but);


      // The tunnel is stopped again on every failure.
      vpnManager.runDisconnectTask(null);


      // Frames 0–24 of the result composition form the retry loop.
      if (hasEnoughMemory()) {
        connectResultComposition = AppDataStore.getInstance().getConnectResult();
        if (connectResultComposition == null) {
          loadLottie("connect_result.json", new LottieListener<LottieComposition>() {
            @Override public void onResult(LottieComposition composition) {
              connectResultComposition = composition;
              AppDataStore.getInstance().putComposition("connect_result", composition);
              // Plays only if the state is still FAIL or ERROR when loading ends.
              if (VpnManager.state == VpnState.FAIL
                  || VpnManager.state == VpnState.ERROR) {
                handler.post(new RetryLottieTask(0, 24));
              }
            }
          });
        } else {
          handler.post(new RetryLottieTask(0, 24));
        }
      }

      // When a server list refresh is due, the error message shows and the reconnecting flag is
      // set; otherwise the retry message shows.
      if (AdEligibility.isRefreshDue(context)) {
        android.util.Log.e("qqqqqqqqqq", "===ffrrr====555555511===");
        MainActivity.connectStage = 0;
        statusImage.setImageResource(R.drawable.o_retry_but);
        setVpnStatusMsg(R.string.label_connect_error);
        vpnManager.reconnecting = true;
      } else {
        android.util.Log.e("qqqqqqqqqq", "====ff===555555511===");
        MainActivity.connectStage = 0;
        statusImage.setImageResource(R.drawable.o_retry_but);
        setVpnStatusMsg(R.string.label_connect_retry);
      }

  }

  /**
   * The progress bar is hidden before the animator is cancelled.
   */
  public final void stopProgressAnim() {
    ViewUtil.invisibleView(connectingProgress);
    if (progressAnimator != null) {
      // Removing listeners before cancel keeps ProgressAnimListener from receiving the cancel and
      // end callbacks that Animator.cancel would send.
      progressAnimator.removeAllListeners();
      progressAnimator.cancel();
    }
  }

  /**
   * fromRestart is true when the call comes from resumeAnims. It suppresses the CONNECTED toast,
   * analytics event and interstitial, and allows the button morph repair.
   */
  public void updateState(boolean fromRestart) {
    // Drops the slow-connection chain, failRunnable and any FrameRangeTask not yet run, so each
    // state starts with an empty queue.
    handler.removeCallbacksAndMessages(null);

    connectButton.setEnabled(true);

    // If no context was ever set, vpnManager stays null and the whole state switch is skipped.
    if (vpnManager == null) {
      if (context != null) {
        vpnManager = VpnManager.getOrCreate(context.getApplicationContext());
      }
    }

    if (vpnManager != null) {
      if (VpnManager.state == VpnState.IDLE) {
        // An IDLE state with the service still up is promoted to CONNECTED through the manager
        // rather than drawn here.
        if (SignalService.isConnected()) {
          vpnManager.updateState(VpnState.CONNECTED);
        } else {
          showReadyState();
        }
      } else if (VpnManager.state == VpnState.CONNECTING) {
        // An attempt still running just after the slow-connection chain's last message (28 s)
        // fails; a state change before that drops it with the rest of the queue.
        handler.postDelayed(failRunnable, 30000);
        stopMomentAnim();
        stopLightingAnim();
        android.util.Log.e("qqqqqqqqqq", "=======3333333dd===");
        setVpnStatusMsg(R.string.label_run_normal);

        // Below the memory threshold, CONNECTING shows only the message, with no progress
        // animation, Lottie or slow-connection chain; failRunnable still runs.
        if (hasEnoughMemory()) {
          connectingProgress.setProgress(0);
          // Six keyframes over 2500 ms give five 500 ms segments, so progress is 30 at 1 s, 150 at
          // 2 s and 240 at the end.
          progressAnimator = ObjectAnimator.ofInt(connectingProgress, "progress", 0, 10, 30, 70, 150, 240);
          progressAnimator.setDuration(2500);
          progressAnimator.removeAllListeners();
          progressAnimator.addListener(new ProgressAnimListener(VpnStatusView.this));
          progressAnimator.start();

          // The frame range depends on where the composition came from. A fresh load plays 0–24
          // and does not start the message chain; a cached one plays from -3 to 15 and posts
          // message 1 after 5 s.
          connectingComposition = AppDataStore.getInstance().getComposition("connecting");
          if (connectingComposition == null) {
            loadLottie("connecting.json", new LottieListener<LottieComposition>() {
              @Override public void onResult(LottieComposition composition) {
                connectingComposition = composition;
                AppDataStore.getInstance().putComposition("connecting", composition);

                // Plays only if the attempt is still running when loading ends.
                if (vpnManager.isConnecting()) {
                  handler.post(new ConnectingStartTask(0, 24));
                }
              }
            });
          } else {
            handler.post(new ConnectingStartTask(-3, 15));

            handler.sendEmptyMessageDelayed(1, 5000);
          }
        }
      } else if (VpnManager.state == VpnState.CONNECTED) {
        stopMomentAnim();
        stopLightingAnim();
        stopProgressAnim();
        android.util.Log.d("qqqqqqqqqq","========="+fromRestart);
        // connectStage 1 marks the connected stage, the same value showReadyState and the moment
        // chain set next to the disconnect image.
        MainActivity.connectStage = 1;
        if (!fromRestart) {
          android.util.Log.d(">>>>----", "VPN conneted ---- 02-- ");
          Toast.makeText(context, "VPN Connected", Toast.LENGTH_SHORT).show();
          android.util.Log.d(">>>>----", "splash_act_oncreate ");
          MyApplicationContext.analytics.logEvent("VPN_Connected_Successful", MyApplicationContext.analyticsBundle);
          Random random = new Random();
          // nextInt(n) returns 0 to n-1, so the ad shows with chance 1/n; a rate of "3" gives one
          // connect in three. successAdRate must parse to a positive int, or parseInt or nextInt
          // throws.
          int num = random.nextInt(Integer.parseInt(AdConfig.successAdRate));
          if (num == 0)
            InterstitialAdManager.showInterstitial(context, "ConnectSucces");
        }

        connectTimeText.setVisibility(View.VISIBLE);
        statusImage.setImageResource(R.drawable.o_disconnect_but);
        setVpnStatusMsg(R.string.label_connect_succ);

        // A progress other than 100 after a restart means the button lost its completed look;
        // MorphCompleteTask morphs it again if the VPN is still connected when it runs.
        if (fromRestart && connectButton.getProgress() != 100) {
          Log.i("VpnStatusView",
              "Fix button display status error in case of manually killing application!");

          handler.post(new MorphCompleteTask());
        }


        // Frames 25–79 of the result composition loop as the connected animation.
        if (hasEnoughMemory()) {
          connectResultComposition = AppDataStore.getInstance().getConnectResult();
          if (connectResultComposition == null) {
            loadLottie("connect_result.json", new LottieListener<LottieComposition>() {
              @Override public void onResult(LottieComposition composition) {
                connectResultComposition = composition;
                AppDataStore.getInstance().putComposition("connect_result", composition);
                if (VpnManager.state == VpnState.CONNECTED) {
                  handler.post(new ConnectedLottieTask(fromRestart, 25, 79));
                }
              }
            });
          } else {
            handler.post(new ConnectedLottieTask(fromRestart, 25, 79));
          }
        }

        // Re-enabled here, in case something disabled the button during the attempt.
        setConnectEnabled(true);
      } else if (VpnManager.state == VpnState.ERROR) {
        showFailState();
      } else if (VpnManager.state == VpnState.FAIL) {
        showFailState();
      } else if (VpnManager.state == VpnState.DISCONNECT) {
        showReadyState();
      } else if (VpnManager.state == VpnState.NET_ERROR) {
        stopMomentAnim();
        stopLightingAnim();
        stopProgressAnim();

        // The tunnel is stopped, and the event logged, only while the service still reports
        // connected.
        if (SignalService.isConnected()) {
          AdLog.logEvent(context, "vpn_auto_disconn_net_error", null);
          vpnManager.runDisconnectTask(null);
        }

        // Unlike the other states, this path has no memory check, and the callback posts without
        // rechecking the state.
        connectResultComposition = AppDataStore.getInstance().getConnectResult();
        if (connectResultComposition == null) {
          // A network error ended the connection: the retry image, as for a failure.
          MainActivity.connectStage = 0;
          android.util.Log.d(">>>>----", "VPN conneted ---- 03-- ");
          statusImage.setImageResource(R.drawable.o_retry_but);
          loadLottie("connect_result.json", new LottieListener<LottieComposition>() {
            @Override public void onResult(LottieComposition composition) {
              connectResultComposition = composition;
              AppDataStore.getInstance().putComposition("connect_result", composition);
              handler.post(new ConnectLottieTask(0, 24));
            }
          });
        } else {
          handler.post(new ConnectLottieTask(0, 24));
        }
      }
    }
  }

  /**
   * Runs 150 ms after a fresh connect on delayHandler. It calls MainActivity.onDoNothing only when
   * the server-icon tap preference is off and there is either no saved connection info or its
   * connStatus is 1.
   */
  public class DelayedAdTask implements Runnable {
    @Override public void run() {
      Context context = VpnStatusView.this.context;
      VpnConnInfo info = VpnPrefs.getVpnConnInfo(context);
      boolean serverIconTapOn = VpnPrefs.isServerIconTapEnabled(context);
      if (!serverIconTapOn && (info == null || info.connStatus == 1)) {
        ((MainActivity) VpnStatusView.this.context).onDoNothing();
      }
    }
  }

  /**
   * Connecting loop. It hides the thunders image and loops the given frames of the connecting
   * composition.
   */
  public class ConnectingStartTask extends FrameRangeTask {
    public ConnectingStartTask(int minFrame, int maxFrame) {
      super(minFrame, maxFrame);
    }

    @Override public void run() {
      ViewUtil.hideView(thunders);

      playMainAnim(connectingComposition, minFrame, maxFrame, true, null);
    }
  }

  /**
   * Connected loop. It also sets the button text to the connected label and, for a fresh connect
   * only, queues DelayedAdTask.
   */
  public class ConnectedLottieTask extends FrameRangeTask {
    /**
     * The default is always replaced by the constructor argument.
     */
    public boolean fromRestart = true;

    public ConnectedLottieTask(boolean fromRestart, int minFrame, int maxFrame) {
      super(minFrame, maxFrame);
      this.fromRestart = fromRestart;
    }

    @Override public void run() {
      ViewUtil.hideView(thunders);

      connectButton.setText(R.string.op_connected);

      playMainAnim(connectResultComposition, minFrame, maxFrame, true, null);

      if (!fromRestart) {
        // Only for a fresh connect. It runs 150 ms later on
        // delayHandler.
        delayHandler.postDelayed(new DelayedAdTask(), 150);
      }
    }
  }

  /**
   * Network-error loop over the result composition; updateState posts it with frames 0–24.
   */
  public class ConnectLottieTask extends FrameRangeTask {
    public ConnectLottieTask(int minFrame, int maxFrame) {
      super(minFrame, maxFrame);
    }

    @Override public void run() {
      ViewUtil.hideView(thunders);

      playMainAnim(connectResultComposition, minFrame, maxFrame, true, null);
    }
  }

  /**
   * Retry loop over the result composition; showFailState posts it with frames 0–24, the same
   * range as ConnectLottieTask.
   */
  public class RetryLottieTask extends FrameRangeTask {
    public RetryLottieTask(int minFrame, int maxFrame) {
      super(minFrame, maxFrame);
    }

    @Override public void run() {
      ViewUtil.hideView(thunders);

      playMainAnim(connectResultComposition, minFrame, maxFrame, true, null);
    }
  }

  /**
   * Ready-state loop over the result composition; showReadyState posts it with frames 80–172.
   */
  public class ConnectSuccessTask extends FrameRangeTask {
    public ConnectSuccessTask(int minFrame, int maxFrame) {
      super(minFrame, maxFrame);
    }

    @Override public void run() {
      ViewUtil.hideView(thunders);

      playMainAnim(connectResultComposition, minFrame, maxFrame, true, null);
    }
  }

  /**
   * Maps the VPN state to a button state and progress. Progress is 100 for connected, 50 with
   * blank text for connecting, -1 with the retry label for the CONNECTED-but-not-isConnected and
   * unknown cases, and 0 otherwise.
   */
  public void updateButtonState() {
    int progress = 0;
    CircularProgressButton.State state =
        CircularProgressButton.State.PROGRESS;

    VpnState vpnState = VpnManager.state;
    // This check comes first, so the CONNECTED branch below runs only when isConnected() returned
    // false.
    if (vpnManager.isConnected()) {
      state = CircularProgressButton.State.PROGRESS;
      progress = 100;
      connectButton.setIdleText(getResources().getString(R.string.op_connected));
      connectButton.setText(R.string.op_connected);
    } else if (vpnState == VpnState.CONNECTING) {
      state = CircularProgressButton.State.IDLE;
      progress = 50;
      connectButton.setIdleText("");
      connectButton.setText("");
    } else if (vpnState == VpnState.DISCONNECT) {
      state = CircularProgressButton.State.COMPLETE;
      connectButton.setIdleText(getResources().getString(R.string.op_connect));
      connectButton.setText(R.string.op_connect);
    } else if (vpnState == VpnState.NET_ERROR) {
      //network error.
      state = CircularProgressButton.State.COMPLETE;
      connectButton.setIdleText(getResources().getString(R.string.op_connect));
      connectButton.setText(R.string.op_connect);
    } else if (vpnState == VpnState.IDLE) {
      state = CircularProgressButton.State.PROGRESS;
      connectButton.setIdleText(getResources().getString(R.string.op_connect));
      connectButton.setText(R.string.op_connect);
    } else if (vpnState == VpnState.CONNECTED) {
      // With the service down, the button falls back to the connect label at progress 0; with the
      // service up, it shows the retry label at -1.
      if (!SignalService.isConnected()) {
        state = CircularProgressButton.State.PROGRESS;
        connectButton.setIdleText(getResources().getString(R.string.op_connect));
        connectButton.setText(R.string.op_connect);
      } else {
        state = CircularProgressButton.State.PROGRESS;
        progress = -1;
        connectButton.setIdleText(getResources().getString(R.string.op_retry));
        connectButton.setText(R.string.op_retry);
      }
    } else {
      state = CircularProgressButton.State.PROGRESS;
      progress = -1;
      connectButton.setIdleText(getResources().getString(R.string.op_retry));
      connectButton.setText(R.string.op_retry);
    }

    // The state is set before the progress, so the progress applies to the state just chosen.
    connectButton.setState(state);
    connectButton.setProgress(progress);
  }

  /**
   * Plays the connect "moment" sequence: connecting frames 40–55 once (with lighting frames 28–56
   * once when loaded), then MomentEndListener plays the success moment, then ShowStatusListener
   * shows the message and calls listener.
   */
  public void setLottieMomentAndLight(AnimEndListener listener) {
    // The message stays hidden through the sequence because playLottie is called directly, not
    // through playMainAnim, which would show it.
    ViewUtil.hideView(statusMsg);
    connectingComposition = AppDataStore.getInstance().getComposition("connecting");
    ViewUtil.hideView(thunders);

    // When the composition has to be loaded, stage 1 and the disconnect image are set right away,
    // and the sequence plays only if the attempt is still connecting when loading ends.
    if (connectingComposition == null) {
      MainActivity.connectStage = 1;
      android.util.Log.d(">>>>----", "VPN conneted ---- 04-- ");

                statusImage.setImageResource(R.drawable.o_disconnect_but);

          loadLottie("connecting.json", new LottieListener<LottieComposition>() {
            @Override public void onResult(LottieComposition composition) {
              connectingComposition = composition;
              ViewUtil.hideView(thunders);
              AppDataStore.getInstance().putComposition("connecting", composition);
              if (vpnManager.isConnecting()) {
                if (lightingComposition != null) {
                  playLightingAnim(lightingComposition, 28, 56, false, null);
                }

                // Repeat count 0 means a single pass, so the listener's end callback fires and the
                // chain moves on.
                playLottie(mainLottie, connectingComposition, 40,55,  false,
                    new MomentEndListener(listener));
              }
            }
          });
    } else {
      if (lightingComposition != null) {
        playLightingAnim(lightingComposition, 28, 56, false, null);
      }

      playLottie(mainLottie, connectingComposition, 40,55,  false, new MomentEndListener(listener));
    }
  }

  /**
   * Carries the caller's listener through the chain until ShowStatusListener hands it over.
   */
  public class MomentEndListener extends AnimEndListener {
    public AnimEndListener listener;

    public MomentEndListener(AnimEndListener listener) {
      this.listener = listener;
    }

    /**
     * Second step of the chain started by setLottieMomentAndLight: stop the first moment, then
     * play the success moment.
     */
    @Override public void onAnimEnd(Animator animation) {
      stopMomentAnim();

      // Reads and stores the composition under the key "connect_succ_momemt", spelled as the asset
      // name is.
      connectSuccComposition = AppDataStore.getInstance().getComposition("connect_succ_momemt");
      if (connectSuccComposition == null) {
        MainActivity.connectStage = 1;
        android.util.Log.d(">>>>----", "VPN conneted ---- 05-- ");

                statusImage.setImageResource(R.drawable.o_disconnect_but);

          loadLottie("connect_succ_momemt.json", new LottieListener<LottieComposition>() {
            @Override public void onResult(LottieComposition composition) {
              MainActivity.connectStage = 1;


                    statusImage.setImageResource(R.drawable.o_disconnect_but);

              connectSuccComposition = composition;
              AppDataStore.getInstance().putComposition("connect_succ_momemt", composition);
              playMomentAnim(connectSuccComposition,  new ShowStatusListener(listener));
            }
          });
      } else {
        playMomentAnim(connectSuccComposition,  new ShowStatusListener(listener));
      }
    }
  }

  /**
   * Final link of the moment chain, run when the success moment ends.
   */
  public class ShowStatusListener extends AnimEndListener {
    public AnimEndListener listener;

    public ShowStatusListener(AnimEndListener l) {
      listener = l;
    }

    @Override public void onAnimEnd(Animator animation) {
      ViewUtil.showView(statusMsg);

      // listener.onAnimEnd gets null instead of an Animator. Since the call is posted on handler,
      // a later updateState or a detach that clears the queue drops it.
      handler.post(new Runnable() {
        @Override public void run() {
          if (listener != null) {
            listener.onAnimEnd(null);
          }
        }
      });
    }
  }

  /**
   * Checks isConnected at run time because the state may have changed after the task was posted.
   */
  public class MorphCompleteTask implements Runnable {
    @Override public void run() {
      if (vpnManager.isConnected()) {
        connectButton.morphIdleToComplete();
      }
    }
  }

  // Marks the current connection attempt as failed.
  public Runnable failRunnable = new Runnable() {
    // Logs a server failure with the current node id, or "0" when there is no node.
    @Override public void run() {
      AdLog.logServerFail(context,
          vpnManager.currentNode == null ? "0" : vpnManager.currentNode.id, true);
      // Setting cancelled and clearing listener on the ping state stops an in-flight ping from
      // reporting back for the failed attempt.
      ServerPingState pingState = vpnManager.pingTester;
      if (pingState != null) {
        pingState.cancelled = true;
        pingState.listener = null;
      }
      // While the service still reports connected, FAIL is applied after the disconnect task
      // through StateUpdateTask; otherwise it is applied at once.
      if (SignalService.isConnected()) {
        vpnManager.runDisconnectTask(new StateUpdateTask(vpnManager, VpnState.FAIL));
      } else {
        vpnManager.updateState(VpnState.FAIL);
      }
      // Posted on the manager's main handler, not on this view's handler, so updateState does not
      // clear it.
      vpnManager.mainHandler.post(vpnManager.new ConnectFailureReporter());
    }
  };

  /**
   * Loops on mainLottie. If the status message is hidden, it is shown with a 200 ms fade so it
   * reappears after the moment sequence.
   */
  public void playMainAnim(LottieComposition composition, int minFrame, int maxFrame, boolean autoStart,
      Animator.AnimatorListener listener) {
    if (statusMsg.getVisibility() != View.VISIBLE) {
      ViewUtil.showView(statusMsg);
      fadeIn(statusMsg);
    }

    // Repeat count, composition, range and listeners are all reset in playLottie, so each call
    // replaces whatever mainLottie was playing.
    playLottie(mainLottie, composition, minFrame, maxFrame, autoStart, null);
  }

  /**
   * The alpha runs from 0 to 1; the visibility must already be set, which playMainAnim does first.
   */
  private void fadeIn(final View view) {
    AlphaAnimation fadeInAnimation = new AlphaAnimation(0, 1);
    fadeInAnimation.setDuration(200);
    view.startAnimation(fadeInAnimation);
  }

  public void playLightingAnim(LottieComposition composition, int minFrame, int maxFrame, boolean autoStart,
      Animator.AnimatorListener listener) {
    playLottie(lightingLottie, composition, minFrame, maxFrame, autoStart, null);
  }

  /**
   * Speed 0.8 plays frames 0–16 once, a little slower than normal, so the listener gets the end
   * callback.
   */
  public void playMomentAnim(LottieComposition composition,
                             Animator.AnimatorListener listener) {
    momentLottie.setSpeed(0.8f);
    playLottie(momentLottie, composition,  0, 16, false, listener);
  }

  /**
   * Shared player for all three Lottie views. It returns false, with no other change, when the
   * view or composition is null, and true otherwise.
   */
  public boolean playLottie(LottieAnimationView lottieAnimationView, LottieComposition composition, int minFrame,
                            int maxFrame, boolean autoStart, Animator.AnimatorListener listener) {
    if (lottieAnimationView == null || composition == null) {
      Log.d("VpnStatusView", "lottieAnimationView or composition is Null!");
      return false;
    }

    // A repeat count of -1 loops forever (ValueAnimator.INFINITE); 0 plays once. Only single
    // passes end and fire the listener.
    lottieAnimationView.setRepeatCount(autoStart ? -1 : 0);
    try {
      // A failure here is printed and ignored, and playback still starts with whatever composition
      // the view already holds.
      lottieAnimationView.setComposition(composition);
    } catch (Exception e) {
      e.printStackTrace();
    }
    // Clears earlier listeners so a replaced chain step cannot fire later; only the listener
    // passed to the latest call remains.
    lottieAnimationView.removeAllAnimatorListeners();

    if (listener != null) {
      lottieAnimationView.addAnimatorListener(listener);
    }

    // The range is set after the composition because Lottie clamps it against the composition's
    // frames.
    lottieAnimationView.setMinAndMaxFrame(minFrame,maxFrame);

    lottieAnimationView.playAnimation();

    return true;
  }

  public LottieAnimationView getMainLottie() {
    return mainLottie;
  }

  /**
   * Cancels, then hides; the next play call does not unhide it.
   */
  public void stopMomentAnim() {
    momentLottie.cancelAnimation();
    ViewUtil.hideView(momentLottie);
  }

  public void stopLightingAnim() {
    lightingLottie.cancelAnimation();
    ViewUtil.hideView(lightingLottie);
  }

  /**
   * Runs resumeAnims, which redraws from the current state with fromRestart true.
   */
  @Override public void onAttachedToWindow() {
    super.onAttachedToWindow();
    attached = true;

    resumeAnims();
  }

  /**
   * Drops the pending chain messages and animation tasks; resumeAnims posts them again when the
   * view is attached again.
   */
  @Override public void onDetachedFromWindow() {
    attached = false;
    handler.removeCallbacksAndMessages(null);
    super.onDetachedFromWindow();
  }

  @SuppressLint("WrongConstant")
  public void resumeAnims() {
    // fromRestart is true, so reattaching never repeats the connected toast, event or ad.
    updateState(true);
    // The refresh arrow is checked first; starting it hides the retry arrow, so its block then
    // finds that arrow hidden.
    if (refreshArrow != null && refreshArrow.getVisibility() == View.VISIBLE) {
      if (refreshAnimSet != null) {
        refreshAnimSet.start();
        stopRetryAnim();
      }
    }

    if (retryArrow != null && retryArrow.getVisibility() == View.VISIBLE) {
      if (retryAnimSet != null) {
        retryAnimSet.start();
        stopRefreshAnim();
      }
    }
  }

  @SuppressLint("WrongConstant")
  public void startRefreshAnim() {
    // Built once and then reused by later calls and by resumeAnims.
    if (refreshAnimSet == null) {
      refreshAnimSet = new AnimatorSet();
      ObjectAnimator animator = SignalAnimUtil.obtainTranslateYAnimator(refreshArrow, 1000, -15, 0, 5);
      animator.setRepeatMode(ObjectAnimator.REVERSE);
      // REVERSE with INFINITE makes the arrow bob back and forth until stopRefreshAnim cancels it.
      animator.setRepeatCount(ObjectAnimator.INFINITE);

      refreshAnimSet.playTogether(animator);
    }

    // Skips start when already running, so repeated calls do not restart the motion.
    if (!refreshAnimSet.isRunning()) {
      refreshAnimSet.start();
    }

    stopRetryAnim();
  }

  /**
   * The arrow is hidden even when no set was ever built.
   */
  public void stopRetryAnim() {
    if (retryAnimSet != null) {
      retryAnimSet.cancel();
    }
    ViewUtil.hideView(retryArrow);
  }

  public void stopRefreshAnim() {
    if (refreshAnimSet != null) {
      refreshAnimSet.cancel();
    }
    ViewUtil.hideView(refreshArrow);
  }

  public void setConnectEnabled(boolean state) {
    if (connectButton != null) {
      connectButton.setEnabled(state);
    }
  }

  /**
   * Changes only the idle text, not the text currently shown.
   */
  public void setConnectBtnText(int text) {
    if (connectButton != null) {
      connectButton.setIdleText(getResources().getString(text));
    }
  }

  /**
   * Reports the flag kept by the attach and detach callbacks, not the framework's own attachment
   * state.
   */
  @Override
  public boolean isAttachedToWindow() {
    return attached;
  }

  /**
   * Each asset name gets the "thunder_" prefix, so "lighting.json" loads "thunder_lighting.json";
   * the composition reaches the listener's onResult.
   */
  public void loadLottie(String assetName, LottieListener<LottieComposition> listener) {
    ConnectCache.Assets.load(context, "thunder_" + assetName, listener);
  }
}
