package app.launch;

import com.google.gson.JsonObject;
import com.quaralia.app.restapi.FrameApiCall;
import com.quaralia.core.rxjava.bean.BaseData;

import app.contract.StartupModel;
import core.net.ResponseCallback;
import io.reactivex.Observable;
import platform.mobile.core.net.subscriber.ApiSubscriber;
import platform.mobile.core.net.transformer.RxSchedulers;

/**
 * Session check and config load of the main status page, against the platform server.
 */
public class StartupModelImpl implements StartupModel {

    /**
     * Asks a call that needs the session token (checkEnableGesturePassword): an expired token fails
     * it (HTTP 401).
     */
    @Override
    public void checkSession(final ResponseCallback<Object> callback) {
        Observable<BaseData<JsonObject>> observable = FrameApiCall.checkEnableGesturePassword();
        if (observable == null) {
            callback.onFailure(-1, null, null);
            return;
        }
        observable.compose(RxSchedulers.<JsonObject>defaultTransformer()).subscribe(new ApiSubscriber<JsonObject>() {
            @Override
            public void onSuccess(JsonObject object) {
                callback.onResponse(object);
            }

            @Override
            public void onError(int errorCode, String errorMsg, JsonObject additions) {
                callback.onFailure(errorCode, errorMsg, additions);
            }
        });
    }

    /**
     * Loads the start parameters (getAppStartParams) and caches them as the splash does.
     */
    @Override
    public void loadConfig(ResponseCallback<Object> callback) {
        new LaunchManager().fetchAppStartParams(callback);
    }
}
