/*
 * Holds one entry of an app list: display name, package name, icon, activity name and an int
 * status. The fields are public and can also be reached through getters and setters, which read
 * and write them directly without checks.
 */
package com.veltazo.lib.utils.model;

import android.graphics.drawable.Drawable;

/**
 * java doc 应用列表内应用对象，包括图标， app 名称，包名
 */

public class AppInfo {

    public String appName;
    public String packageName;
    public Drawable mIcon;
    public String activityName;
    /**
     * Starts at 0. This class gives no meaning to any value.
     */
    public int status = 0;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public Drawable getIcon() {
        return mIcon;
    }

    public void setIcon(Drawable mIcon) {
        this.mIcon = mIcon;
    }

    public String getActivityName() {
        return activityName;
    }

    public void setActivityName(String activityName) {
        this.activityName = activityName;
    }
}
