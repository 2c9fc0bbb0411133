// Stand-in for the ad SDK's runtime: its device checks, its report config (none is set) and its
// overlay launcher.
package adruntime;

import ads.DeviceUtil;
import ads.LazyProvider;

public final class AdRuntime {
    public static final AdRuntime instance = new AdRuntime();

    public final DeviceUtil util = new DeviceUtil();
    public LazyProvider<Object> reportConfig = () -> null;
    public final OverlayLauncher overlayLauncher = new OverlayLauncher();
}
