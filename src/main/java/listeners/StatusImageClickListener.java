/*
 * Forwards clicks on the status image to the status view's connect-button listener.
 */
package listeners;

import android.view.View;

import com.galrono.photovideomakerwithmusic.view.VpnStatusView;

/**
 * The big status image acts as the connect button.
 */
public class StatusImageClickListener implements View.OnClickListener {
    public final VpnStatusView statusView;

    public StatusImageClickListener(VpnStatusView statusView) {
        this.statusView = statusView;
    }

    @Override
    public void onClick(View v) {
        // Passes the connect button rather than the clicked image, so the shared listener handles
        // it as a tap on the button.
        statusView.clickListener.onClick(statusView.connectButton);
    }
}
