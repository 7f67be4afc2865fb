package app.kit.main.contract;

import com.google.gson.JsonObject;

import core.net.ResponseCallback;

/**
 * Settings of one message type on the server: pin (push flag 1) and notifications (voice flag 0 = do not disturb).
 */
public interface NoticeSettingModel {
    void fetchSettings(ResponseCallback<JsonObject> callback);

    void refreshState(ResponseCallback<JsonObject> callback);

    /**
     * Clears the type's message history.
     */
    void saveSettings(ResponseCallback<JsonObject> callback);

    void ignoreAll(ResponseCallback<JsonObject> callback);

    /**
     * isOn = do not disturb.
     */
    void updateVoice(Boolean isOn, ResponseCallback<JsonObject> callback);

    /**
     * isOn = pinned.
     */
    void updatePush(Boolean isOn, ResponseCallback<JsonObject> callback);

    int getPushFlag();

    int getVoiceFlag();
}
