package com.quaralia.app.restapi;

import com.quaralia.core.rxjava.bean.BaseData;
import com.google.gson.JsonObject;

import core.util.common.UserSession;
import frame.platform.core.net.ApiClient;

import io.reactivex.Observable;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * Calls of the frame's own REST methods on the platform server.
 */
public class FrameApiCall {

    interface IFrameApi {
        @FormUrlEncoded
        @POST("checkEnableGesturePassword")
        Observable<BaseData<JsonObject>> checkEnableGesturePassword(@Field("params") String json);
    }

    /**
     * Whether the server allows the gesture password for this user; custom {"enablegesturepassword": bool}.
     * Returns null when the service cannot be created.
     */
    public static Observable<BaseData<JsonObject>> checkEnableGesturePassword() {
        IFrameApi api = ApiClient.createService(SystemApiCall.getPlatformRestUrl(), IFrameApi.class);
        if (api == null) {
            return null;
        }
        JsonObject param = new JsonObject();
        param.addProperty("loginid", UserSession.getInstance().getLoginId());
        return api.checkEnableGesturePassword(param.toString());
    }
}
