/*
 * Checks a login ID against the server and forwards the result to the caller's callback. A loading
 * indicator is shown and hidden on the activity that was current when the request was built.
 */
package app.launch;

import android.app.Activity;

import com.quaralia.app.restapi.SystemApiCall;
import com.quaralia.ui.baseactivity.FrmBaseActivity;
import com.quaralia.workplatform.dzjy.ytggzy.R;
import com.google.gson.JsonObject;

import platform.mobile.app.contract.LoginModelContract;
import platform.mobile.core.application.AppContext;
import core.net.ResponseCallback;
import platform.mobile.core.net.transformer.RxSchedulers;
import platform.mobile.core.net.loading.LoadingCallback;
import platform.mobile.core.net.subscriber.ApiSubscriber;

/**
 * 检测loginId是否存在的case
 */
public class LoginIdChecker implements LoginModelContract {
    @Override
    public void checkLoginId(final String loginId, final ResponseCallback<JsonObject> callback) {
        SystemApiCall.checkLoginId(loginId).compose(RxSchedulers.loadingTransformer(new LoadingCallback() {
            public final Activity activity;

            {
                // The activity is captured once when the loading callback is created, so show and
                // hide target the same activity even if another comes to the front in between.
                this.activity = AppContext.getInstance().getCurrentActivity();
            }

            @Override
            public void hideLoading() {
                // Only a FrmBaseActivity that is not finishing gets the call; any other activity,
                // or none, means no indicator is shown or hidden.
                if (null != activity && !activity.isFinishing() && activity instanceof FrmBaseActivity) {
                    ((FrmBaseActivity) activity).hideLoading();
                }
            }

            @Override
            public void showLoading() {
                if (null != activity && !activity.isFinishing() && activity instanceof FrmBaseActivity) {
                    ((FrmBaseActivity) activity).showLoading();
                }
            }
        })).subscribe(new ApiSubscriber<JsonObject>() {
            @Override
            public void onSuccess(JsonObject object) {
                // A null body becomes error -1 with the data_error message, so callers get
                // onFailure instead of a null response.
                if (object == null) {
                    onError(-1, AppContext.getInstance().getString(R.string.data_error), object);
                } else {
                    if (null != callback) {
                        callback.onResponse(object);
                    }
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg, JsonObject additions) {
                // A null callback is allowed; the outcome is then dropped.
                if (null != callback) {
                    callback.onFailure(errorCode, errorMsg, additions);
                }
            }
        });
    }
}
