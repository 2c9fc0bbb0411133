/*
 * Retrofit endpoint: GET app_list, relative to the base URL, with query parameter package.
 */
package com.galrono.photovideomakerwithmusic.Data;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface APIInterface {

    @GET("app_list")
    Call<AppList> doGetAppList(@Query("package") String packageName);
}
