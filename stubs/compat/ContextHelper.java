// Stand-in for the support library's context helper.
package compat;

import android.content.Context;

public final class ContextHelper {
    /** The context whose storage is readable before the user unlocks the device (API 24+). */
    public static Context deviceProtectedContext(Context context) {
        // This stub makes no API level check, unlike the support library's helper, which returns
        // null below API 24.
        return context.createDeviceProtectedStorageContext();
    }
}
