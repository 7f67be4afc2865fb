/*
 * Loads the user's message types into one list that lives as long as the repository, and changes
 * one type's notification switch by position. load clears and refills that list only on success.
 * updateState writes the new isenable into the matching entry only after the server accepts it, so
 * getItems reflects the last confirmed state.
 */
package app.kit.main.model;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import app.kit.main.contract.ConversationSwitchModel;
import core.net.ResponseCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The user's message types and their notification switch, on the platform server (MessageSettingApi).
 */
public class ConversationSwitchRepository implements ConversationSwitchModel {
    public final List<Map<String, Object>> items = new ArrayList<>();

    public ConversationSwitchRepository(Context context) {
    }

    /**
     * The array under key of an answer as a list of maps (empty when missing).
     */
    public static List<Map<String, Object>> toList(JsonObject data, String key) {
        JsonElement array = data == null ? null : data.get(key);
        // A null answer, a missing key or a non-array value each give a new empty list instead of
        // null.
        if (array == null || !array.isJsonArray()) {
            return new ArrayList<>();
        }
        return new Gson().fromJson(array, new TypeToken<List<Map<String, Object>>>() {
        }.getType());
    }

    @Override
    public void load(final ResponseCallback<JsonObject> callback) {
        MessageSettingApi.request("getMessageTypeList", new JsonObject(), new ResponseCallback<JsonObject>() {
            @Override
            public void onResponse(JsonObject data) {
                items.clear();
                items.addAll(toList(data, "typelist"));
                callback.onResponse(data);
            }

            @Override
            public void onFailure(int code, String msg, JsonObject data) {
                callback.onFailure(code, msg, data);
            }
        });
    }

    @Override
    public List<Map<String, Object>> getItems() {
        return items;
    }

    @Override
    public void updateState(Boolean noDisturb, int position, final ResponseCallback<JsonObject> callback) {
        // The row is taken before the request, so the success step edits this same map even if a
        // reload refilled the list in the meantime.
        final Map<String, Object> item = items.get(position);
        // The switch is inverted: noDisturb true sends isenable "0", and false sends "1".
        final int flag = noDisturb ? 0 : 1;
        JsonObject params = new JsonObject();
        params.addProperty("typeid", String.valueOf(item.get("typeid")));
        params.addProperty("isenable", String.valueOf(flag));
        MessageSettingApi.request("setMessageTypeSetting", params, () -> item.put("isenable", flag), callback);
    }
}
