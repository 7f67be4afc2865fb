package com.quaralia.ejs.api;

import android.webkit.WebView;

import com.quaralia.ejs.jsbridge.Callback;
import com.quaralia.ejs.jsbridge.IBridgeImpl;

import org.json.JSONObject;

import app.ejs.control.WebLoaderControl;
import app.ejs.fragment.EjsFragmentHost;

/**
 * JS API "event": a page registers a handler for a page event ({key: "OnClickNbBack", "OnSearch",
 * ...}); the callback then runs each time the event fires.
 */
public class EventApi implements IBridgeImpl {
    public static String RegisterName = "event";

    public static void registerEvent(EjsFragmentHost host, WebView webView, JSONObject param, Callback callback) {
        WebLoaderControl control = host.getWebloaderControl();
        String key = param.optString("key");
        if (control == null || key.isEmpty()) {
            callback.applyFail("no event key");
            return;
        }
        control.eventHandler.register(key, callback);
    }

    public static void unRegisterEvent(EjsFragmentHost host, WebView webView, JSONObject param, Callback callback) {
        WebLoaderControl control = host.getWebloaderControl();
        if (control != null) {
            control.eventHandler.unregister(param.optString("key"));
        }
        callback.applySuccess();
    }
}
