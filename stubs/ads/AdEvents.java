// Stand-in for the ad SDK's event names.
package ads;

public final class AdEvents {
    public static final class Event {
        public enum Type {
            BACKGROUND_SHOW
        }
    }
}
