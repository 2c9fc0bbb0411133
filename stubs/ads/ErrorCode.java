// Stand-in for the ad SDK's show error codes.
package ads;

public enum ErrorCode {
    INTERNAL_ERROR,
    APP_NOT_FOREGROUND
}
