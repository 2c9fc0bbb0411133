package datacollection;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import appcore.AppInstance;
import compat.ContextHelper;

public class DataCollectionPreference {
    public final Context context;
    public boolean enabled;
    public final SharedPreferences prefs;

    public DataCollectionPreference(Context context, String preferencesName, AppInstance firebaseApp) {
        Context appContext = context;
        // On API 24 and above, the context from ContextHelper.deviceProtectedContext is used for
        // both the preferences and the package lookup.
        if (Build.VERSION.SDK_INT >= 24) {
            appContext = ContextHelper.deviceProtectedContext(context);
        }
        this.context = appContext;
        this.prefs = appContext.getSharedPreferences("com.google.firebase.common.prefs:" + preferencesName, 0);
        // Precedence is a stored preference value, then the manifest meta-data flag, and otherwise
        // true.
        boolean zDefEnabled = true;
        if (this.prefs.contains("firebase_data_collection_default_enabled")) {
            zDefEnabled = this.prefs.getBoolean("firebase_data_collection_default_enabled", true);
        } else {
            try {
                PackageManager packageManager = this.context.getPackageManager();
                if (packageManager != null) {
                    // 128 is GET_META_DATA, which is required for ai.metaData to be filled in. A
                    // missing package leaves the default of true.
                    ApplicationInfo ai = packageManager.getApplicationInfo(this.context.getPackageName(), 128);
                    if (!(ai == null || ai.metaData == null || !ai.metaData.containsKey("firebase_data_collection_default_enabled"))) {
                        zDefEnabled = ai.metaData.getBoolean("firebase_data_collection_default_enabled");
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
            }
        }
        this.enabled = zDefEnabled;
    }
}
