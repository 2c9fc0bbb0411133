/*
 * Groups static helpers for the connect screen: Assets starts a background load of a Lottie
 * composition from assets, JsonLoader loads one synchronously and returns a result that holds
 * either the composition or the error, and Units turns dp into pixels. The nested classes share no
 * state; both loaders go through LottieCompositionFactory.
 */
package cache;

import android.content.Context;
import android.content.res.Resources;

import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieCompositionFactory;
import com.airbnb.lottie.LottieListener;
import com.airbnb.lottie.LottieResult;

/**
 * Loads the connect animations (Lottie JSON in assets) and converts sizes.
 */
public class ConnectCache {

    public static class Assets {
        /**
         * Loads the asset in the background; the listener gets the composition on the main
         * thread. Lottie caches it by asset name.
         */
        public static void load(Context context, String assetName, LottieListener<LottieComposition> listener) {
            // The returned task runs in the background; the listener is only called on success, as
            // a failure goes to failure listeners.
            LottieCompositionFactory.fromAsset(context, assetName).addListener(listener);
        }
    }

    public static class JsonLoader {
        /**
         * Loads the asset on the calling thread. The result holds either the composition or the
         * exception.
         */
        public static LottieResult<LottieComposition> loadResult(Context context, String assetName) {
            // Blocks the calling thread while the JSON is read and parsed.
            return LottieCompositionFactory.fromAssetSync(context, assetName);
        }
    }

    public static class Units {
        public static int dpToPx(int dp) {
            // Uses the system display metrics, not those of a context; e.g. density 2.0 turns 16
            // dp into 32 px, and 1.5 turns 5 dp (7.5) into 8.
            return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
        }
    }
}
