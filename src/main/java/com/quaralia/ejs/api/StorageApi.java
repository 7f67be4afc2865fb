package com.quaralia.ejs.api;

import android.webkit.WebView;

import com.quaralia.ejs.jsbridge.Callback;
import com.quaralia.ejs.jsbridge.IBridgeImpl;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import app.ejs.fragment.EjsFragmentHost;
import core.config.AppConfig;

/**
 * JS API "storage": page values kept under config "ejs_&lt;key&gt;", and the parts of a long bridge
 * message kept in memory ({@link #longCacheMap}) until the page sends
 * {@code EpointJSBridge://veryLongString?{"storageKey":[key, ...]}}. Also the template functions
 * that fill the platform parameters of a mini app's urls.
 */
public class StorageApi implements IBridgeImpl {
    public static String RegisterName = "storage";

    /**
     * Parts of long messages by key; the prompt channel takes them out when it assembles one.
     */
    public static final Map<String, String> longCacheMap = new ConcurrentHashMap<>();

    private static final Map<String, Epth5PlatformParamTemplateFun> TEMPLATE_FUNS = new ConcurrentHashMap<>();

    /**
     * Fills the platform parameters of a url of one mini app.
     */
    public interface Epth5PlatformParamTemplateFun {
        String apply(String url);
    }

    public static void registerEpth5PlatformParamTemplateFun(String appId, Epth5PlatformParamTemplateFun fun) {
        TEMPLATE_FUNS.put(appId, fun);
    }

    /**
     * The url with the mini app's platform parameters filled in (unchanged without a function).
     */
    public static String applyEpth5PlatformParamTemplate(String appId, String url) {
        Epth5PlatformParamTemplateFun fun = appId == null ? null : TEMPLATE_FUNS.get(appId);
        return fun == null ? url : fun.apply(url);
    }

    /**
     * {key, value}: one part of a long message.
     */
    public static void setLongString(EjsFragmentHost host, WebView webView, JSONObject param, Callback callback) {
        longCacheMap.put(param.optString("key"), param.optString("value"));
        callback.applySuccess();
    }

    /**
     * {key, value}: kept across pages and starts.
     */
    public static void setItem(EjsFragmentHost host, WebView webView, JSONObject param, Callback callback) {
        AppConfig.setConfigValue("ejs_" + param.optString("key"), param.optString("value"));
        callback.applySuccess();
    }

    /**
     * {key} → {value} ("" when not set).
     */
    public static void getItem(EjsFragmentHost host, WebView webView, JSONObject param, Callback callback) {
        String value = AppConfig.getString("ejs_" + param.optString("key"));
        Map<String, Object> result = new HashMap<>();
        result.put("value", value == null ? "" : value);
        callback.applySuccess(result);
    }
}
