package core.util.web;

import android.webkit.WebView;

import platform.mobile.core.application.AppContext;

/**
 * The HTTP cache of the app's web pages.
 */
public class WebViewCache {
    private static final WebViewCache INSTANCE = new WebViewCache();

    public static WebViewCache getInstance() {
        return INSTANCE;
    }

    /**
     * Empties the WebView's cache (memory and disk); call on the main thread. Nothing happens on a device without
     * a WebView.
     */
    public void clear() {
        try {
            WebView webView = new WebView(AppContext.getContext());
            webView.clearCache(true);
            webView.destroy();
        } catch (RuntimeException e) {
            // no WebView package on this device: there is no web cache either
        }
    }
}
