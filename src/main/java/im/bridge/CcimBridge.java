package im.bridge;

import android.content.Context;

import com.google.gson.JsonObject;

import core.net.ResponseCallback;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Plugin bridge: plugins register provider objects under (plugin, key); callers reach them with an
 * address "plugin.provider.action" or with the parts given separately. The provider's action
 * handler switches on the map entry "method".
 */
public class CcimBridge {

    /**
     * What a registered provider object implements.
     */
    public interface Provider {
        void invoke(Context context, String action, Map<String, String> params, ResponseCallback<JsonObject> callback);

        /**
         * The form with extra, non-string data (bitmaps, views); providers that take none drop it.
         */
        default void invoke(Context context, String action, Map<String, String> params, Object extraData, ResponseCallback<JsonObject> callback) {
            invoke(context, action, params, callback);
        }
    }

    private static final CcimBridge INSTANCE = new CcimBridge();
    private final Map<String, Object> providers = new ConcurrentHashMap<>();
    private final Map<String, Boolean> plugins = new ConcurrentHashMap<>();

    public static CcimBridge getInstance() {
        return INSTANCE;
    }

    public void register(String plugin, String key, Object provider) {
        providers.put(plugin + "." + key, provider);
        plugins.put(plugin, Boolean.TRUE);
    }

    /**
     * Whether any provider of this plugin is registered.
     */
    public boolean hasProvider(String plugin) {
        return plugin != null && plugins.containsKey(plugin);
    }

    /**
     * Calls "plugin.provider.action".
     */
    public void invoke(Context context, String address, Map<String, String> params, ResponseCallback<JsonObject> callback) {
        invoke(context, address, params, null, callback);
    }

    /**
     * Calls "plugin.provider.action" with extra, non-string data (e.g. arcface startCompare).
     */
    public void invoke(Context context, String address, Map<String, String> params, Object extraData, ResponseCallback<JsonObject> callback) {
        String[] parts = address == null ? new String[0] : address.split("\\.", 3);
        if (parts.length < 3) {
            fail(callback, "bad address: " + address);
            return;
        }
        call(context, parts[0] + "." + parts[1], parts[2], params, extraData, callback);
    }

    public void invoke(Context context, String plugin, String provider, String action, Map<String, String> params, ResponseCallback<JsonObject> callback) {
        invokeProvider(context, plugin, provider, action, params, callback);
    }

    public void invokeProvider(Context context, String plugin, String provider, String action, Map<String, String> params, ResponseCallback<JsonObject> callback) {
        call(context, plugin + "." + provider, action, params, null, callback);
    }

    private void call(Context context, String key, String action, Map<String, String> params, Object extraData, ResponseCallback<JsonObject> callback) {
        Object target = providers.get(key);
        if (!(target instanceof Provider)) {
            fail(callback, "no provider " + key);
            return;
        }
        try {
            ((Provider) target).invoke(context, action, params == null ? new HashMap<>() : params, extraData, callback);
        } catch (RuntimeException e) {
            e.printStackTrace();
            fail(callback, e.getMessage());
        }
    }

    private static void fail(ResponseCallback<JsonObject> callback, String msg) {
        if (callback != null) {
            callback.onFailure(-1, msg, null);
        }
    }
}
