package com.quaralia.ejs.jsbridge;

import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;

import com.google.gson.JsonObject;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Answers one JS call: runs the page's callback function with {code, msg, result}
 * (code 1 = success, 0 = failure).
 */
public class Callback {
    private final WebView webView;
    private final String callbackName;

    public Callback(WebView webView, String callbackName) {
        this.webView = webView;
        this.callbackName = callbackName;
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
        if (webView == null || callbackName == null) {
            return;
        }
        String js = "javascript:" + callbackName + "({\"code\":" + code + ",\"msg\":"
                + JSONObject.quote(msg == null ? "" : msg) + ",\"result\":" + resultJson + "})";
        new Handler(Looper.getMainLooper()).post(() -> webView.loadUrl(js));
    }
}
