// Stand-in for the ad SDK's launcher options; RewardOverlayLauncher reads none.
package ads;

public class LauncherOptions {
}
