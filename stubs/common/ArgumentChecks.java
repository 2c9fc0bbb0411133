package common;

/**
 * Stand-in for the Google Play services argument checks used before building an ad loader.
 */
public class ArgumentChecks {
    public static <T> T checkNotNull(T reference, Object message) {
        if (reference == null) {
            throw new NullPointerException(String.valueOf(message));
        }
        return reference;
    }
}
