package adsdk;

/**
 * Stand-in for the Google Mobile Ads SDK's ad request. The app sets no targeting, so a request
 * carries nothing.
 */
public class AdRequestOptions {

    public static class Builder {
        public AdRequestOptions build() {
            return new AdRequestOptions();
        }
    }
}
