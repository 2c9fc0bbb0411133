package adsdk;

/**
 * Stand-in for the Google Mobile Ads SDK's ad listener: a load's and a shown ad's events. The
 * app's listeners override the ones they need.
 */
public abstract class AdEventListener {
    public void onLoaded() {
    }

    public void onLoadFailed(int errorCode) {
    }

    public void onAdOpened() {
    }

    public void onAdClosed() {
    }
}
