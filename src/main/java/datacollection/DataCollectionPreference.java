/*
 * Decides once, at construction, whether data collection is enabled by default. A value already
 * stored in the named preferences file wins. Otherwise the manifest meta-data key of the same name
 * is used, and true is the fallback when neither is present. On API 24 and later the preferences
 * are opened through a device-protected context.
 */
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
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            appContext = ContextHelper.deviceProtectedContext(context);
        }
        this.context = appContext;
        // The file name is a fixed prefix plus preferencesName, so each name keeps its own stored
        // setting.
        this.prefs = appContext.getSharedPreferences("com.google.firebase.common.prefs:" + preferencesName, Context.MODE_PRIVATE);
        boolean defaultEnabled = true;
        if (this.prefs.contains("firebase_data_collection_default_enabled")) {
            defaultEnabled = this.prefs.getBoolean("firebase_data_collection_default_enabled", true);
        } else {
            try {
                PackageManager packageManager = this.context.getPackageManager();
                if (packageManager != null) {
                    // GET_META_DATA is required for metaData to be filled in. A missing package leaves
                    // the default of true.
                    ApplicationInfo ai = packageManager.getApplicationInfo(this.context.getPackageName(), PackageManager.GET_META_DATA);
                    // Missing application info, missing meta-data or an absent key all keep the
                    // default of true; only an explicit meta-data value changes it.
                    if (!(ai == null || ai.metaData == null || !ai.metaData.containsKey("firebase_data_collection_default_enabled"))) {
                        defaultEnabled = ai.metaData.getBoolean("firebase_data_collection_default_enabled");
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
            }
        }
        this.enabled = defaultEnabled;
    }
}
