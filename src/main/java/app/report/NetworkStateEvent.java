/*
 * Event holding whether the network is connected, under a fixed event name.
 */
package app.report;

public final class NetworkStateEvent extends BaseEvent {
  public boolean connected;

  public NetworkStateEvent() {
    super("com.flurry.android.sdk.NetworkStateEvent");
  }
}
