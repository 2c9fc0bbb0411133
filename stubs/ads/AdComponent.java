// Stand-in for the ad SDK's component of a loaded ad: its reward listener and view tracker.
package ads;

public interface AdComponent {
    RewardListener rewardListener();

    ViewTracker viewTracker();
}
