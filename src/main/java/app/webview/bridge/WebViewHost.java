/*
 * Contract that BridgeWebViewClient and WebChromeBridge forward WebView events to, and through
 * which they reach the page's bridge context and file chooser. interceptRequest may return null to
 * keep default loading. overrideUrlLoading returns the URL to load, or an empty value to block it.
 */
package app.webview.bridge;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import app.ejs.fragment.EjsFragmentHost;

import java.util.List;

public interface WebViewHost {

    List<String> getRegisteredNames();

    void onReceivedError(WebView webView, String url, int errorCode, String description);

    WebResourceResponse interceptRequest(WebView webView, String url);

    String overrideUrlLoading(WebView webView, String url);

    void onPageFinished(WebView view, String url);

    void onUpdateVisitedHistory(WebView view, String url, boolean isReload);

    void onProgressChanged(WebView view, int newProgress);

    void onReceivedTitle(String url, String title);

    void onPageStarted(WebView view, String url, Bitmap favicon);

    EjsFragmentHost getBridgeContext();

    WebFileChooserHandler getFileChooser();

    void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error);
}
