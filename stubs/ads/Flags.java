// Stand-in for the ad SDK's switches read by the full-screen ad fragments.
package ads;

public enum Flags {
    /** Refuse to show full-screen ads while the app is in the background. */
    checkBackground,
    /** Report a refused background show. */
    reportBackground,
    /** Show a reward overlay in a fresh web view when the current one allows it. */
    rewardWebView
}
