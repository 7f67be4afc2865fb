package lib.frame.app.callback;

import android.app.Activity;

import com.google.gson.JsonObject;

import core.net.ResponseCallback;
import platform.mobile.core.application.AppContext;

/**
 * Answer of push m=unRegisterXG on logout: whether it worked or not, the user is logged out
 * (finishAllActivities), so logout is never blocked by the push service.
 */
public class UnregisterPushCallback implements ResponseCallback<JsonObject> {
    public final Activity activity;

    public UnregisterPushCallback(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(JsonObject data) {
        AppContext.getInstance().finishAllActivities(activity);
    }

    @Override
    public void onFailure(int errorCode, String errorMsg, JsonObject data) {
        AppContext.getInstance().finishAllActivities(activity);
    }
}
