/*
 * Controls one EJSWebView showing an H5 page inside an EjsFragmentHost. initSettings must run
 * before loadPage so that the bridge WebView and Chrome clients, which call back into this class
 * as its WebViewHost, are in place when the first page starts. Those callbacks drive the host's
 * progress bar, swipe spinner, card view and title, and record visited urls. A file choice is
 * started from the host page's fragment or activity and completed through onActivityResult, with
 * one pending callback at a time. EventHandler keeps the callbacks the page's JS registers by
 * event name, and onDestroy releases the WebView.
 */
package app.ejs.control;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.text.TextUtils;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;

import com.quaralia.app.mini.MiniAppUtil;
import com.quaralia.ejs.bean.EJSBean;
import com.quaralia.ejs.epth5.bean.Epth5UriBean;
import com.quaralia.ejs.jsbridge.Callback;
import com.quaralia.ejs.jsbridge.JSBridge;
import com.quaralia.ejs.view.cardview.WebCardView;
import com.quaralia.ejs.view.webview.EJSWebView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.ejs.fragment.EjsFragmentHost;
import app.webview.bridge.BridgeWebViewClient;
import app.webview.bridge.WebChromeBridge;
import app.webview.bridge.WebFileChooserHandler;
import app.webview.bridge.WebViewHost;
import ui.base.page.BaseView;

/**
 * Drives the WebView of an H5 page: settings, its WebView and Chrome clients (the JS bridge's
 * prompt channel), loading, progress, title, visited urls, the file chooser and the page events
 * its JS has registered for.
 */
public class WebLoaderControl implements WebViewHost, WebFileChooserHandler {
    public static final int PERMISSION_REQUEST_CODE = 0x3e9;
    /**
     * Tags the chooser intent; onFileChooserResult drops any result that carries another request
     * code.
     */
    public static final int FILE_CHOOSER_REQUEST_CODE = 0x3ea;
    /**
     * Loaded when a bridge call arrives without a control to answer it.
     */
    public static final String FALLBACK_URL = "about:blank";
    /**
     * A url that going back skips over (set by pages that redirect).
     */
    public static String skipBackUrl;

    /**
     * Created with the control and never replaced, so references to them stay valid for its whole
     * lifetime.
     */
    public final EventHandler eventHandler = new EventHandler();
    public final UrlHistory urlHistory = new UrlHistory();
    private final EjsFragmentHost host;
    private final EJSBean bean;
    private final EJSWebView webView;
    private final JSBridge jsBridge = new JSBridge();
    /**
     * The page's pending file choice, at most one at a time; it is answered once, with null when
     * nothing was chosen, and then cleared.
     */
    private ValueCallback<Uri[]> fileCallback;

    public WebLoaderControl(EjsFragmentHost host, EJSBean bean, EJSWebView webView) {
        this.host = host;
        this.bean = bean;
        this.webView = webView;
    }

    /**
     * Enables JavaScript and DOM storage for H5 pages, fits wide pages to the screen width, allows
     * file access, and installs the bridge clients that route WebView callbacks back to this
     * object.
     */
    @SuppressLint("SetJavaScriptEnabled")
    public void initSettings() {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setAllowFileAccess(true);
        webView.setWebViewClient(new BridgeWebViewClient(this));
        webView.setWebChromeClient(new WebChromeBridge(this));
    }

    public void loadPage() {
        // Nothing loads when there is no bean or its url is empty.
        if (bean != null && !TextUtils.isEmpty(bean.pageUrl)) {
            webView.loadUrl(bean.pageUrl);
        }
    }

    public JSBridge getJsBridge() {
        return jsBridge;
    }

    /**
     * Reloads the page; true when there was a page to reload.
     */
    public boolean pullRefresh() {
        // An empty url means nothing has loaded yet; EventHandler then stops the refresh spinner
        // itself.
        if (TextUtils.isEmpty(webView.getUrl())) {
            return false;
        }
        webView.reload();
        return true;
    }

    public void onResume() {
        webView.onResume();
    }

    public void onPause() {
        webView.onPause();
    }

    /**
     * Also ends a file choice still open (the page gets no files).
     */
    @Override
    public void onDestroy() {
        // Answered before the WebView is destroyed, so the callback still reaches a live page.
        if (fileCallback != null) {
            fileCallback.onReceiveValue(null);
            fileCallback = null;
        }
        // Loading stops and the Chrome client is detached before destroy, so no progress or title
        // callback reaches the host after teardown.
        webView.stopLoading();
        webView.setWebChromeClient(null);
        webView.destroy();
    }

    /**
     * Only file-chooser results are handled; the request-code check drops the rest.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        onFileChooserResult(requestCode, resultCode, data);
    }

    /**
     * No permission request is pending in this container (the geolocation prompt asks the user
     * through a dialog).
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    @Override
    public void openFileChooser(WebView view, ValueCallback<Uri[]> filePathCallback,
                                WebChromeClient.FileChooserParams fileChooserParams) {
        // A new request replaces one still pending, which is answered null first so its callback
        // is not left open.
        if (fileCallback != null) {
            fileCallback.onReceiveValue(null);
        }
        fileCallback = filePathCallback;
        // Uses the intent the WebView builds from the input's accept types when given, else any
        // openable file.
        Intent intent = fileChooserParams != null ? fileChooserParams.createIntent()
                : new Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE).setType("*/*");
        BaseView page = host.getPageControl();
        Fragment fragment = page == null ? null : page.getFragment();
        Activity activity = page == null ? null : page.getActivity();
        // The fragment is preferred so the result returns to it; with neither fragment nor
        // activity the choice fails at once.
        try {
            if (fragment != null) {
                fragment.startActivityForResult(intent, FILE_CHOOSER_REQUEST_CODE);
            } else if (activity != null) {
                activity.startActivityForResult(intent, FILE_CHOOSER_REQUEST_CODE);
            } else {
                // Thrown so that this case shares the failure path below.
                throw new ActivityNotFoundException();
            }
        } catch (ActivityNotFoundException e) {
            // The field is cleared before answering so a late result cannot answer the same
            // callback twice.
            fileCallback = null;
            filePathCallback.onReceiveValue(null);
        }
    }

    @Override
    public void onFileChooserResult(int requestCode, int resultCode, Intent data) {
        // Results for other requests, or arriving with no pending choice (already answered or
        // destroyed), are dropped.
        if (requestCode != FILE_CHOOSER_REQUEST_CODE || fileCallback == null) {
            return;
        }
        Uri[] files = null;
        // A multiple selection arrives as ClipData and is preferred, e.g. three picked images give
        // a three-element array; a single pick arrives as getData; a cancel or empty result gives
        // null, telling the page no file was chosen.
        if (resultCode == Activity.RESULT_OK && data != null && data.getClipData() != null) {
            files = new Uri[data.getClipData().getItemCount()];
            for (int i = 0; i < files.length; i++) {
                files[i] = data.getClipData().getItemAt(i).getUri();
            }
        } else if (resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
            files = new Uri[]{data.getData()};
        }
        fileCallback.onReceiveValue(files);
        fileCallback = null;
    }

    @Override
    public List<String> getRegisteredNames() {
        // Read through JSBridge's static method, so every control answers the same list.
        return JSBridge.getRegisteredNames();
    }

    @Override
    public void onReceivedError(WebView view, String url, int errorCode, String description) {
        // A load error only hides the progress bar; no error page is shown here.
        showProgress(false);
    }

    @Override
    public WebResourceResponse interceptRequest(WebView view, String url) {
        // Null lets the WebView fetch every request itself.
        return null;
    }

    /**
     * Web and local pages load in the page itself (the url is returned); a mini-app address opens
     * the mini app and any other scheme goes to the app that handles it (null: loading stops here).
     */
    @Override
    public String overrideUrlLoading(WebView view, String url) {
        // A url with no scheme, such as a relative one, is returned as is and stays in the page.
        String scheme = url == null ? null : Uri.parse(url).getScheme();
        if (scheme == null || scheme.equals("http") || scheme.equals("https") || scheme.equals("file")
                || scheme.equals("about") || scheme.equals("javascript")) {
            return url;
        }
        // Any other scheme is first tried as a mini-app address; a null parse result means the url
        // is not one.
        Epth5UriBean miniApp = Epth5UriBean.parse(url);
        if (miniApp != null) {
            MiniAppUtil.open(view.getContext(), miniApp, true);
            return null;
        }
        try {
            // Remaining schemes, e.g. tel: or mailto:, go to whatever app handles them; with none
            // installed the error is only logged and loading still stops.
            view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        // Recorded before progress shows; consecutive starts of the same url, as on a reload, are
        // stored once.
        urlHistory.add(url);
        showProgress(true);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        showProgress(false);
        // Without a card view this is a full page, whose pull-to-refresh spinner is stopped; a web
        // card is told its content loaded instead, and other card views get neither.
        if (host.getCardView() == null) {
            host.setSwipeRefreshing(false);
        } else if (host.getCardView() instanceof WebCardView) {
            ((WebCardView) host.getCardView()).onPageLoaded();
        }
    }

    @Override
    public void onUpdateVisitedHistory(WebView view, String url, boolean isReload) {
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        // The host may have no progress bar, so each use is null-checked.
        ProgressBar pb = host.getProgressBar();
        if (pb != null) {
            pb.setProgress(newProgress);
        }
    }

    @Override
    public void onReceivedTitle(String url, String title) {
        BaseView page = host.getPageControl();
        // Titles apply only to full pages, and only when not empty, not a raw url and not fixed by
        // the page url.
        if (page != null && host.getCardView() == null && !TextUtils.isEmpty(title)
                && !title.startsWith("http") && !hasFixedTitle()) {
            page.setTitle(title);
        }
    }

    @Override
    public EjsFragmentHost getBridgeContext() {
        return host;
    }

    @Override
    public WebFileChooserHandler getFileChooser() {
        return this;
    }

    /**
     * Pages with a broken certificate do not load.
     */
    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // Cancelling refuses the connection; nothing is shown to the user here.
        handler.cancel();
    }

    private void showProgress(boolean show) {
        ProgressBar pb = host.getProgressBar();
        if (pb != null) {
            pb.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    private boolean hasFixedTitle() {
        // e.g. a pageUrl ending "?ejs_pagetitle=Home" has a fixed title, so titles the WebView
        // reports never replace it; a non-hierarchical url such as mailto: cannot be asked for
        // query parameters and counts as not fixed.
        Uri uri = bean == null || bean.pageUrl == null ? null : Uri.parse(bean.pageUrl);
        return uri != null && uri.isHierarchical() && !TextUtils.isEmpty(uri.getQueryParameter("ejs_pagetitle"));
    }

    /**
     * Page events: the page's JS registers a callback per event name (JS API "event"); the native
     * side fires it.
     */
    public class EventHandler {
        /**
         * One callback per event name; registering an event again replaces the earlier callback.
         */
        private final Map<String, Callback> callbacks = new HashMap<>();

        public void register(String event, Callback callback) {
            callbacks.put(event, callback);
        }

        public void unregister(String event) {
            callbacks.remove(event);
        }

        public boolean isRegistered(String event) {
            return callbacks.containsKey(event);
        }

        /**
         * Pull-down refresh: the page handles it when registered, otherwise the page reloads.
         */
        public void onSwipeRefresh() {
            // fire answers whether a callback was registered; when none was, the page reloads, and
            // if nothing has loaded yet the spinner is stopped so it does not spin forever.
            if (!fire("OnSwipeRefresh", new HashMap<>())) {
                if (!pullRefresh()) {
                    host.setSwipeRefreshing(false);
                }
            }
        }

        public void onClickNbBack() {
            fire("OnClickNbBack", new HashMap<>());
        }

        /**
         * The hardware back of a container screen whose page handles it.
         */
        public void onClickBack() {
            fire("OnClickBack", new HashMap<>());
        }

        public void onClickNbLeft() {
            fire("OnClickNbLeft", new HashMap<>());
        }

        public void onClickNbRight(int index) {
            // The index reaches JS under the key "which", e.g. onClickNbRight(1) sends {which: 1}.
            fire("OnClickNbRight", indexParam(index));
        }

        public void onClickCardButton(int index) {
            fire("OnClickCardButton", indexParam(index));
        }

        public void onClickNbTitle(int index) {
            fire("OnClickNbTitle", indexParam(index));
        }

        /**
         * The params map goes to the callback as given.
         */
        public void onSearch(Map<String, Object> params) {
            fire("OnSearch", params);
        }

        private Map<String, Object> indexParam(int index) {
            Map<String, Object> map = new HashMap<>();
            map.put("which", index);
            return map;
        }

        /**
         * Events with no registered callback are dropped and answer false; only onSwipeRefresh
         * acts on that answer.
         */
        private boolean fire(String event, Map<String, Object> params) {
            Callback callback = callbacks.get(event);
            if (callback == null) {
                return false;
            }
            callback.applySuccess(params);
            return true;
        }
    }

    /**
     * Urls loaded by this page, oldest first.
     */
    public static class UrlHistory {
        /**
         * Grows for the page's lifetime; entries are never removed.
         */
        private final List<String> urls = new ArrayList<>();

        void add(String url) {
            // Skips null and an immediate repeat; e.g. starts of a, a, b, a store a, b, a.
            if (url != null && (urls.isEmpty() || !url.equals(urls.get(urls.size() - 1)))) {
                urls.add(url);
            }
        }

        public Iterable<String> getUrls() {
            return urls;
        }
    }
}
