/*
 * A plain holder whose session, mtu, address, routes, DNS, configure intent and blackList shape
 * the interface in SignalService.configure; the remaining fields ride along with it.
 */
package com.veltazo.lib.model;

import android.app.PendingIntent;

import java.util.ArrayList;
import java.util.List;

/**
 * What SignalService builds the VPN interface from, filled by VpnManager.createVpnConfig.
 */
public class VpnConfig {

    public String sessionName;
    public PendingIntent configIntent;
    /** The interface address and its prefix length. */
    public String address = "10.8.0.2";
    public int addressPrefix = 32;
    /** Routes as "address/prefix"; the default sends all IPv4 traffic through the tunnel. */
    public List<String> routes = new ArrayList<>(java.util.Collections.singletonList("0.0.0.0/0"));
    public List<String> dnsServers = new ArrayList<>();
    /**
     * 0 leaves the system default, because configure sets the MTU only when it is positive.
     */
    public int mtu;
    public String host;
    public String key;
    public String algo;
    public int[] tcpPorts;
    public int[] udpPorts;
    public long userId;
    public long userToken;
    /** Packages that bypass the tunnel; may be null. */
    public List<String> blackList;
    public boolean supportBt;
}
