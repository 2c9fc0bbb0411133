// Stand-in for the ad SDK's context of loaded ad content; its callers read none of it.
package ads;

public class ContentContext {
}
