/*
 * Exposes static handlers that web pages call through the EJS JS bridge. Each handler reads its
 * arguments from the JSON param and acts on the hosting Android context or fragment. Most report
 * back through the Callback with applySuccess or applyFail. Several cast the web view's context to
 * BJMMQEJSWebLoader or the host to BJMEJSFragment, so they only work inside those containers. The
 * handlers cover closing activities, starting and stopping MQTT services, opening a detail web
 * page, search and filter controls, launching an external helper app, location checks and player
 * control.
 */
package com.quaralia.app.project.plugin;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;
import android.text.TextUtils;

import com.quaralia.app.AppApplication;
import com.quaralia.app.project.service.MqttDetailService;
import com.quaralia.app.project.service.MqttService;
import com.quaralia.app.project.utils.BYTCommomUtils;
import com.quaralia.app.project.view.BJMEJSFragment;
import com.quaralia.app.project.view.BJMMQEJSWebLoader;
import com.quaralia.arcface.R;
import com.quaralia.core.application.FrmApplication;
import com.quaralia.ejs.bean.EJSBean;
import com.quaralia.ejs.jsbridge.Callback;
import com.quaralia.ejs.jsbridge.IBridgeImpl;
import com.quaralia.ejs.view.webview.EJSWebView;
import com.google.gson.JsonObject;

import app.ejs.fragment.EjsFragmentHost;
import core.config.AppConfig;
import core.util.common.UserSession;
import core.util.device.PermissionUtil;

import org.json.JSONObject;

public class BJMEJSApi implements IBridgeImpl {

    public static String RegisterName = "bjmejsapi";

    /**
     * Closes every activity except the main one and does not invoke callback, so the page receives
     * no reply.
     */
    public static void gohome(EjsFragmentHost fragment, EJSWebView webView, JSONObject param, Callback callback) {
            ((AppApplication)FrmApplication.getInstance()).finishActivitiesExceptMain();
    }

    /**
     * Replies with a rowguid property taken from the loader activity. A context of another type
     * throws ClassCastException.
     */
    public static void getCurrentRowguid(EjsFragmentHost fragment, EJSWebView webView, JSONObject param, Callback callback) {
        String currentRowguid = ((BJMMQEJSWebLoader)webView.getContext()).getCurrentRowguid();
        JsonObject data = new JsonObject();
        data.addProperty("rowguid",currentRowguid);
        callback.applySuccess(data);
    }

    /**
     * 开启服务
     */
    public static void startMqttService(final EjsFragmentHost fragment, EJSWebView webView, JSONObject param, Callback callback) {
        // The isfirstapp flag is reset before validation, so a call rejected for missing
        // parameters still changes it.
        AppConfig.setConfigValue("isfirstapp", "0");
        String biaoDuanGuid = param.optString("itemguid");
        // Organisation and user guids come from the session's user info, not from param. optString
        // yields an empty string for an absent key.
        String organGuid = UserSession.getInstance().getUserInfo().optString("danweiguid");
        String userGuid = UserSession.getInstance().getUserInfo().optString("userguid");
        String uri = param.optString("uri");
        String userName = param.optString("username");
        String pwd = param.optString("pwd");
        String projectGuid = param.optString("projectguid");
        // Only these four values are required. projectGuid and the session guids may pass through
        // empty.
        if (TextUtils.isEmpty(biaoDuanGuid) ||
                TextUtils.isEmpty(uri) ||
                TextUtils.isEmpty(userName) ||
                TextUtils.isEmpty(pwd)
        ) {
            callback.applyFail("参数错误");
            return;
        }
        // The item guid homeHtml selects MqttService, which also receives projectGuid. Any other
        // guid starts MqttDetailService for that item.
        if (TextUtils.equals(biaoDuanGuid, "homeHtml")) {
            MqttService.startMqttService(webView.getContext(), projectGuid, biaoDuanGuid,organGuid, userGuid, uri, userName, pwd);
        } else {
            MqttDetailService.startMqttDetailService(webView.getContext(), biaoDuanGuid, organGuid, userGuid, uri, userName, pwd);
        }

        callback.applySuccess();
    }

    /**
     * 关闭服务
     */
    public static void stopMqttService(EjsFragmentHost fragment, EJSWebView webView, JSONObject param, Callback callback) {
        // Uses the same homeHtml rule as startMqttService to pick the service to stop; a missing
        // itemguid stops the detail service.
        String biaoDuanGuid = param.optString("itemguid");
        if (TextUtils.equals(biaoDuanGuid, "homeHtml")) {
            MqttService.stopMqttService(webView.getContext());
        } else {
            MqttDetailService.stopMqttDetailService(webView.getContext());

        }
        callback.applySuccess();
    }

    public static void startMQEJSWebLoader(EjsFragmentHost fragmentHost, EJSWebView webView, JSONObject param, Callback callback) {
        // Opens BJMMQEJSWebLoader with an EJSBean holding the url and pageStyle 1, and passes
        // biaoduanguid as a separate extra. Missing keys arrive as empty strings.
        String pageUrl = param.optString("url");
        String biaoDuanGuid = param.optString("biaoduanguid");
        EJSBean ejsBean = new EJSBean();
        ejsBean.pageUrl = pageUrl;
        ejsBean.pageStyle = 1;
        Intent intent = new Intent(webView.getContext(), BJMMQEJSWebLoader.class);
        intent.putExtra("bean", ejsBean);
        intent.putExtra("biaoduanguid",biaoDuanGuid);
        webView.getContext().startActivity(intent);
        callback.applySuccess();
    }

    public static void setSearchText(EjsFragmentHost fragment, EJSWebView webView, JSONObject param, Callback callback) {
        String searchText = param.optString("searchText");
        // The host must be a BJMEJSFragment; any other host makes the cast throw.
        BJMEJSFragment bjmFragment = (BJMEJSFragment) fragment;
        bjmFragment.setSearchText(searchText);
        callback.applySuccess();
    }

    public static void showCancel(EjsFragmentHost fragment, EJSWebView webView, JSONObject param, Callback callback) {
        // Same host requirement as setSearchText.
        BJMEJSFragment bjmFragment = (BJMEJSFragment) fragment;
        bjmFragment.showCancel();
        callback.applySuccess();
    }

    public static void setFilterBtn(EjsFragmentHost fragment, EJSWebView webView, JSONObject param, Callback callback) {
        BJMEJSFragment bjmFragment = (BJMEJSFragment) fragment;
        bjmFragment.setFilterBtn();
        callback.applySuccess();
    }

    public static void openMobileshield(EjsFragmentHost fragment, EJSWebView webView, JSONObject param, Callback callback) {
        // The helper app's package comes from config key bztpackagename. Its InitActivity is
        // started by explicit component with the page's mobile, pageno and params strings, plus
        // this app's package name and label.
        if (BYTCommomUtils.checkApkExist(webView.getContext(), AppConfig.getString("bztpackagename"))) {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.setComponent(new ComponentName(AppConfig.getString("bztpackagename"), "com.quaralia.app.view.InitActivity"));
            intent.putExtra("mobile", param.optString("mobile"));
            intent.putExtra("pageno", param.optString("pageno"));
            intent.putExtra("params", param.optString("params"));
            intent.putExtra("packagename", webView.getContext().getPackageName());
            intent.putExtra("app_name", webView.getContext().getString(R.string.app_name));

            webView.getContext().startActivity(intent);
            callback.applySuccess();
        } else {
            callback.applyFail("未安装证书助手");
        }


    }

    public static void checkLocationPre(EjsFragmentHost fragmentHost, EJSWebView webView, JSONObject param, Callback callback) {
        // Without both location permissions, the call fails at once and then requests them with
        // code 22. The grant result is not relayed, so the page must call again.
        String[] permissions = new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};
        if (!PermissionUtil.hasPermissions(webView.getContext(), permissions)) {
            callback.applyFail("权限未开启！");
            PermissionUtil.requestPermissions(webView.getContext(), permissions, 22);
            return;
        }
        LocationManager locationManager = (LocationManager) webView.getContext().getSystemService(Context.LOCATION_SERVICE);
        // Only the GPS provider is checked; network location being enabled does not count.
        boolean gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        // When GPS is off, the system location settings open and the page gets the same message as
        // for missing permissions, so the two cases look alike.
        if (!gps) {
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            webView.getContext().startActivity(intent);
            callback.applyFail("权限未开启！");

        } else {
            callback.applySuccess();
        }
    }

    /**
     * The player handlers require the context to be BJMMQEJSWebLoader, forward directly to it and
     * always report success.
     */
    public static void showPlayer(EjsFragmentHost fragmentHost, EJSWebView webView, JSONObject param, Callback callback) {
        ((BJMMQEJSWebLoader)webView.getContext()).showPlayer();
        callback.applySuccess();
    }

    public static void hidePlayer(EjsFragmentHost fragmentHost, EJSWebView webView, JSONObject param, Callback callback) {
        ((BJMMQEJSWebLoader)webView.getContext()).hidePlayer();
        callback.applySuccess();
    }

    public static void stopPlay(EjsFragmentHost fragmentHost, EJSWebView webView, JSONObject param, Callback callback) {
        ((BJMMQEJSWebLoader)webView.getContext()).stopPlay();
        callback.applySuccess();
    }

}
