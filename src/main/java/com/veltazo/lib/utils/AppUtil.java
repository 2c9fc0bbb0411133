/*
 * Static helpers for device and package facts. Lookups that fail give neutral values: "" or 0 for
 * the version, nothing done for the status bar, and false for battery optimisation when no
 * PowerManager is found.
 */
package com.veltazo.lib.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.PowerManager;
import android.text.TextUtils;
import android.view.View;

import com.veltazo.lib.utils.model.AppInfo;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class AppUtil {

    public static int getSdkInt() {
        return Build.VERSION.SDK_INT;
    }

    public static String getPhoneModel() {
        return Build.MODEL;
    }

    public static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        // An unknown package or a missing versionName both give "".
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    public static int getIntVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        // 0 when the package info cannot be read.
        return info == null ? 0 : info.versionCode;
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            Log.printException(e);
            return null;
        }
    }

    /**
     * Collapses the notification shade (the status bar service's collapsePanels); does nothing
     * where the system refuses.
     */
    public static void collapseStatusBar(Context context) {
        try {
            // "statusbar" is a system service with no public API, so collapsePanels is looked up
            // by reflection; a missing method, a refusal or any other error is caught and logged.
            Object statusBar = context.getSystemService("statusbar");
            if (statusBar != null) {
                statusBar.getClass().getMethod("collapsePanels").invoke(statusBar);
            }
        } catch (Throwable e) {
            Log.printException(e);
        }
    }

    public static boolean isIgnoringBatteryOptimizations(Context context) {
        // Below Android M there are no battery optimisations to exempt from, so the app counts as
        // ignoring them.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        return powerManager != null && powerManager.isIgnoringBatteryOptimizations(context.getPackageName());
    }

    public static boolean isRTLDirection() {
        return TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL;
    }

    /**
     * The installed apps that have a launcher entry, other than this one, one entry per package.
     */
    public static List<AppInfo> getAllAppInfo(Context context) {
        PackageManager pm = context.getPackageManager();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        List<AppInfo> infos = new ArrayList<>();
        Set<String> seen = new HashSet<>();
        for (ResolveInfo resolveInfo : pm.queryIntentActivities(intent, 0)) {
            String packageName = resolveInfo.activityInfo.packageName;
            // Skips this app, and any package after its first launcher activity, so an app with
            // two launcher entries appears once, with the first activity returned.
            if (TextUtils.equals(packageName, context.getPackageName()) || !seen.add(packageName)) {
                continue;
            }
            AppInfo info = new AppInfo();
            info.setPackageName(packageName);
            info.setActivityName(resolveInfo.activityInfo.name);
            CharSequence label = resolveInfo.loadLabel(pm);
            // A null label falls back to the package name.
            info.setAppName(label == null ? packageName : label.toString());
            info.setIcon(resolveInfo.loadIcon(pm));
            infos.add(info);
        }
        return infos;
    }
}
