/*
 * Answers bridge calls to the message plugin. invoke checks the action, then dispatches on the
 * "method" entry of params to a REST call or to starting or stopping the MQTT service. An unknown
 * action or method fails with code -1.
 */
package base.frame.message.provider;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.quaralia.app.restapi.SystemApiCall;
import com.quaralia.core.rxjava.bean.BaseData;
import com.quaralia.message.service.MessageMqttService;

import app.launch.SessionServiceImpl;
import core.net.ResponseCallback;
import frame.platform.core.net.ApiClient;
import im.bridge.CcimBridge;
import platform.mobile.message.channel.MessageChannelManager;

import io.reactivex.Observable;

import java.util.Map;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * Provider of the message plugin ("message.provider"). Action serverOperation: method updateDeviceNum
 * {devicenumber | "clean"} reports the device's push number to the message server; registerMqttPush starts
 * the MQTT message listener (MessageMqttService) of the signed-in user, unRegisterMqttPush stops it.
 */
public class MessageProvider implements CcimBridge.Provider {

    /** REST API of the message server (message-rest-url, else the platform url). */
    public interface MessageApi {
        @FormUrlEncoded
        @POST("updateDeviceNum")
        Observable<BaseData<JsonObject>> updateDeviceNum(@Field("params") String json);
    }

    @Override
    public void invoke(Context context, String action, Map<String, String> params, ResponseCallback<JsonObject> callback) {
        // params must be non-null, and method is read even when the action is wrong.
        String method = params.get("method");
        if (!"serverOperation".equals(action)) {
            fail(callback, "unknown action " + action);
        } else if ("updateDeviceNum".equals(method)) {
            String url = MessageChannelManager.getInstance().restUrl;
            // The service's base url is the channel's restUrl, or the platform REST url when
            // restUrl is empty.
            MessageApi api = ApiClient.createService(TextUtils.isEmpty(url) ? SystemApiCall.getPlatformRestUrl() : url, MessageApi.class);
            JsonObject json = new JsonObject();
            // An empty or missing devicenumber is sent as "clean"; for example, params without it
            // post {"devicenumber":"clean"} in the params field.
            json.addProperty("devicenumber", TextUtils.isEmpty(params.get("devicenumber")) ? "clean" : params.get("devicenumber"));
            // A null api is passed on to SessionServiceImpl.call as a null observable.
            SessionServiceImpl.call(api == null ? null : api.updateDeviceNum(json.toString()), callback);
        } else if ("registerMqttPush".equals(method)) {
            MessageMqttService.startMqttService(context.getApplicationContext());
            // Replies at once with an empty object after starting the service.
            callback(callback);
        } else if ("unRegisterMqttPush".equals(method)) {
            MessageMqttService.stopMqttService(context.getApplicationContext());
            callback(callback);
        } else {
            fail(callback, "unknown method " + method);
        }
    }

    /**
     * Both helpers do nothing when no callback was given.
     */
    private static void callback(ResponseCallback<JsonObject> callback) {
        if (callback != null) {
            callback.onResponse(new JsonObject());
        }
    }

    private static void fail(ResponseCallback<JsonObject> callback, String msg) {
        if (callback != null) {
            // -1 marks errors raised here, sent with a null data object.
            callback.onFailure(-1, msg, null);
        }
    }
}
