// Stand-in for the ad SDK's listener of a full-screen ad's show.
package ads;

public interface ShowListener {
    void onShowFailed(AdShowError error);
}
