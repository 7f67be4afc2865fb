/*
 * Builds Retrofit calls for the bid-opening service, reading its base URL from config when the
 * caller passes none.
 */
package com.quaralia.app.project.restapi;

import android.text.TextUtils;

import com.quaralia.core.util.security.SecurityParam;
import com.google.gson.JsonObject;

import core.config.AppConfig;
import frame.platform.core.net.ApiClient;

import okhttp3.ResponseBody;

import retrofit2.Call;

public class BJMApiCall {

    public static String getDefalutBaseUrl(String bidopeningBaseUrl) {
        // A null or empty argument falls back to config key ejs_bidopening-business-rest-url. A
        // missing trailing "/" is added, so "host/rest" becomes "host/rest/", because Retrofit
        // needs base URLs that end in "/".
        if (TextUtils.isEmpty(bidopeningBaseUrl)) {
            bidopeningBaseUrl = AppConfig.getString("ejs_bidopening-business-rest-url");
        }
        // 兼容后台配置的路径没有"/"的情况
        return null != bidopeningBaseUrl && !bidopeningBaseUrl.endsWith("/") ? bidopeningBaseUrl + "/" : bidopeningBaseUrl;
    }

    /**
     * 云监控视频列表
     */
    public static Call<ResponseBody> getMonitors(String sectionGuid) {
        // Returns null when the secured client can't be created. Otherwise it returns an
        // unexecuted call that sends {"sectionGuid": …} as the params field.
        IBJMApi api = ApiClient.createSecure(getDefalutBaseUrl(""), IBJMApi.class, new SecurityParam());
        if (api == null){
            return null;
        }
        JsonObject params = new JsonObject();
        params.addProperty("sectionGuid", sectionGuid);
        return api.getMonitors(params.toString());
    }
}
