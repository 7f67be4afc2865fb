package app.kit.main.model;

import com.google.gson.JsonObject;
import com.quaralia.app.restapi.SystemApiCall;
import com.quaralia.core.rxjava.bean.BaseData;

import app.launch.SessionServiceImpl;
import core.net.ResponseCallback;
import frame.platform.core.net.ApiClient;

import io.reactivex.Observable;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import retrofit2.http.Path;

/**
 * Platform REST calls of the one-type message list and the message settings pages (with the user's token):
 * POST &lt;platform url&gt;/&lt;method&gt;, form field "params" = the JSON object below; the answer's "custom" goes
 * to the callback.
 * <ul>
 * <li>getMessageTypeList {} → {typelist: [{typeid, typename, istop, isenable}]}</li>
 * <li>getMessageTypeSetting {typeid} → {typeid, typename, istop 0|1, isenable 0|1}</li>
 * <li>setMessageTypeSetting {typeid, istop? "0"|"1", isenable? "1" notify | "0" do not disturb} → the new setting</li>
 * <li>readAllMessages {typeid}: every message of the type read; clearMessageHistory {typeid}: all deleted</li>
 * <li>getMessageList {typeid, isread "0" = unread only, pageindex (from 1), pagesize} → {pagecount, infolist:
 * [{msgguid, typeid, status "0" unread | "1" read, pushinfo {title, content, sendtime, url, urltype, androidenter,
 * params}}]}</li>
 * <li>deleteMessage {msgguid}, readMessage {msgguid} → {}</li>
 * </ul>
 */
public interface MessageSettingApi {

    @FormUrlEncoded
    @POST("{method}")
    Observable<BaseData<JsonObject>> call(@Path("method") String method, @Field("params") String json);

    /**
     * Runs one call; a call that cannot be built fails with code -1.
     */
    static void request(String method, JsonObject params, ResponseCallback<? super JsonObject> callback) {
        MessageSettingApi api = ApiClient.createService(SystemApiCall.getPlatformRestUrl(), MessageSettingApi.class);
        SessionServiceImpl.call(api == null ? null : api.call(method, params.toString()), callback);
    }

    /**
     * Runs one call; on success onDone changes the caller's state before the callback hears of it.
     */
    static void request(String method, JsonObject params, Runnable onDone, ResponseCallback<JsonObject> callback) {
        request(method, params, new ResponseCallback<JsonObject>() {
            @Override
            public void onResponse(JsonObject data) {
                onDone.run();
                callback.onResponse(data);
            }

            @Override
            public void onFailure(int code, String msg, JsonObject data) {
                callback.onFailure(code, msg, data);
            }
        });
    }
}
