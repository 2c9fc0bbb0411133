/*
 * Callback interface for connection events; the empty default bodies let each listener implement
 * only the events it needs.
 */
package listener;

import app.vpn.VpnState;
import model.ServerNode;

/**
 * What VpnManager tells its listeners. Every callback defaults to doing nothing.
 */
public interface ConnectionListener {
    /**
     * Carries the new VpnState; the other callbacks report single events, some of them with the
     * node involved.
     */
    default void onStateChanged(VpnState state) {
    }

    default void onPermissionNeeded() {
    }

    default void onAlreadyConnecting() {
    }

    default void onAlreadyConnected() {
    }

    default void onBlocked() {
    }

    default void onServerSwitch() {
    }

    default void onConnectStart() {
    }

    default void onConnected(ServerNode node) {
    }

    default void onConnectFailed() {
    }

    default void onConnectError() {
    }

    default void onDisconnected() {
    }

    default void onNodeChanged(ServerNode node) {
    }

    default void onNodeSelected(ServerNode node) {
    }

    default void onDisconnectProgress(boolean finished) {
    }
}
