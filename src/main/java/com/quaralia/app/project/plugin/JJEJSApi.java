/*
 * Bridge handlers that return a request token and start or stop SJJJMqttService. The token is
 * obtained from BYTCommomUtils.getBiddingRequestToken. The service calls pass the page's
 * parameters through, and only start validates them.
 */
package com.quaralia.app.project.plugin;

import android.text.TextUtils;
import android.webkit.WebView;

import com.quaralia.app.project.service.SJJJMqttService;
import com.quaralia.app.project.utils.BYTCommomUtils;
import com.quaralia.ejs.jsbridge.Callback;
import com.quaralia.ejs.jsbridge.IBridgeImpl;
import com.quaralia.ejs.view.webview.EJSWebView;

import app.ejs.fragment.EjsFragmentHost;

import org.json.JSONException;
import org.json.JSONObject;

public class JJEJSApi implements IBridgeImpl {

    /**
     * Replies with a token property. If the put throws, the stack trace is printed and the empty
     * object is still sent as success.
     */
    public static void getToken(EjsFragmentHost fragment, EJSWebView webView, JSONObject param, Callback callback) {
        JSONObject data = new JSONObject();
        try {
            data.put("token", BYTCommomUtils.getBiddingRequestToken());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        callback.applySuccess(data);
    }

    /**
     * 开启服务
     */
    public static void startMqttService(EjsFragmentHost fragment, WebView webView, JSONObject param, Callback callback) {
        // The guid key here is biaodiguid, not itemguid as in BJMEJSApi. All four values must be
        // non-empty, or the call fails with a parameter error.
        String biaoDuanGuid = param.optString("biaodiguid");
        String uri = param.optString("uri");
        String userName = param.optString("username");
        String pwd = param.optString("pwd");
        if (TextUtils.isEmpty(biaoDuanGuid) ||
                TextUtils.isEmpty(uri) ||
                TextUtils.isEmpty(userName) ||
                TextUtils.isEmpty(pwd)
        ) {
            callback.applyFail("参数错误");
            return;
        }
        // Unlike BJMEJSApi, no homeHtml branch exists: every guid goes to the same service.
        SJJJMqttService.startMqttService(webView.getContext(), biaoDuanGuid, uri, userName, pwd);
        callback.applySuccess();
    }

    /**
     * 关闭服务
     */
    public static void stopMqttService(EjsFragmentHost fragment, EJSWebView webView, JSONObject param, Callback callback) {
        // Reads no parameters, stops the service unconditionally and always reports success.
        SJJJMqttService.stopMqttService(webView.getContext());
        callback.applySuccess();
    }
}
