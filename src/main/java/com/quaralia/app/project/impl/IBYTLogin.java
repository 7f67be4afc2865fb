/*
 * Declares the presenter, model and view contracts for the login screen. The presenter drives
 * login, QR creation and the binding check. The model performs the token, user-info, QR, binding
 * and tab-list requests and reports through ResponseCallback. The view receives the outcomes.
 */
package com.quaralia.app.project.impl;

import android.content.Context;

import com.google.gson.JsonObject;

import core.net.ResponseCallback;
import ui.base.page.PageLifecycle;

import java.util.Map;

public interface IBYTLogin {
    interface IPresenter extends PageLifecycle {
        @Override
        void start();

        void onDestroy();

        void startLogin(String userName, String passWord, Map<String, String> centerinfo);

        boolean isLogining();

        void startBztCreateQr();

        int getIsbind();
    }

    interface IModel {
        void requestToken(Context activity, String userName, String passWord, Map<String, String> centerinfoData, ResponseCallback<JsonObject> tokenCallback);

        void requestUserInfo(Context activity, ResponseCallback<JsonObject> userCallBack);

        void mcertCreateQr(Context activity, ResponseCallback<JsonObject> qrcallBack);

        int getIsbind();

        void getTabList();
    }

    interface IView {
        void initView();

        void onLoginSuccess();

        void onLoginFail(String msg);

        /**
         * Gets the raw QR response together with the QR id, so the view can show the code and keep
         * the id for later checks.
         */
        void onBztCreateQrSuccess(JsonObject data, String qrId);
    }
}
