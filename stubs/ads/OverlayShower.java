// Stand-in for the ad SDK's full-screen ad shower.
package ads;

import android.content.Context;

public interface OverlayShower {
    void show(boolean showBackground, Context context) throws OverlayShowException;
}
