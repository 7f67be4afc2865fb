/*
 * Sends one result back into a page as a call to EpointJSBridge.onComplete, with the caller's port
 * and a {code, msg, result} object. Every success and failure method ends up in applyJson.
 */
package com.quaralia.ejs.jsbridge;

import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;

import com.google.gson.JsonObject;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Answers one JS call: runs {@code EpointJSBridge.onComplete(port, {code, msg, result})} in the page
 * (code 1 = success, 0 = failure). May be used from any thread and more than once (page events).
 */
public class Callback {
    private final WebView webView;
    private final String port;

    public Callback(WebView webView, String port) {
        this.webView = webView;
        this.port = port;
    }

    public void applySuccess() {
        apply(1, "", new HashMap<String, Object>());
    }

    public void applySuccess(JSONObject result) {
        applyJson(1, "", result == null ? "{}" : result.toString());
    }

    public void applySuccess(JsonObject result) {
        applyJson(1, "", result == null ? "{}" : result.toString());
    }

    public void applySuccess(Map<String, Object> result) {
        apply(1, "", result);
    }

    public void applyFail(String msg) {
        apply(0, msg, new HashMap<String, Object>());
    }

    public void apply(int code, String msg, Map<String, ?> result) {
        applyJson(code, msg, result == null ? "{}" : new JSONObject(result).toString());
    }

    private void applyJson(int code, String msg, String resultJson) {
        // With no WebView or port there is nowhere to answer, so the call is dropped without
        // notice.
        if (webView == null || port == null) {
            return;
        }
        // JSONObject.quote turns port and msg into JS string literals, while resultJson is
        // inserted as it is. applyFail("x") on port "3" gives
        // EpointJSBridge.onComplete("3",{"code":0,"msg":"x","result":{}}).
        final String js = "EpointJSBridge.onComplete(" + JSONObject.quote(port) + ",{\"code\":" + code
                + ",\"msg\":" + JSONObject.quote(msg == null ? "" : msg) + ",\"result\":" + resultJson + "})";
        // WebView calls must run on the UI thread, and callers may be on any thread, so the call
        // is posted to the main looper.
        new Handler(Looper.getMainLooper()).post(() -> webView.evaluateJavascript(js, null));
    }
}
