/*
 * Sends an SMS-verified password change to the server and passes the outcome to the caller's
 * callback.
 */
package app.launch;

import com.quaralia.app.restapi.SystemApiCall;
import com.quaralia.workplatform.dzjy.ytggzy.R;
import com.google.gson.JsonObject;

import platform.mobile.app.contract.ThirdPartyLoginModelContract;
import platform.mobile.core.application.AppContext;
import core.net.ResponseCallback;
import platform.mobile.core.net.transformer.RxSchedulers;
import platform.mobile.core.net.subscriber.ApiSubscriber;

public class PasswordChangeRepository implements ThirdPartyLoginModelContract {

    @Override
    public void changePasswordBySms(String phoneNo, String code, String newPassword, final ResponseCallback<JsonObject> callback) {
        SystemApiCall.changePasswordBySms(phoneNo, code, newPassword).compose(RxSchedulers.defaultTransformer()).subscribe(new ApiSubscriber<JsonObject>() {
            @Override
            public void onError(int errorCode, String errorMsg, JsonObject additions) {
                if (null != callback) {
                    // A null callback is allowed; both outcomes are then dropped.
                    callback.onFailure(errorCode, errorMsg, additions);
                }
            }

            @Override
            public void onSuccess(JsonObject object) {
                // A null body is reported as error -1 with the data_error string, so callers never
                // receive a null success.
                if (null == object) {
                    onError(-1, AppContext.getInstance().getString(R.string.data_error), object);
                } else {
                    if (null != callback) {
                        callback.onResponse(object);
                    }
                }
            }
        });
    }
}
