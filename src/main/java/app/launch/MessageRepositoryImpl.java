/*
 * Serves the message tab with two cached row lists filled by fetch calls. It also sends settings
 * and removals that update those rows after the server agrees, and provides the cached quick-start
 * board, the network and desktop-login states, and a fixed list of message filters. post sends
 * through SessionServiceImpl.call and wraps the callback, as removing does, so the cached row
 * changes only on success and the caller's callback runs afterwards. fetch subscribes the
 * observable itself. fetchMessages fills typeRows from getPushMessageList and fetchPushMessages
 * fills chats from getChatList, each replacing the list object on every answer.
 */
package app.launch;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.Pair;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.platform.app.contract.MessageRepository;
import com.quaralia.app.bean.QuickBean;
import com.quaralia.app.restapi.SystemApiCall;
import com.quaralia.core.rxjava.bean.BaseData;

import app.message.presenter.MessageListPresenter.MessageUtils;
import app.update.ProviderConfig;
import core.config.AppConfig;
import core.net.ResponseCallback;
import frame.platform.core.net.ApiClient;
import im.bridge.CcimBridge;
import platform.frame.core.storage.ConfigKeys;
import platform.mobile.core.net.subscriber.ApiSubscriber;
import platform.mobile.core.net.transformer.RxSchedulers;

import io.reactivex.Observable;
import retrofit2.HttpException;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import retrofit2.http.Path;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The message tab's data over the platform REST server (each call POSTs {"params": json} to
 * <platform_url>/<method>):
 * getPushMessageList {} -> {infolist: [{typeid, typename, icon, istop, isenable, pushinfo {title, content,
 * sendtime, tips}}]}; getChatList {} -> {chatlist: [{chatid, chattype "1".."10" (a string), imtype, typename,
 * content, sendtime, tips, istop, isenable, icon}]}; setMessageTypeSetting {typeid, istop | isenable};
 * setChatSetting {chatid, istop}; removeMessageType {typeid}; removeChat {chatid}; ignoreChat {chatid};
 * readAllMessages {}. istop 1 = pinned, isenable 0 = do not disturb. The desktop login state comes from the IM
 * plugin: bridge <IM plugin>/provider/serverOperation method getPCLoginState -> {state "1" = logged in on a
 * desktop, devicestring, mutmobilenoti "0" = phone notifications muted}.
 */
public class MessageRepositoryImpl implements MessageRepository {
    /** Config key of the cached quick-start list (written by SessionServiceImpl.loadQuickList). */
    public static final String QUICK_LIST_KEY = "quickList";

    /**
     * Retrofit turns each call into a form POST to the platform address plus the method name, with
     * the JSON text as the params field.
     */
    interface MessageApi {
        @FormUrlEncoded
        @POST("{method}")
        Observable<BaseData<JsonObject>> call(@Path("method") String method, @Field("params") String params);
    }

    /**
     * Replaced, not edited, by fetchPushMessages, so a list taken from getCachedMessages before a
     * fetch keeps the old rows. Removals and setting changes edit the current list in place.
     */
    public List<Map<String, Object>> chats = new ArrayList<>();
    /**
     * Replaced by fetchMessages. Rows here are message types whose unread count sits inside
     * pushinfo.
     */
    public List<Map<String, Object>> typeRows = new ArrayList<>();
    /**
     * Filter ids 0 to 4 with their labels. Arrays.asList makes the list fixed in size, and id 0 is
     * the fallback of findTypeInfo.
     */
    public final List<Pair<Integer, String>> types = Arrays.asList(new Pair<>(0, "全部消息"), new Pair<>(1, "单聊"),
            new Pair<>(2, "群聊"), new Pair<>(3, "未读"), new Pair<>(4, "应用消息"));

    /**
     * The platform call (null when the service cannot be created).
     */
    public static Observable<BaseData<JsonObject>> request(String method, JsonObject params) {
        // A new service is built on every call from the current platform address. A null from
        // createService makes the result null, which fetch turns into an error.
        MessageApi api = ApiClient.createService(SystemApiCall.getPlatformRestUrl(), MessageApi.class);
        return api == null ? null : api.call(method, params.toString());
    }

    /**
     * Runs the call; on success updates the item with the given entry before the callback.
     */
    public void post(String method, JsonObject params, final Map<String, Object> item, final String key,
                     final Object value, final ResponseCallback<JsonObject> callback) {
        SessionServiceImpl.call(request(method, params), new ResponseCallback<JsonObject>() {
            @Override
            public void onResponse(JsonObject result) {
                // The item is changed only after success, so a failed request leaves the cached
                // row as it was.
                if (item != null && key != null) {
                    item.put(key, value);
                }
                if (callback != null) {
                    callback.onResponse(result);
                }
            }

            @Override
            public void onFailure(int code, String msg, JsonObject data) {
                if (callback != null) {
                    callback.onFailure(code, msg, data);
                }
            }
        });
    }

    /**
     * The list under the answer's entry listKey, as maps (numbers become Double, nested objects maps).
     */
    public Observable<List<Map<String, Object>>> fetch(String method, final String listKey) {
        // Every list fetch sends an empty params object.
        Observable<BaseData<JsonObject>> call = request(method, new JsonObject());
        if (call == null) {
            return Observable.error(new IllegalStateException("no platform address"));
        }
        return call.compose(RxSchedulers.<JsonObject>defaultTransformer())
                .doOnError(e -> {
                    // HTTP errors are posted as events by status code before the error reaches the
                    // subscriber.
                    if (e instanceof HttpException) {
                        ApiSubscriber.postHttpEvent(((HttpException) e).code());
                    }
                })
                .map(custom -> {
                    JsonElement list = custom.get(listKey);
                    // Gson reads untyped JSON numbers as Double, so a tips of 3 comes back as 3.0.
                    // A missing or non-array entry gives an empty list.
                    List<Map<String, Object>> rows = list == null || !list.isJsonArray() ? null
                            : new Gson().fromJson(list, new TypeToken<List<Map<String, Object>>>() {
                    }.getType());
                    return rows != null ? rows : new ArrayList<>();
                });
    }

    @Override
    public List<Map<String, Object>> getCachedMessages() {
        return chats;
    }

    @Override
    public List<Map<String, Object>> getCachedPushMessages() {
        return typeRows;
    }

    @Override
    public Observable<List<Map<String, Object>>> fetchMessages() {
        return fetch("getPushMessageList", "infolist").doOnNext(rows -> typeRows = rows);
    }

    @Override
    public Observable<List<Map<String, Object>>> fetchPushMessages() {
        return fetch("getChatList", "chatlist").doOnNext(rows -> chats = rows);
    }

    @Override
    public void switchNotification(Map<String, Object> item, ResponseCallback<JsonObject> callback) {
        // Toggles the setting: an enabled type sends isenable "0" and stores the Integer 0 in the
        // row, not a string or a Double.
        int enable = MessageUtils.isEnabled(item) ? 0 : 1;
        JsonObject params = new JsonObject();
        params.addProperty("typeid", MessageUtils.getTypeId(item));
        params.addProperty("isenable", String.valueOf(enable));
        post("setMessageTypeSetting", params, item, "isenable", enable, callback);
    }

    @Override
    public void setChatTop(Map<String, Object> item, ResponseCallback<JsonObject> callback) {
        // The same toggle for pinning: a pinned chat sends istop "0", and an unpinned one sends
        // "1".
        int top = MessageUtils.isTop(item) ? 0 : 1;
        JsonObject params = new JsonObject();
        params.addProperty("chatid", MessageUtils.getChatId(item));
        params.addProperty("istop", String.valueOf(top));
        post("setChatSetting", params, item, "istop", top, callback);
    }

    @Override
    public void setPushTop(Map<String, Object> item, ResponseCallback<JsonObject> callback) {
        int top = MessageUtils.isTop(item) ? 0 : 1;
        JsonObject params = new JsonObject();
        params.addProperty("typeid", MessageUtils.getTypeId(item));
        params.addProperty("istop", String.valueOf(top));
        post("setMessageTypeSetting", params, item, "istop", top, callback);
    }

    @Override
    public void removeChatMessage(final Map<String, Object> item, final ResponseCallback<JsonObject> callback) {
        JsonObject params = new JsonObject();
        params.addProperty("chatid", MessageUtils.getChatId(item));
        // removing takes the row out of chats only after removeChat succeeds.
        post("removeChat", params, null, null, null, removing(chats, item, callback));
    }

    @Override
    public void removePushMessage(Map<String, Object> item, ResponseCallback<JsonObject> callback) {
        JsonObject params = new JsonObject();
        params.addProperty("typeid", MessageUtils.getTypeId(item));
        post("removeMessageType", params, null, null, null, removing(typeRows, item, callback));
    }

    /**
     * A callback that takes the item out of the cached rows on success, then hands on.
     */
    public ResponseCallback<JsonObject> removing(final List<Map<String, Object>> rows, final Map<String, Object> item,
                                                 final ResponseCallback<JsonObject> callback) {
        return new ResponseCallback<JsonObject>() {
            @Override
            public void onResponse(JsonObject result) {
                rows.remove(item);
                if (callback != null) {
                    callback.onResponse(result);
                }
            }

            @Override
            public void onFailure(int code, String msg, JsonObject data) {
                if (callback != null) {
                    callback.onFailure(code, msg, data);
                }
            }
        };
    }

    @Override
    public void ignoreChatMessage(Map<String, Object> item, ResponseCallback<JsonObject> callback) {
        JsonObject params = new JsonObject();
        params.addProperty("chatid", MessageUtils.getChatId(item));
        // Ignoring a chat clears its unread count in the cached row once the server agrees.
        post("ignoreChat", params, item, "tips", 0, callback);
    }

    @Override
    public List<QuickBean> getBoardItems() {
        String json = AppConfig.getString(QUICK_LIST_KEY);
        List<QuickBean> list = null;
        // An empty or unparsable saved list gives an empty list, and a parse error is only
        // printed.
        if (!TextUtils.isEmpty(json)) {
            try {
                list = new Gson().fromJson(json, new TypeToken<List<QuickBean>>() {
                }.getType());
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
        return list != null ? list : new ArrayList<>();
    }

    @Override
    public void checkNetworkState(Context context, ResponseCallback<JsonObject> callback) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No connectivity service and no active network both count as not connected (state "0").
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        JsonObject result = new JsonObject();
        result.addProperty("state", info != null && info.isConnected() ? "1" : "0");
        callback.onResponse(result);
    }

    @Override
    public List<Pair<Integer, String>> listTypes() {
        return types;
    }

    @Override
    public Pair<Integer, String> findTypeInfo(int type) {
        for (Pair<Integer, String> pair : types) {
            // An unknown id gets the first pair instead of null.
            if (pair.first == type) {
                return pair;
            }
        }
        return types.get(0);
    }

    /**
     * Notifications on (every kind) or off, in the user's notification setting.
     */
    @Override
    public void updateSwitch(boolean enabled, ResponseCallback<JsonObject> callback) {
        // Writes one of two fixed values under the notification key. No server call is made, and
        // callback may be null.
        AppConfig.setConfigValue(ConfigKeys.getNotificationKey(), enabled ? "3" : "-1");
        if (callback != null) {
            callback.onResponse(null);
        }
    }

    /**
     * Fails unless the IM plugin answers all three entries.
     */
    @Override
    public void requestPcLoginState(Context context, final ResponseCallback<JsonObject> callback) {
        Map<String, String> params = new HashMap<>(1);
        params.put("method", "getPCLoginState");
        CcimBridge.getInstance().invokeProvider(context, ProviderConfig.getInstance().getProviderGuid(), "provider",
                "serverOperation", params, new ResponseCallback<JsonObject>() {
                    @Override
                    public void onResponse(JsonObject result) {
                        // The answer is handed on only when all three entries are present.
                        // Otherwise the failure carries code -1 and the partial answer.
                        if (result != null && result.has("state") && result.has("devicestring") && result.has("mutmobilenoti")) {
                            callback.onResponse(result);
                        } else {
                            callback.onFailure(-1, "no desktop login state", result);
                        }
                    }

                    @Override
                    public void onFailure(int code, String msg, JsonObject data) {
                        callback.onFailure(code, msg, data);
                    }
                });
    }

    /**
     * Marks everything read on the server, then the cached rows (tips 0).
     */
    @Override
    @SuppressWarnings("unchecked")
    public void clearAllMessages(Context context, final ResponseCallback<JsonObject> callback) {
        post("readAllMessages", new JsonObject(), null, null, null, new ResponseCallback<JsonObject>() {
            @Override
            public void onResponse(JsonObject result) {
                // Local rows change only after readAllMessages succeeds. Chat rows hold tips at
                // the top level, type rows hold it inside a pushinfo map, and type rows without
                // such a map are skipped.
                for (Map<String, Object> chat : chats) {
                    chat.put("tips", 0);
                }
                for (Map<String, Object> row : typeRows) {
                    if (row.get("pushinfo") instanceof Map) {
                        ((Map<String, Object>) row.get("pushinfo")).put("tips", 0);
                    }
                }
                callback.onResponse(result);
            }

            @Override
            public void onFailure(int code, String msg, JsonObject data) {
                callback.onFailure(code, msg, data);
            }
        });
    }
}
