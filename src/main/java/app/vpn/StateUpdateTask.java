/*
 * Task listener that, once its task succeeds, stores a fixed VPN state on the manager and then
 * posts a status broadcast.
 */
package app.vpn;

/**
 * Task for updating VPN state.
 */
public class StateUpdateTask extends VpnManager.EmptyTaskListener {
    public final VpnState state;
    public final VpnManager vpnManager;

    public StateUpdateTask(VpnManager vpnManager, VpnState state) {
        // EmptyTaskListener is an inner class of VpnManager, so the qualified super call binds
        // each instance to that manager.
        vpnManager.super();
        this.vpnManager = vpnManager;
        this.state = state;
    }

    @Override
    public void onSuccess(Object result) {
        vpnManager.updateState(state);
        vpnManager.mainHandler.post(vpnManager.new StatusBroadcaster());
    }
}
