// Stand-in for the ad SDK's overlay launcher: keeps each overlay it is asked to launch (the
// overlay activity is not rebuilt).
package adruntime;

import android.content.Context;

import com.google.android.gms.ads.internal.overlay.AdOverlayInfoParcel;

import java.util.ArrayList;
import java.util.List;

public final class OverlayLauncher {
    public final List<AdOverlayInfoParcel> launched = new ArrayList<>();

    public synchronized void launch(Context context, AdOverlayInfoParcel overlay, boolean newTask) {
        launched.add(overlay);
    }
}
