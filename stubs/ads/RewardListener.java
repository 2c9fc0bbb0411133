// Stand-in for the ad SDK's reward listener of an ad component; the callers call none of it.
package ads;

public interface RewardListener {
}
