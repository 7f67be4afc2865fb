/*
 * Declares the calls of the password login model: login with an offline fallback flag, face
 * feature fetch and face login, SSO token request, the tab list and user info, with results
 * delivered through ResponseCallback.
 */
package platform.mobile.app.contract;

import android.content.Context;

import com.google.gson.JsonObject;

import core.net.ResponseCallback;

import java.util.Map;

/**
 * Model of the password login page (LoginRepository).
 */
public interface AccountLoginModelContract {

    void loginWithFallback(boolean isAllowOfflineLogin, ResponseCallback<JsonObject> callback);

    void fetchFaceFeature(Context context, ResponseCallback<JsonObject> callback);

    void faceLogin(String token, ResponseCallback<JsonObject> callback);

    void requestSsoToken(Context context, String password, Map<String, String> map, ResponseCallback<JsonObject> callback);

    void getTabList();

    void requestUserInfo(Context context, ResponseCallback<JsonObject> callback);
}
