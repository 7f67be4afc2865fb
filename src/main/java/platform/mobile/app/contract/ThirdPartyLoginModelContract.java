/*
 * Declares one call that sets a new password from a login id and an SMS code, answering through
 * ResponseCallback.
 */
package platform.mobile.app.contract;

import com.google.gson.JsonObject;

import core.net.ResponseCallback;

/**
 * Model of the new-password-by-SMS page (PasswordChangeRepository).
 */
public interface ThirdPartyLoginModelContract {

    void changePasswordBySms(String loginId, String code, String newPassword, ResponseCallback<JsonObject> callback);
}
