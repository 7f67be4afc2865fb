package app.ejs.control;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.quaralia.ejs.bean.EJSBean;
import com.quaralia.ejs.jsbridge.Callback;
import com.quaralia.ejs.view.webview.EJSWebView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.ejs.fragment.EjsFragmentHost;
import ui.base.page.BaseView;

/**
 * Drives the WebView of an H5 page: settings, loading, progress, title, visited urls and the
 * page events its JS has registered for.
 */
public class WebLoaderControl {
    public static final int PERMISSION_REQUEST_CODE = 0x3e9;
    /**
     * A url that going back skips over (set by pages that redirect).
     */
    public static String skipBackUrl;

    public final EventHandler eventHandler = new EventHandler();
    public final UrlHistory urlHistory = new UrlHistory();
    private final EjsFragmentHost host;
    private final EJSBean bean;
    private final EJSWebView webView;

    public WebLoaderControl(EjsFragmentHost host, EJSBean bean, EJSWebView webView) {
        this.host = host;
        this.bean = bean;
        this.webView = webView;
    }

    @SuppressLint("SetJavaScriptEnabled")
    public void initSettings() {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                urlHistory.add(url);
                showProgress(true);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                showProgress(false);
                if (host.getCardView() == null) {
                    host.setSwipeRefreshing(false);
                }
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                ProgressBar pb = host.getProgressBar();
                if (pb != null) {
                    pb.setProgress(newProgress);
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                BaseView page = host.getPageControl();
                if (page != null && host.getCardView() == null && !TextUtils.isEmpty(title)
                        && !title.startsWith("http") && !hasFixedTitle()) {
                    page.setTitle(title);
                }
            }
        });
    }

    public void loadPage() {
        if (bean != null && !TextUtils.isEmpty(bean.pageUrl)) {
            webView.loadUrl(bean.pageUrl);
        }
    }

    /**
     * Reloads the page; true when there was a page to reload.
     */
    public boolean pullRefresh() {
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

    public void onDestroy() {
        webView.stopLoading();
        webView.setWebChromeClient(null);
        webView.destroy();
    }

    /**
     * Nothing asks for results yet: the JS APIs that start activities come with the web
     * container's API layer.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * See onActivityResult: no permission request is pending in this container.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    private void showProgress(boolean show) {
        ProgressBar pb = host.getProgressBar();
        if (pb != null) {
            pb.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    private boolean hasFixedTitle() {
        Uri uri = bean == null || bean.pageUrl == null ? null : Uri.parse(bean.pageUrl);
        return uri != null && uri.isHierarchical() && !TextUtils.isEmpty(uri.getQueryParameter("ejs_pagetitle"));
    }

    /**
     * Page events: the page's JS registers a callback per event name; the native side fires it.
     */
    public class EventHandler {
        private final Map<String, Callback> callbacks = new HashMap<>();

        public void register(String event, Callback callback) {
            callbacks.put(event, callback);
        }

        public boolean isRegistered(String event) {
            return callbacks.containsKey(event);
        }

        /**
         * Pull-down refresh: the page handles it when registered, otherwise the page reloads.
         */
        public void onSwipeRefresh() {
            if (!fire("OnSwipeRefresh", new HashMap<>())) {
                if (!pullRefresh()) {
                    host.setSwipeRefreshing(false);
                }
            }
        }

        public void onClickNbBack() {
            fire("OnClickNbBack", new HashMap<>());
        }

        public void onClickNbLeft() {
            fire("OnClickNbLeft", new HashMap<>());
        }

        public void onClickNbRight(int index) {
            fire("OnClickNbRight", indexParam(index));
        }

        public void onClickCardButton(int index) {
            fire("OnClickCardButton", indexParam(index));
        }

        public void onClickNbTitle(int index) {
            fire("OnClickNbTitle", indexParam(index));
        }

        public void onSearch(Map<String, Object> params) {
            fire("OnSearch", params);
        }

        private Map<String, Object> indexParam(int index) {
            Map<String, Object> map = new HashMap<>();
            map.put("which", index);
            return map;
        }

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
        private final List<String> urls = new ArrayList<>();

        void add(String url) {
            if (url != null && (urls.isEmpty() || !url.equals(urls.get(urls.size() - 1)))) {
                urls.add(url);
            }
        }

        public Iterable<String> getUrls() {
            return urls;
        }
    }
}
