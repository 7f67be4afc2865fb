/*
 * Retrofit interface with one form-encoded POST whose params field carries JSON text. Its relative
 * path resolves against the base URL.
 */
package com.quaralia.app.project.restapi;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface IBJMApi {

    /**
     * 云监控视频列表
     */
    @FormUrlEncoded
    @POST("bidopeningapp/getMonitors")
    Call<ResponseBody> getMonitors(@Field("params") String params);
}
