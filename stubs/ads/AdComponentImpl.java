// Stand-in for the ad SDK's ad component: holds its reward listener, view tracker and the
// provider of its overlay listener.
package ads;

public class AdComponentImpl implements AdComponent {
    public final RewardListener rewardListener;
    public final ViewTracker viewTracker;
    public final LazyProvider<AdCallbacks> overlayListenerProvider;

    public AdComponentImpl(RewardListener rewardListener, ViewTracker viewTracker, LazyProvider<AdCallbacks> overlayListenerProvider) {
        this.rewardListener = rewardListener;
        this.viewTracker = viewTracker;
        this.overlayListenerProvider = overlayListenerProvider;
    }

    @Override
    public RewardListener rewardListener() {
        return rewardListener;
    }

    @Override
    public ViewTracker viewTracker() {
        return viewTracker;
    }
}
