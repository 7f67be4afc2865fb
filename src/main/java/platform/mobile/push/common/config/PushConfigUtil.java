package platform.mobile.push.common.config;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Locale;
import java.util.Map;

import core.config.AppConfig;

/**
 * Keeps the push settings of the start parameters.
 */
public final class PushConfigUtil {
    public static final String KEY = "push_config";

    private PushConfigUtil() {
    }

    /**
     * Stores the parameters whose name contains "push" as one JSON object under config key
     * push_config.
     */
    public static void saveConfig(JsonObject params) {
        JsonObject push = new JsonObject();
        for (Map.Entry<String, JsonElement> entry : params.entrySet()) {
            if (entry.getKey().toLowerCase(Locale.US).contains("push")) {
                push.add(entry.getKey(), entry.getValue());
            }
        }
        AppConfig.setConfigValue(KEY, push.toString());
    }
}
