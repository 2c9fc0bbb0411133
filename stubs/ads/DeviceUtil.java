// Stand-in for the ad SDK's device checks: the screen lock and whether the app can be seen.
package ads;

import android.app.KeyguardManager;
import android.content.Context;
import android.os.PowerManager;

public class DeviceUtil {
    public boolean isLocked(Context context) {
        KeyguardManager keyguard = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        return keyguard != null && keyguard.isKeyguardLocked();
    }

    /** The app counts as in the background while the screen is off or locked. */
    public boolean isInBackground(Context context) {
        PowerManager power = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        return power == null || !power.isInteractive() || isLocked(context);
    }
}
