package app.vpn;

/**
 * Enum representing different states of VPN connection.
 */
public enum VpnState {
    IDLE,
    CONNECTING,     // VPN is connecting
    CONNECTED,      // VPN is connected
    /**
     * ERROR is also reported when starting the VPN throws after a successful task.
     */
    ERROR,          // Error occurred
    FAIL,
    DISCONNECT,
    NET_ERROR       // Network error occurred
}
