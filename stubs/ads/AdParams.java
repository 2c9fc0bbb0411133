// Stand-in for the ad SDK's parameters of a loaded ad; its callers read none.
package ads;

public class AdParams {
}
