/*
 * Declares the SMS login model: sending a code to a phone number, logging in or only verifying
 * with phone and code, and loading tabs and user info, with replies through
 * ResponseCallback<JsonObject>.
 */
package platform.mobile.app.contract;

import android.content.Context;

import com.google.gson.JsonObject;

import core.net.ResponseCallback;

/**
 * Model of the SMS login (LoginRepository).
 */
public interface LoginModel {

    void sendSmsCode(String phoneNo, ResponseCallback<JsonObject> callback);

    void smsLogin(String phoneNo, String code, ResponseCallback<JsonObject> callback);

    void verifySmsCode(String phoneNo, String code, ResponseCallback<JsonObject> callback);

    void getTabList();

    void requestUserInfo(Context context, ResponseCallback<JsonObject> callback);
}
