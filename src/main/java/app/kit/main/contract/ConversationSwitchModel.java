package app.kit.main.contract;

import com.google.gson.JsonObject;

import core.net.ResponseCallback;

import java.util.List;
import java.util.Map;

/**
 * The user's message types with their notification state ("isenable" 1 = notify, 0 = do not disturb).
 */
public interface ConversationSwitchModel {
    void load(ResponseCallback<JsonObject> callback);

    /**
     * The loaded types; the same list object across loads.
     */
    List<Map<String, Object>> getItems();

    /**
     * Sets do-not-disturb of the type at position.
     */
    void updateState(Boolean noDisturb, int position, ResponseCallback<JsonObject> callback);
}
