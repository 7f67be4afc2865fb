/*
 * Declares four Retrofit POST endpoints for face features, comparison, deletion and queries, each
 * taking a caller-built request body. Each is sent with a JSON content-type header and returns the
 * raw response body as a Call that runs only when executed or enqueued.
 */
package com.quaralia.arcface.restapi;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;

/**
 * 网络接口定义
 */
public interface FaceApi
{

    @Headers("Content-type:application/json;charset=UTF-8")
    @POST("face/computefeature")
    Call<ResponseBody> faceAddFuture(@Body RequestBody requestBody);

    @Headers("Content-type:application/json;charset=UTF-8")
    @POST("face/comparefacedat")
    Call<ResponseBody> faceCompare(@Body RequestBody requestBody);

    @Headers("Content-type:application/json;charset=UTF-8")
    @POST("face/del")
    Call<ResponseBody> faceDel(@Body RequestBody requestBody);

    @Headers("Content-type:application/json;charset=UTF-8")
    @POST("face/query")
    Call<ResponseBody> queryFace(@Body RequestBody requestBody);
}
