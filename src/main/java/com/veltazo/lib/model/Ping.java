/*
 * Holds one host and port for SignalHelper to test; the test may replace port with the fastest
 * port it tried.
 */
package com.veltazo.lib.model;

/**
 * One host to ping. SignalHelper.testPing fills pingTime with the fastest TCP connect time in ms,
 * or -1 when no attempt connected.
 */
public class Ping {

    public String host;
    public int port;
    public long pingTime = -1;

    public Ping(String host, int port) {
        this.host = host;
        this.port = port;
    }
}
