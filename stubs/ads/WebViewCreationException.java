// Stand-in for the ad SDK's error of a web view that could not be made.
package ads;

public class WebViewCreationException extends Exception {
    public WebViewCreationException(Throwable cause) {
        super(cause);
    }
}
