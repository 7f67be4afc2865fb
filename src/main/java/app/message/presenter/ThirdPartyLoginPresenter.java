/*
 * Passes a code, an SMS code and a phone number to the model's changePasswordBySms request. Only
 * success or failure is reported to the view, with no error details. The activity passed to the
 * constructor is not stored.
 */
package app.message.presenter;

import com.google.gson.JsonObject;

import app.contract.ThirdPartyLoginContract;
import platform.mobile.app.contract.ThirdPartyLoginModelContract;
import app.contract.ThirdPartyLoginView;
import app.launch.PasswordChangeRepository;
import core.net.ResponseCallback;
import ui.base.page.BaseView;

public class ThirdPartyLoginPresenter implements ThirdPartyLoginContract {

    public final ThirdPartyLoginView thirdPartyLoginView;
    public final ThirdPartyLoginModelContract thirdPartyModel;

    public ThirdPartyLoginPresenter(BaseView activity, ThirdPartyLoginView thirdPartyLoginView) {
        this.thirdPartyLoginView = thirdPartyLoginView;
        this.thirdPartyModel = new PasswordChangeRepository();
    }

    @Override
    public void login(String dingdingCode, String smsCode, String phone) {
        // The three arguments go to the model in the same order, and the response body is ignored
        // on success.
        thirdPartyModel.changePasswordBySms(dingdingCode, smsCode, phone, new ResponseCallback<JsonObject>() {
            @Override
            public void onResponse(JsonObject data) {
                thirdPartyLoginView.onLoginSuccess();
            }

            @Override
            public void onFailure(int errCode, String errMsg, JsonObject data) {
                thirdPartyLoginView.onLoginFail();
            }
        });
    }

    @Override
    public void start() {
    }
}
