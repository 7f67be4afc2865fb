/*
 * Builds Retrofit calls for the binding and QR-certificate endpoints, using the session's REST URL
 * as the base. Each factory creates the service, packs its arguments into a JSON object and passes
 * that JSON's text as the single params form field. It returns an unexecuted Call, or null when
 * the service can't be created, so callers must check for null.
 */
package com.quaralia.app.project.restapi;

import android.text.TextUtils;

import com.quaralia.app.project.utils.BYTCommomUtils;
import com.google.gson.JsonObject;

import frame.platform.core.net.ApiClient;
import core.util.common.UserSession;
import frame.platform.core.util.device.InputMethodUtils;
import platform.mobile.core.application.AppContext;

import okhttp3.ResponseBody;

import retrofit2.Call;

public class BYTApiCall {

    public static String getDefalutBaseUrl(String baseUrl) {
        // Same trailing-"/" rule as the bid-opening helper, but the fallback comes from the user
        // session's REST URL. A null URL stays null.
        if (TextUtils.isEmpty(baseUrl)) {
            baseUrl = UserSession.getInstance().getRestUrl();
        }
        return null != baseUrl && !baseUrl.endsWith("/") ? baseUrl + "/" : baseUrl;
    }

    /**
     * 获取绑定用户信息
     */
    public static Call<ResponseBody> getInformation() {
        IBYTApi api = ApiClient.createService(getDefalutBaseUrl(""), IBYTApi.class);
        if (api == null){
            return null;
        }
        JsonObject params = new JsonObject();
        // The device id identifies this phone to the binding lookup.
        params.addProperty("imei", InputMethodUtils.getDeviceId(AppContext.getContext()));
        return api.getInformation(params.toString());
    }

    /**
     * 发送短信验证码
     *
     * @param phone 手机号
     */
    public static Call<ResponseBody> sendMessage(String phone) {
        IBYTApi api = ApiClient.createService(getDefalutBaseUrl(""), IBYTApi.class);
        if (api == null){
            return null;
        }
        JsonObject params = new JsonObject();
        params.addProperty("mobilephone", phone);
        return api.sendMessage(params.toString());
    }

    /**
     * 平台后台地址
     */
    public static String getPlatformRestUrl() {
        String platformRestUrl = UserSession.getInstance().getPlatformRestUrl();
        // Adds a missing trailing "/", so "host/platform" becomes "host/platform/".
        return !platformRestUrl.endsWith("/") ? platformRestUrl + "/" : platformRestUrl;
    }

    /**
     * 创建二维码
     */
    public static Call<ResponseBody> mcertCreateQr() {
        IBYTApi api = ApiClient.createService(getDefalutBaseUrl(""), IBYTApi.class);
        if (api == null){
            return null;
        }
        JsonObject params = new JsonObject();
        // Both QR calls send the token from BYTCommomUtils.getBztToken(). Validation also sends
        // the qrcodeid that mcertCreateQr returned.
        params.addProperty("token", BYTCommomUtils.getBztToken());
        return api.mcertCreateQr(params.toString());
    }

    /**
     * 校验二维码签名信息
     */
    public static Call<ResponseBody> mcertSignInfoValid(String qrcodeid) {
        IBYTApi api = ApiClient.createService(getDefalutBaseUrl(""), IBYTApi.class);
        if (api == null){
            return null;
        }
        JsonObject params = new JsonObject();
        params.addProperty("token", BYTCommomUtils.getBztToken());
        params.addProperty("qrcodeid", qrcodeid);
        return api.mcertSignInfoValid(params.toString());
    }
}
