/*
 * Declares the platform calls as Retrofit methods. Each path is relative and resolves against the
 * base URL the service is created with, as FrameApiCall does with the platform REST URL. All of
 * them except the error-log upload are form-urlencoded POSTs with one field, "params", holding a
 * JSON string, and each returns an RxJava Observable of BaseData.
 */
package com.quaralia.app.restapi;

import com.quaralia.app.bean.UpdateBean;
import com.quaralia.core.rxjava.bean.BaseData;
import com.google.gson.JsonObject;

import io.reactivex.Observable;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

/**
 * Platform REST API: POST <platform url>/<method name>, one form field "params" holding a JSON string.
 */
public interface ISystemApi {

    @FormUrlEncoded
    @POST("appHotStart")
    Observable<BaseData<JsonObject>> appHotStart(@Field("params") String json);

    @FormUrlEncoded
    @POST("checkLoginId")
    Observable<BaseData<JsonObject>> checkLoginId(@Field("params") String json);

    @FormUrlEncoded
    @POST("sendSmsCode")
    Observable<BaseData<JsonObject>> sendSmsCode(@Field("params") String json);

    @FormUrlEncoded
    @POST("smsLogin")
    Observable<BaseData<JsonObject>> smsLogin(@Field("params") String json);

    @FormUrlEncoded
    @POST("faceLogin")
    Observable<BaseData<JsonObject>> faceLogin(@Field("params") String json);

    @FormUrlEncoded
    @POST("verifySms")
    Observable<BaseData<JsonObject>> verifySms(@Field("params") String json);

    @FormUrlEncoded
    @POST("checkPassword")
    Observable<BaseData<JsonObject>> checkPassword(@Field("params") String json);

    @FormUrlEncoded
    @POST("changePasswordBySms")
    Observable<BaseData<JsonObject>> changePasswordBySms(@Field("params") String json);

    @FormUrlEncoded
    @POST("addMyApplication")
    Observable<BaseData<JsonObject>> addMyApplication(@Field("params") String json);

    @FormUrlEncoded
    @POST("delMyApplication")
    Observable<BaseData<JsonObject>> delMyApplication(@Field("params") String json);

    @FormUrlEncoded
    @POST("getCardApplications")
    Observable<BaseData<JsonObject>> getCardApplications(@Field("params") String json);

    @FormUrlEncoded
    @POST("getAllApplication")
    Observable<BaseData<JsonObject>> getAllApplication(@Field("params") String json);

    @FormUrlEncoded
    @POST("getAppQuickStart")
    Observable<BaseData<JsonObject>> getAppQuickStart(@Field("params") String json);

    @FormUrlEncoded
    @POST("getAppStartParams")
    Observable<BaseData<JsonObject>> getAppStartParams(@Field("params") String json);

    /**
     * Its result is read as the tab's portal groups described by PortalBean.
     */
    @FormUrlEncoded
    @POST("getPortal")
    Observable<BaseData<JsonObject>> getPortal(@Field("params") String json);

    @FormUrlEncoded
    @POST("getTabList")
    Observable<BaseData<JsonObject>> getTabList(@Field("params") String json);

    /**
     * The path spelling must match the server's, so it stays exactly as written.
     */
    @FormUrlEncoded
    @POST("getCardByProtalGuid")
    Observable<BaseData<JsonObject>> getCardByProtalGuid(@Field("params") String json);

    /**
     * Returns the card list that ICardBean describes for the card-order page.
     */
    @FormUrlEncoded
    @POST("getCanOperateCard")
    Observable<BaseData<JsonObject>> getCanOperateCard(@Field("params") String json);

    @FormUrlEncoded
    @POST("orderMyCard")
    Observable<BaseData<JsonObject>> orderMyCard(@Field("params") String json);

    @FormUrlEncoded
    @POST("addReliableBySms")
    Observable<BaseData<JsonObject>> addReliableBySms(@Field("params") String json);

    @FormUrlEncoded
    @POST("addReliableByDeviceCode")
    Observable<BaseData<JsonObject>> addReliableByDeviceCode(@Field("params") String json);

    @FormUrlEncoded
    @POST("addReliableByFace")
    Observable<BaseData<JsonObject>> addReliableByFace(@Field("params") String json);

    @FormUrlEncoded
    @POST("getDeviceCode")
    Observable<BaseData<JsonObject>> getDeviceCode(@Field("params") String json);

    /**
     * Unlike the rest, the result is typed as UpdateBean, so Gson fills that class instead of a
     * raw JsonObject.
     */
    @FormUrlEncoded
    @POST("update")
    Observable<BaseData<UpdateBean>> update(@Field("params") String json);

    /**
     * Multipart: part "params" = URI-encoded device JSON, part "file" = the crash log file.
     */
    @Multipart
    @POST("uploaderrorlog")
    Observable<BaseData<JsonObject>> uploaderrorlog(@Part("params") RequestBody deviceInfo, @Part MultipartBody.Part file);
}
