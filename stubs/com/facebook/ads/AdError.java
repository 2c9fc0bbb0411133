package com.facebook.ads;

/**
 * Stand-in for the Facebook Audience Network load error.
 */
public class AdError {
    /** Error code of a load that found no ad. */
    public static final int NO_FILL_ERROR_CODE = 1001;

    /**
     * These are public fields here, while the SDK's AdError gives its code and message through
     * getErrorCode and getErrorMessage.
     */
    public final int errorCode;
    public final String errorMessage;

    public AdError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }
}
