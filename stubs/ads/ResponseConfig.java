// Stand-in for the ad SDK's config of an ad response; its callers read none of it.
package ads;

public class ResponseConfig {
}
