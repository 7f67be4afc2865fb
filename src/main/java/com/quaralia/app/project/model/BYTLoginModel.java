/*
 * Implements the login model on top of server API calls and the CcimBridge module bridge. The
 * binding flag and tab list come from direct API requests, and the QR request forwards both
 * outcomes to the caller's callback. Token and user-info requests go through the sso and contact
 * modules. When the session lacks a module, the model answers with a null response instead of a
 * failure, so callers must treat null as "module absent". Results arrive through callbacks, except
 * getIsbind, which returns a cached field.
 */
package com.quaralia.app.project.model;

import android.content.Context;
import android.text.TextUtils;

import com.quaralia.app.project.impl.IBYTLogin;
import com.quaralia.app.project.restapi.BYTApiCall;
import com.quaralia.app.restapi.SystemApiCall;
import com.quaralia.core.net.SimpleRequest;
import com.google.gson.JsonObject;

import core.config.AppConfig;
import core.net.ResponseCallback;
import platform.mobile.core.net.transformer.RxSchedulers;
import platform.mobile.core.net.subscriber.ApiSubscriber;
import core.util.common.UserSession;
import im.bridge.CcimBridge;

import java.util.HashMap;
import java.util.Map;

public class BYTLoginModel implements IBYTLogin.IModel {
    /**
     * Last binding flag read from the server; it stays 0 until a response that contains isbind
     * arrives.
     */
    public int isBind = 0;

    @Override
    public int getIsbind() {
        // The method returns whatever isBind holds once call() returns. A response handled after
        // that only affects the next call, and failures leave the field unchanged.
        new SimpleRequest(BYTApiCall.getInformation(), new ResponseCallback<JsonObject>() {
            @Override
            public void onFailure(int i, String s, JsonObject jsonObject) {

            }

            @Override
            public void onResponse(JsonObject jsonObject) {
                if (jsonObject != null && jsonObject.has("isbind")) {
                    isBind = jsonObject.get("isbind").getAsInt();
                }
            }
        }).call();
        return isBind;
    }

    @Override
    public void getTabList() {
        SystemApiCall.getTabList().compose(RxSchedulers.defaultTransformer()).subscribe(new ApiSubscriber<JsonObject>() {

            @Override
            public void onError(int code, String message, JsonObject data) {
            }

            @Override
            public void onSuccess(JsonObject data) {
                // The tablist array is kept as its JSON text under config key tabList. It is
                // written only when the text differs from what is stored, and errors are ignored.
                if (data != null && data.has("tablist")) {
                    String tabList = data.get("tablist").getAsJsonArray().toString();
                    if (!TextUtils.equals(tabList, AppConfig.getString("tabList"))) {
                        AppConfig.setConfigValue("tabList", tabList);
                    }
                }
            }
        });
    }

    @Override
    public void mcertCreateQr(Context activity, ResponseCallback<JsonObject> qrcallBack) {
        new SimpleRequest(BYTApiCall.mcertCreateQr(), new ResponseCallback<JsonObject>() {
            @Override
            public void onFailure(int i, String s, JsonObject jsonObject) {
                qrcallBack.onFailure(i, s, jsonObject);
            }

            @Override
            public void onResponse(JsonObject jsonObject) {
                qrcallBack.onResponse(jsonObject);
            }
        }).call();
    }

    @Override
    public void requestToken(Context activity, String userName, String passWord, Map<String, String> centerinfoData, ResponseCallback<JsonObject> tokenCallback) {
        // Caller-supplied center info is copied first, so the fixed keys loginid, password,
        // encrypttype and method override any entries with the same names.
        if (UserSession.getInstance().hasModule("sso")) {
            Map<String, String> ssoData = new HashMap<>();
            if (centerinfoData != null) {
                ssoData.putAll(centerinfoData);
            }
            ssoData.put("loginid", userName);
            ssoData.put("password", passWord);
            ssoData.put("encrypttype", "2");
            ssoData.put("method", "getToken");
            CcimBridge.getInstance().invoke(activity, "sso.provider.serverOperation", ssoData, tokenCallback);
        } else {
            // Without the sso module the caller gets success with a null body; a null callback is
            // tolerated.
            if (tokenCallback != null) {
                tokenCallback.onResponse(null);
            }
        }
    }

    @Override
    public void requestUserInfo(Context activity, ResponseCallback<JsonObject> userCallBack) {
        if (UserSession.getInstance().hasModule("contact")) {
            Map<String, String> map = new HashMap<>();
            map.put("method", "getUserInfo");
            CcimBridge.getInstance().invoke(activity, "contact.provider.serverOperation", map, userCallBack);
        } else {
            // Same fallback as the token request: no contact module means success with null.
            if (userCallBack != null) {
                userCallBack.onResponse(null);
            }
        }
    }
}
