// Stand-in for the ad SDK's web view message handler bound to a reward listener.
package ads;

public final class RewardHandler {
    public final RewardListener listener;

    public RewardHandler(RewardListener listener) {
        this.listener = listener;
    }
}
