/*
 * Builds the JSON bodies for the face endpoints and sends them through a FaceApi service created
 * against getUrl(). Each request method first creates the service and returns null if that yields
 * null. Otherwise it returns an unstarted Call that the caller must execute or enqueue. getUrl()
 * resolves the base address lazily and caches it in the shared static faceUrl, so every later
 * request reuses the first address it found.
 */
package com.quaralia.arcface.restapi;

import android.text.TextUtils;

import com.quaralia.core.util.reflect.ResManager;
import com.google.gson.JsonObject;

import platform.mobile.core.application.AppContext;
import core.config.AppConfig;
import frame.platform.core.net.ApiClient;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import okhttp3.MediaType;

import retrofit2.Call;

/**
 * 网络接口调用类
 */
public class FaceApiCall
{

    /**
     * Cached base address. While it is empty, getUrl() looks it up again; assigning a non-empty
     * value beforehand skips both the config and resource lookups.
     */
    public static String faceUrl = "";

    public static Call<ResponseBody> faceAddFuture(String picture, String name, String rowguid) {

        FaceApi faceApi = ApiClient.createService(getUrl(), FaceApi.class);
        if (faceApi == null) {
            return null;
        }
        else {
            JsonObject obj = new JsonObject();
            obj.addProperty("picture", picture);
            obj.addProperty("name", name);
            obj.addProperty("rowguid", rowguid);
            // The add and compare bodies both carry sys fixed to "0"; the delete and query bodies
            // send only rowguid.
            obj.addProperty("sys", "0");
            return faceApi.faceAddFuture(
                    RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), obj.toString()));
        }
    }

    public static Call<ResponseBody> faceCompare(String picture, String userguids) {

        FaceApi faceApi = ApiClient.createService(getUrl(), FaceApi.class);
        if (faceApi == null) {
            return null;
        }
        else {
            JsonObject obj = new JsonObject();
            obj.addProperty("picture", picture);
            // The userguids argument goes out under the same rowguid key that the add call uses
            // for a single id.
            obj.addProperty("rowguid", userguids);
            obj.addProperty("sys", "0");
            return faceApi.faceCompare(
                    RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), obj.toString()));
        }
    }

    public static Call<ResponseBody> faceDel(String rowguid) {

        FaceApi faceApi = ApiClient.createService(getUrl(), FaceApi.class);
        if (faceApi == null) {
            return null;
        }
        else {
            JsonObject obj = new JsonObject();
            obj.addProperty("rowguid", rowguid);
            return faceApi.faceDel(
                    RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), obj.toString()));
        }
    }

    /**
     * 优先取配置中的地址，没有时取资源中的地址，并保证以 / 结尾
     */
    public static String getUrl() {

        // The lookup runs only while the cache is empty. A value from AppConfig wins, and the
        // string resource named face_rest_url is read only when the config value is empty.
        if (TextUtils.isEmpty(faceUrl)) {
            faceUrl = AppConfig.getString("face_rest_url");
            if (TextUtils.isEmpty(faceUrl)) {
                int resId = ResManager.getStringInt("face_rest_url");
                faceUrl = AppContext.getInstance().getString(resId);
            }
        }
        if (!faceUrl.endsWith("/")) {
            faceUrl += "/";
        }
        return faceUrl;
    }

    public static Call<ResponseBody> queryFace(String rowguid) {
        FaceApi faceApi = ApiClient.createService(getUrl(), FaceApi.class);
        if (faceApi == null) {
            return null;
        }
        else {
            JsonObject obj = new JsonObject();
            obj.addProperty("rowguid", rowguid);
            return faceApi.queryFace(
                    RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), obj.toString()));
        }
    }
}
