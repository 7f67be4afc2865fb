package com.quaralia.ejs.jsbridge;

/**
 * Marker of a JS API class: its public static methods
 * {@code name(EjsFragmentHost, WebView, JSONObject, Callback)} are what pages call once the class is
 * registered with {@link JSBridge#register(String, Class)}.
 */
public interface IBridgeImpl {
}
