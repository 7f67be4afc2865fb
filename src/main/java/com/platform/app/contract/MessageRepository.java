package com.platform.app.contract;

import android.content.Context;
import android.util.Pair;

import com.google.gson.JsonObject;
import com.quaralia.app.bean.QuickBean;

import core.net.ResponseCallback;

import io.reactivex.Observable;

import java.util.List;
import java.util.Map;

/**
 * Data of the message tab: the rows of the message types (platform messages, "push" rows) and the IM
 * chats ("chat" rows, those with an "imtype" entry). Each fetch keeps its rows; the cache of the other kind is
 * what a load adds to them.
 */
public interface MessageRepository {
    /** The chat rows of the last fetchPushMessages (empty before). */
    List<Map<String, Object>> getCachedMessages();

    /** The message-type rows of the last fetchMessages (empty before). */
    List<Map<String, Object>> getCachedPushMessages();

    /** Loads the message-type rows (delivered on the main thread). */
    Observable<List<Map<String, Object>>> fetchMessages();

    /** Loads the chat rows (delivered on the main thread). */
    Observable<List<Map<String, Object>>> fetchPushMessages();

    /** Turns a type's notifications (isenable) over; the item is updated on success. */
    void switchNotification(Map<String, Object> item, ResponseCallback<JsonObject> callback);

    /** Pins or unpins (istop) a chat; the item is updated on success. */
    void setChatTop(Map<String, Object> item, ResponseCallback<JsonObject> callback);

    /** Pins or unpins (istop) a message type; the item is updated on success. */
    void setPushTop(Map<String, Object> item, ResponseCallback<JsonObject> callback);

    void removeChatMessage(Map<String, Object> item, ResponseCallback<JsonObject> callback);

    void removePushMessage(Map<String, Object> item, ResponseCallback<JsonObject> callback);

    /** Marks a chat read (tips 0). */
    void ignoreChatMessage(Map<String, Object> item, ResponseCallback<JsonObject> callback);

    /** The quick-start entries of the nav bar (cached list), never null. */
    List<QuickBean> getBoardItems();

    /** Answers {"state": "1"} with a network connection, {"state": "0"} without. */
    void checkNetworkState(Context context, ResponseCallback<JsonObject> callback);

    /** The filters of the list: (0 all, 1 single chats, 2 group chats, 3 unread, 4 app messages) with their names. */
    List<Pair<Integer, String>> listTypes();

    /** The filter of that number (the first one for an unknown number). */
    Pair<Integer, String> findTypeInfo(int type);

    /** Turns message notifications on or off. */
    void updateSwitch(boolean enabled, ResponseCallback<JsonObject> callback);

    /** The desktop-client login state {state, devicestring, mutmobilenoti} from the IM plugin. */
    void requestPcLoginState(Context context, ResponseCallback<JsonObject> callback);

    /** Marks every message and chat read. */
    void clearAllMessages(Context context, ResponseCallback<JsonObject> callback);
}
