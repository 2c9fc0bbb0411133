/*
 * Animator listener tied to a status view: it shows the view's connecting progress when the
 * animation starts and, at each end, either restarts the animation or hides the progress.
 */
package listeners;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.galrono.photovideomakerwithmusic.view.VpnStatusView;
import com.veltazo.lib.utils.ViewUtil;

/**
 * Shows the connecting progress bar while its animation runs, and runs the animation again for as
 * long as the VPN is still connecting.
 */
public class ProgressAnimListener extends AnimatorListenerAdapter {
    public final VpnStatusView statusView;

    public ProgressAnimListener(VpnStatusView statusView) {
        this.statusView = statusView;
    }

    @Override
    public void onAnimationStart(Animator animation) {
        ViewUtil.showView(statusView.connectingProgress);
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        if (statusView.vpnManager.isConnecting()) {
            // Restarting from onAnimationEnd loops the animation until isConnecting returns false.
            animation.start();
        } else {
            // INVISIBLE rather than GONE keeps the layout from shifting when the bar disappears.
            ViewUtil.invisibleView(statusView.connectingProgress);
        }
    }
}
