/*
 * Reads and writes the settings of one message type, fixed at construction from the "typeid"
 * intent extra. fetchSettings copies istop and isenable from the answer into pushFlag and
 * voiceFlag. The two update methods each send one field and set the matching flag only on success.
 * The getters therefore report the last known server state, or the defaults before the first
 * fetch. The clear-history and read-all calls pass straight through without touching the flags.
 */
package app.kit.main.model;

import android.content.Context;
import android.content.Intent;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import app.kit.main.contract.NoticeSettingModel;
import core.net.ResponseCallback;
import core.util.common.ColorUtils;

/**
 * Settings of the message type named by the intent extra "typeid", on the platform server (MessageSettingApi).
 */
public class NoticeSettingRepository implements NoticeSettingModel {
    public final String typeId;
    /** istop: 1 pinned. */
    public int pushFlag = 0;
    /** isenable: 1 notify, 0 do not disturb. */
    public int voiceFlag = 1;

    public NoticeSettingRepository(Context context, Intent intent) {
        // Read once; the same type id goes with every request.
        this.typeId = intent.getStringExtra("typeid");
    }

    public JsonObject params() {
        // A new object on each call, so a field added by one update never appears in a later
        // request.
        JsonObject params = new JsonObject();
        params.addProperty("typeid", typeId);
        return params;
    }

    /**
     * A plain value of the answer as text, else null.
     */
    public static String value(JsonObject data, String key) {
        JsonElement e = data.get(key);
        // A missing key, an object, an array or JSON null each give null.
        return e != null && e.isJsonPrimitive() ? e.getAsString() : null;
    }

    @Override
    public void fetchSettings(ResponseCallback<JsonObject> callback) {
        MessageSettingApi.request("getMessageTypeSetting", params(), new ResponseCallback<JsonObject>() {
            @Override
            public void onResponse(JsonObject data) {
                // A null answer keeps the earlier flags but still reaches the callback as a
                // success.
                if (data != null) {
                    pushFlag = ColorUtils.parseInt(value(data, "istop"), 0);
                    voiceFlag = ColorUtils.parseInt(value(data, "isenable"), 1);
                }
                callback.onResponse(data);
            }

            @Override
            public void onFailure(int code, String msg, JsonObject data) {
                callback.onFailure(code, msg, data);
            }
        });
    }

    @Override
    public void refreshState(ResponseCallback<JsonObject> callback) {
        fetchSettings(callback);
    }

    @Override
    public void saveSettings(ResponseCallback<JsonObject> callback) {
        MessageSettingApi.request("clearMessageHistory", params(), callback);
    }

    @Override
    public void ignoreAll(ResponseCallback<JsonObject> callback) {
        MessageSettingApi.request("readAllMessages", params(), callback);
    }

    @Override
    public void updateVoice(Boolean isOn, ResponseCallback<JsonObject> callback) {
        // Inverted: isOn true means do not disturb, so isenable becomes "0".
        final int flag = isOn ? 0 : 1;
        JsonObject params = params();
        params.addProperty("isenable", String.valueOf(flag));
        MessageSettingApi.request("setMessageTypeSetting", params, () -> voiceFlag = flag, callback);
    }

    @Override
    public void updatePush(Boolean isOn, ResponseCallback<JsonObject> callback) {
        // Not inverted: isOn true sends istop "1".
        final int flag = isOn ? 1 : 0;
        JsonObject params = params();
        params.addProperty("istop", String.valueOf(flag));
        MessageSettingApi.request("setMessageTypeSetting", params, () -> pushFlag = flag, callback);
    }

    @Override
    public int getPushFlag() {
        return pushFlag;
    }

    @Override
    public int getVoiceFlag() {
        return voiceFlag;
    }
}
