package com.quaralia.app.mini;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.quaralia.ejs.api.StorageApi;
import com.quaralia.ejs.epth5.bean.Epth5UriBean;

import app.update.UrlOpener;
import core.util.common.UserSession;

/**
 * Opens a mini app (EPTH5): the page &lt;platform url&gt;miniapp/&lt;appid&gt;/index.html in the
 * web container, its url passed through the app's platform parameter template (StorageApi).
 */
public class MiniAppUtil {

    public static void openMiniApp(Context context, String appName, boolean fromServer) {
        openMiniApp(context, appName, fromServer, null, null);
    }

    /**
     * route is the page's hash route (e.g. "#/detail"), query its query string without "?".
     * Mini apps always come from the server, so fromServer changes nothing.
     */
    public static void openMiniApp(Context context, String appName, boolean fromServer, String route, String query) {
        if (context == null || TextUtils.isEmpty(appName)) {
            return;
        }
        String base = UserSession.getInstance().getPlatformUrl();
        StringBuilder url = new StringBuilder(base.endsWith("/") ? base : base + "/")
                .append("miniapp/").append(Uri.encode(appName)).append("/index.html");
        if (!TextUtils.isEmpty(route)) {
            url.append(route);
        }
        if (!TextUtils.isEmpty(query)) {
            url.append('?').append(query);
        }
        UrlOpener.getInstance().openUrl(context, StorageApi.applyEpth5PlatformParamTemplate(appName, url.toString()), false);
    }

    public static void open(Context context, Epth5UriBean bean, boolean fromServer) {
        if (bean != null) {
            openMiniApp(context, bean.getAppid(), fromServer, null, bean.getQuery());
        }
    }
}
