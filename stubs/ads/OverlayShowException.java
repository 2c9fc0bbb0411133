// Stand-in for the ad SDK's error of a full-screen ad that could not be shown.
package ads;

public class OverlayShowException extends Exception {
    public OverlayShowException(String message) {
        super(message);
    }
}
