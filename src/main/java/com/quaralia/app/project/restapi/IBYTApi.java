/*
 * Retrofit interface for four form-encoded POST endpoints, each taking one params field that holds
 * the JSON text built in BYTApiCall. The paths have no leading "/", so Retrofit resolves them
 * under the base URL's path rather than at the host root.
 */
package com.quaralia.app.project.restapi;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface IBYTApi {

    /**
     * 获取绑定用户信息
     */
    @FormUrlEncoded
    @POST("bidbind_getinformation")
    Call<ResponseBody> getInformation(@Field("params") String params);

    /**
     * 发送短信验证码
     */
    @FormUrlEncoded
    @POST("bidbind_messagesend")
    Call<ResponseBody> sendMessage(@Field("params") String params);

    /**
     * 创建二维码
     */
    @FormUrlEncoded
    @POST("mcertcreateqr")
    Call<ResponseBody> mcertCreateQr(@Field("params") String params);

    /**
     * 校验二维码签名信息
     */
    @FormUrlEncoded
    @POST("mcertsigninfovalid")
    Call<ResponseBody> mcertSignInfoValid(@Field("params") String params);
}
