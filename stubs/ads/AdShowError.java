// Stand-in for the ad SDK's error given to show listeners: a code, a message and a cause.
package ads;

public final class AdShowError {
    public final ErrorCode code;
    public final String message;
    public final AdShowError cause;

    public AdShowError(ErrorCode code, String message, AdShowError cause) {
        this.code = code;
        this.message = message;
        this.cause = cause;
    }
}
