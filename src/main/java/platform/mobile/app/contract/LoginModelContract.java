package platform.mobile.app.contract;

import com.google.gson.JsonObject;

import core.net.ResponseCallback;

/**
 * Model of the account-entry page (LoginIdChecker): what the server knows of a login id.
 */
public interface LoginModelContract {

    void checkLoginId(String loginId, ResponseCallback<JsonObject> callback);
}
