package app.update;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.quaralia.app.bean.Entrance;
import com.quaralia.app.mini.MiniAppUtil;
import com.quaralia.ejs.epth5.bean.Epth5UriBean;
import com.quaralia.pagerouter.core.PageRouter;
import com.quaralia.ui.component.scan.ScanCaptureActivity;

import core.net.ResponseCallback;
import core.util.common.ToastUtil;
import im.bridge.CcimBridge;
import ui.base.page.BaseView;

import java.util.HashMap;
import java.util.Map;

/**
 * Opens what the user chose: an entrance (Android page, mini app or H5 page), a URL, or a scanned
 * text. Web pages go to the web container (bridge "ejs.provider.openNewPage" {pageurl, h5appguid}); without
 * it they open in the system browser.
 */
public class UrlOpener {
    private static final UrlOpener INSTANCE = new UrlOpener();

    public static UrlOpener getInstance() {
        return INSTANCE;
    }

    /**
     * An Android entrance is a router path ("/activity/...") or an activity class name.
     */
    public void open(Object caller, Context context, Entrance entrance) {
        if (context == null || entrance == null) {
            return;
        }
        if (entrance.hasAndroidEntrance()) {
            String target = entrance.getAndroidEntrance();
            if (target.startsWith("/")) {
                PageRouter.getsInstance().build(target).navigation(context);
            } else {
                try {
                    context.startActivity(new Intent().setClassName(context, target));
                } catch (ActivityNotFoundException e) {
                    ToastUtil.show(context, e.getMessage());
                }
            }
        } else if (entrance.hasEPH5Entrance()) {
            Epth5UriBean bean = Epth5UriBean.parse(entrance.getEPH5Entrance());
            if (bean != null) {
                MiniAppUtil.open(context, bean, true);
            } else {
                MiniAppUtil.openMiniApp(context, entrance.getEPH5Entrance(), true);
            }
        } else {
            openUrl(context, entrance.getH5Entrance(), false, entrance.getGuid());
        }
    }

    /**
     * Opens url in the web container; browser = true goes straight to the system browser.
     */
    public void openUrl(final Context context, final String url, boolean browser) {
        openUrl(context, url, browser, null);
    }

    /**
     * h5appguid: the application whose H5 page this is; the container logs its use.
     */
    private void openUrl(final Context context, final String url, boolean browser, String h5appguid) {
        if (context == null || TextUtils.isEmpty(url)) {
            return;
        }
        if (browser) {
            openInBrowser(context, url);
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("pageurl", url);
        params.put("h5appguid", h5appguid);
        CcimBridge.getInstance().invoke(context, "ejs.provider.openNewPage", params, new ResponseCallback<JsonObject>() {
            @Override
            public void onResponse(JsonObject data) {
            }

            @Override
            public void onFailure(int code, String msg, JsonObject data) {
                openInBrowser(context, url);
            }
        });
    }

    /**
     * Starts the scanner; the result comes back to the page's onActivityResult
     * (ScanCaptureActivity.REQUEST_CODE) and goes on to handleScanResult.
     */
    public void startScan(BaseView page) {
        if (page == null) {
            return;
        }
        if (page.getFragment() != null) {
            ScanCaptureActivity.go(page.getFragment());
        } else if (page.getActivity() != null) {
            ScanCaptureActivity.go(page.getActivity());
        }
    }

    /**
     * A web address opens as a page, a mini-app address as a mini app; other text is shown when
     * showText is true.
     */
    public void handleScanResult(Context context, String result, boolean showText) {
        if (context == null || TextUtils.isEmpty(result)) {
            return;
        }
        Epth5UriBean bean = Epth5UriBean.parse(result);
        if (bean != null) {
            MiniAppUtil.open(context, bean, true);
        } else if (result.startsWith("http://") || result.startsWith("https://")) {
            openUrl(context, result, false);
        } else if (showText) {
            ToastUtil.show(context, result);
        }
    }

    private static void openInBrowser(Context context, String url) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            if (!(context instanceof android.app.Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ToastUtil.show(context, url);
        }
    }
}
