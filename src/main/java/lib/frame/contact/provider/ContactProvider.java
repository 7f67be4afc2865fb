package lib.frame.contact.provider;

import android.content.Context;

import com.google.gson.JsonObject;
import com.quaralia.app.restapi.SystemApiCall;
import com.quaralia.core.rxjava.bean.BaseData;

import core.net.ResponseCallback;
import frame.platform.core.net.ApiClient;
import im.bridge.CcimBridge;
import platform.mobile.core.net.subscriber.ApiSubscriber;
import platform.mobile.core.net.transformer.RxSchedulers;

import io.reactivex.Observable;

import java.util.Map;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * Provider of the contact plugin (registered as "contact" by com.quaralia.contact.plugin.ApplicationLogic).
 * serverOperation m=getUserInfo: the signed-in user's info (REST getUserInfo with the stored token).
 */
public class ContactProvider implements CcimBridge.Provider {

    /** REST calls of the contact plugin, relative to the platform URL. */
    public interface ContactApi {
        @FormUrlEncoded
        @POST("getUserInfo")
        Observable<BaseData<JsonObject>> getUserInfo(@Field("params") String json);
    }

    @Override
    public void invoke(Context context, String action, Map<String, String> params, final ResponseCallback<JsonObject> callback) {
        String method = params.get("method");
        ContactApi api = ApiClient.createService(SystemApiCall.getPlatformRestUrl(), ContactApi.class);
        if (!"serverOperation".equals(action) || !"getUserInfo".equals(method) || api == null) {
            if (callback != null) {
                callback.onFailure(-1, "contact: unsupported " + action + " " + method, null);
            }
            return;
        }
        api.getUserInfo("{}").compose(RxSchedulers.<JsonObject>defaultTransformer()).subscribe(new ApiSubscriber<JsonObject>() {
            @Override
            public void onSuccess(JsonObject data) {
                if (callback != null) {
                    callback.onResponse(data);
                }
            }

            @Override
            public void onError(int code, String msg, JsonObject data) {
                if (callback != null) {
                    callback.onFailure(code, msg, data);
                }
            }
        });
    }
}
