package com.galrono.photovideomakerwithmusic.Data;

import rest.Call;

public interface APIInterface {

    /**
     * Returns a Call that yields an AppList for the given package name.
     */
    Call<AppList> doGetAppList(String packageName);
}
