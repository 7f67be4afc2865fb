/*
 * Forwards WebView page events to a WebViewHost, which can substitute responses, rewrite or block
 * navigation, and handle load errors and SSL problems.
 */
package app.webview.bridge;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.text.TextUtils;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class BridgeWebViewClient extends WebViewClient {

    public WebViewHost host;

    public BridgeWebViewClient(WebViewHost host) {
        this.host = host;
    }

    @Override
    public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
        host.onUpdateVisitedHistory(view, url, isReload);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        host.onPageFinished(view, url);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        host.onPageStarted(view, url, favicon);
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);
        host.onReceivedError(view, request.getUrl().toString(),error.getErrorCode(),error.getDescription().toString());
    }

    @Override
    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
        super.onReceivedHttpError(view, request, errorResponse);
        // Both onReceivedError overloads and HTTP errors feed the same host method, so errorCode
        // carries either a WebView error constant or an HTTP status.
        host.onReceivedError(view, request.getUrl().toString(),errorResponse.getStatusCode(),errorResponse.getReasonPhrase());
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // super is not called, so the framework default is not applied; the host gets the handler
        // and decides whether the load goes on.
        host.onReceivedSslError(view, handler, error);
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        // A null from the host means no substitution, and the WebView's default loading is used.
        WebResourceResponse response = host.interceptRequest(view, url);
        return response == null? super.shouldInterceptRequest(view, url) :response;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        String overrideUrl = host.overrideUrlLoading(view,url);
        // An empty or null result means the host handled the link, and returning true stops the
        // WebView from loading it. Otherwise the default handling is applied to the URL the host
        // returned.
        return TextUtils.isEmpty(overrideUrl)? true: super.shouldOverrideUrlLoading(view, overrideUrl);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        host.onReceivedError(view,failingUrl,errorCode,description);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        // This overload does not consult the host; it goes straight to the framework default.
        return super.shouldOverrideUrlLoading(view,request);
    }

}
