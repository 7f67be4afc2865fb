/*
 * Dispatches plugin bridge calls by action name to the PluginAction objects a subclass registers
 * in a private map. The constructor runs registerActions, so the map is filled before any call
 * arrives. Both invoke forms end in the five-argument one, which uses the action's extra-data form
 * only when extra data is present.
 */
package app.framework.plugin;

import android.content.Context;

import com.google.gson.JsonObject;

import core.net.ResponseCallback;
import im.bridge.CcimBridge;

import java.util.HashMap;
import java.util.Map;

/**
 * A provider object registered on the plugin bridge: it hands each call to the action registered
 * under the call's action name.
 */
public abstract class PluginProvider implements CcimBridge.Provider {
    private final Map<String, PluginAction> actions = new HashMap<>();

    /**
     * registerActions runs inside this constructor, before the body of any subclass constructor.
     */
    public PluginProvider() {
        registerActions();
    }

    public abstract void registerActions();

    public void registerAction(String name, PluginAction action) {
        actions.put(name, action);
    }

    @Override
    public void invoke(Context context, String action, Map<String, String> params, ResponseCallback<JsonObject> callback) {
        invoke(context, action, params, null, callback);
    }

    @Override
    public void invoke(Context context, String action, Map<String, String> params, Object extraData, ResponseCallback<JsonObject> callback) {
        PluginAction target = actions.get(action);
        if (target == null) {
            if (callback != null) {
                // A name with no registered action fails with code -1, with the name in the
                // message; with a null callback the call is silently dropped.
                callback.onFailure(-1, "no action " + action, null);
            }
        } else if (extraData == null) {
            target.invoke(context, params, callback);
        } else {
            target.invoke(context, params, extraData, callback);
        }
    }
}
