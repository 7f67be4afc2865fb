/*
 * Exposes the H5 container as the "ejs" provider of the bridge. onCreate registers the plugin, and
 * invoke turns an openNewPage request into a started web-container screen.
 */
package com.quaralia.ejs.plugin;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.quaralia.ejs.bean.EJSBean;
import com.quaralia.ejs.view.EJSWebLoader;

import java.util.Map;

import core.net.ResponseCallback;
import frame.base.plugin.core.PluginBase;
import im.bridge.CcimBridge;

/**
 * Plugin "ejs" (the H5 container), listed in array plugin_provider: provider action
 * {@code ejs.provider.openNewPage {pageurl, h5appguid}} opens the url in the web-container screen.
 */
public class EjsPlugin extends PluginBase implements CcimBridge.Provider {

    @Override
    public void onCreate() {
        super.onCreate();
        CcimBridge.getInstance().register("ejs", "provider", this);
    }

    @Override
    public void invoke(Context context, String action, Map<String, String> params, ResponseCallback<JsonObject> callback) {
        String url = params.get("pageurl");
        // Any other action, or a missing or empty pageurl, fails with code -1 and opens nothing.
        if (!"openNewPage".equals(action) || TextUtils.isEmpty(url)) {
            if (callback != null) {
                callback.onFailure(-1, "ejs.provider." + action + ": no page to open", null);
            }
            return;
        }
        EJSBean bean = new EJSBean(url);
        bean.h5appguid = params.get("h5appguid");
        // go adds the new-task flag when the context is not an Activity, so any Context works
        // here.
        EJSWebLoader.go(context, bean);
        if (callback != null) {
            // Success is reported right after the activity is started, with an empty JSON object.
            callback.onResponse(new JsonObject());
        }
    }
}
