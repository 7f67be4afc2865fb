package com.quaralia.epointpush.plugin;

import android.content.Context;

import com.google.gson.JsonObject;

import java.util.Map;

import app.push.PushManager;
import core.net.ResponseCallback;
import frame.base.plugin.core.PluginBase;
import im.bridge.CcimBridge;

/**
 * Plugin "epointpush" (the push service of the device's maker, through {@link PushManager}), listed in array
 * plugin_provider. Provider action operation: m=registerPush reports the registered token again, or registers
 * with the maker's push service first; m=unRegisterPush {issqueezed} reports "clean" and turns the push
 * service off, with issqueezed "1" only the stored state is cleared.
 */
public class EpointPushPlugin extends PluginBase implements CcimBridge.Provider {

    @Override
    public void onCreate() {
        super.onCreate();
        CcimBridge.getInstance().register("epointpush", "provider", this);
    }

    @Override
    public void invoke(Context context, String action, Map<String, String> params, ResponseCallback<JsonObject> callback) {
        String method = params.get("method");
        PushManager push = PushManager.getInstance().init(context.getApplicationContext());
        if ("operation".equals(action) && "registerPush".equals(method)) {
            push.fetchToken(callback);
        } else if ("operation".equals(action) && "unRegisterPush".equals(method)) {
            push.unregisterPush(callback, "1".equals(params.get("issqueezed")));
        } else if (callback != null) {
            callback.onFailure(-1, "epointpush.provider." + action + ": unknown method " + method, null);
        }
    }
}
