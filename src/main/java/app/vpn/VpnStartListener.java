/*
 * Wraps an optional task listener. Each callback is forwarded to the delegate when one is set. On
 * success it also starts the VPN service with a config built from the manager's user info, setting
 * an ERROR state if starting throws.
 */
package app.vpn;

import com.galrono.photovideomakerwithmusic.service.FlyVPNService;
import com.veltazo.lib.SignalHelper;
import com.veltazo.lib.utils.net.BaseTask;

/**
 * Listener for starting VPN connections.
 */
public class VpnStartListener implements BaseTask.OnTaskListener {
    public final BaseTask.OnTaskListener delegate;
    public final VpnManager vpnManager;

    public VpnStartListener(VpnManager vpnManager, BaseTask.OnTaskListener delegate) {
        this.vpnManager = vpnManager;
        this.delegate = delegate;
    }

    @Override
    public void onPrepare() {
        if (delegate != null) delegate.onPrepare();
    }

    @Override
    public void onError() {
        if (delegate != null) delegate.onError();
    }

    @Override
    public void onSuccess(Object result) {
        // The delegate hears of success before the VPN start is attempted, so it still gets
        // onSuccess even when the start then fails.
        if (delegate != null) delegate.onSuccess(result);
        try {
            SignalHelper.getInstance().startVpn(vpnManager.appContext, vpnManager.createVpnConfig(vpnManager.getUserInfo()), FlyVPNService.class);
        } catch (Exception e) {
            // A failure to start the VPN is reported as an error state
            vpnManager.updateState(VpnState.ERROR);
        }
    }
}
