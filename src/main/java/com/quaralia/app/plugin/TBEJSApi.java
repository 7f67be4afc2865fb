/*
 * Bridges calls from a web page's JavaScript to native features: a per-user store of collected
 * items, WeChat payment, and a login-id event. Each collection method reads its arguments from the
 * JSON param on the calling thread. It then starts a new thread that reads the current user's guid
 * from UserSession, runs one CollectionDao operation and reports through the Callback from that
 * worker thread. startWXPay builds a PayReq, sends it from a worker thread and leaves the callback
 * in a static field of WXPayEntryActivity. getToken only posts an EventMessage on the EventBus.
 */
package com.quaralia.app.plugin;

import com.quaralia.app.project.bean.BYTCollectionBean;
import com.quaralia.arcface.R;
import com.quaralia.ejs.jsbridge.Callback;
import com.quaralia.ejs.jsbridge.IBridgeImpl;
import com.quaralia.ejs.view.webview.EJSWebView;
import com.quaralia.mobileframenew.tb.wxapi.WXPayEntryActivity;
import com.google.gson.Gson;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import platform.mobile.app.db.CollectionDao;
import core.config.AppConfig;
import core.event.EventMessage;
import com.quaralia.core.util.common.DateUtils;
import core.util.common.UserSession;

import app.ejs.fragment.EjsFragmentHost;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TBEJSApi implements IBridgeImpl {
    public static String RegisterName = "tbejsapi";

    /**
     * 保存收藏夹
     */
    public static void saveCollections(final EjsFragmentHost host, EJSWebView webView, JSONObject param, final Callback callback) {
        // Gson fills the bean from the whole param text; type, msgGuid and title are then set
        // again with optString, which gives an empty string for a missing key instead of null.
        final BYTCollectionBean bean = new Gson().fromJson(String.valueOf(param), BYTCollectionBean.class);
        bean.type = param.optString("type");
        bean.msgGuid = param.optString("msgGuid");
        bean.title = param.optString("title");
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (bean != null) {
                    // The user guid is read when the worker runs, not when the page calls, and it
                    // scopes the DAO call to that user; the other methods read it the same way.
                    String userguid = UserSession.getInstance().getUserInfo().optString("userguid") == null ? "" : UserSession.getInstance().getUserInfo().optString("userguid");
                    final long result;
                    // Collection time and owner are stamped here, overwriting any values the page
                    // put in param.
                    bean.collectionTime = DateUtils.getCurrentTime();
                    bean.userGuid = userguid;
                    result = CollectionDao.insert(bean.toContentValues());
                    // Any insert result above -1 is treated as a stored row; -1 or lower goes to
                    // applyFail with the generic failure text.
                    if (result > -1) {
                        //保存收藏夹成功
                        callback.applySuccess();
                    } else {
                        //保存收藏夹失败
                        callback.applyFail(host.getPageControl().getContext().getString(R.string.toast_operation_fail));
                    }
                } else {
                    callback.applyFail(host.getPageControl().getContext().getString(R.string.status_request_error));
                }
            }
        }).start();
    }

    /**
     * 删除收藏夹
     */
    public static void delCollection(final EjsFragmentHost host, EJSWebView webView, JSONObject param, final Callback callback) {
        // Only the msgGuid string is captured by the worker, so param is not touched off the
        // calling thread.
        final String msgGuid = param.optString("msgGuid");
        new Thread(new Runnable() {
            @Override
            public void run() {
                String userguid = UserSession.getInstance().getUserInfo().optString("userguid") == null ? "" : UserSession.getInstance().getUserInfo().optString("userguid");
                final int result = CollectionDao.deleteOne(userguid, msgGuid);
                // Only a positive result counts as success; a result of 0 is reported through
                // applyFail.
                if (result > 0) {
                    //删除收藏夹成功
                    callback.applySuccess();
                } else {
                    //删除收藏夹失败
                    callback.applyFail(host.getPageControl().getContext().getString(R.string.toast_operation_fail));
                }
            }
        }).start();
    }

    /**
     * 删除所有的收藏
     */
    public static void delAllCollections(final EjsFragmentHost host, EJSWebView webView, JSONObject param, final Callback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String userguid = UserSession.getInstance().getUserInfo().optString("userguid") == null ? "" : UserSession.getInstance().getUserInfo().optString("userguid");
                // As in delCollection, a result of 0 is reported as failure, not as an empty
                // success.
                final int result = CollectionDao.deleteAll(userguid);
                if (result > 0) {
                    //删除所有收藏夹成功
                    callback.applySuccess();
                } else {
                    //删除所有收藏夹失败
                    callback.applyFail(host.getPageControl().getContext().getString(R.string.toast_operation_fail));
                }
            }
        }).start();
    }

    /**
     * 分页获取收藏夹
     */
    public static void getCollections(final EjsFragmentHost host, EJSWebView webView, JSONObject param, final Callback callBack) {
        // Both values fall back when the key is absent or not numeric; for example {"pageIndex":3}
        // reads page 3 with 20 rows per page.
        final int pageSize = param.optInt("pageSize", 20);
        final int pageIndex = param.optInt("pageIndex", 1);
        new Thread(new Runnable() {
            @Override
            public void run() {
                String userguid = UserSession.getInstance().getUserInfo().optString("userguid") == null ? "" : UserSession.getInstance().getUserInfo().optString("userguid");
                final List<Map<String, String>> data = CollectionDao.queryCollections(userguid, pageSize, pageIndex);
                Map<String, Object> result = new HashMap<String, Object>();
                try {
                    // The list of maps goes through Gson to JSON text and back into a JSONArray,
                    // so the result holds an org.json value under "collectionInfo"; a parse error
                    // goes to applyFail with its message.
                    result.put("collectionInfo", new JSONArray(new Gson().toJson(data)));
                    callBack.applySuccess(result);
                } catch (JSONException e) {
                    e.printStackTrace();
                    callBack.applyFail(e.getMessage());
                }
            }
        }).start();
    }

    /**
     * 判断是否收藏的方法
     */
    public static void isCollection(final EjsFragmentHost host, EJSWebView webView, JSONObject param, final Callback callback) {

        final String msgGuid = param.optString("msgGuid");
        new Thread(new Runnable() {
            @Override
            public void run() {
                String userguid = UserSession.getInstance().getUserInfo().optString("userguid") == null ? "" : UserSession.getInstance().getUserInfo().optString("userguid");
                final boolean result = CollectionDao.isCollected(userguid, msgGuid);
                Map<String, Object> data = new HashMap<String, Object>();
                // The boolean is sent to the page as 1 or 0 under "isCollection".
                data.put("isCollection", result ? 1 : 0);
                callback.applySuccess(data);
            }
        }).start();
    }

    /**
     * 微信支付
     */
    public static void startWXPay(final EjsFragmentHost host, final EJSWebView webView, JSONObject param, final Callback callback) {

        String appid = param.optString("appid");
        String partnerid = param.optString("partnerid");
        String prepayid = param.optString("prepayid");
        String mPackage = param.optString("package");
        String noncestr = param.optString("noncestr");
        String timestamp = param.optString("timestamp");
        String sign = param.optString("sign");

        // The app id is saved in AppConfig under WX_PAY_APP_ID before the request is built or
        // sent.
        AppConfig.setConfigValue("WX_PAY_APP_ID", appid);

        // Every field is copied unchanged from param, so a missing key reaches the request as an
        // empty string.
        final PayReq payReq = new PayReq();
        payReq.appId = appid;
        payReq.partnerId = partnerid;
        payReq.prepayId = prepayid;
        payReq.packageValue = mPackage;
        payReq.nonceStr = noncestr;
        payReq.timeStamp = timestamp;
        payReq.sign = sign;

        new Thread(new Runnable() {
            @Override
            public void run() {
                final IWXAPI api = WXAPIFactory.createWXAPI(webView.getContext(), null);
                // The app is registered with the request's own appId just before sendReq.
                api.registerApp(payReq.appId);
                // The callback is stored in WXPayEntryActivity's static field after sendReq, and
                // each new call replaces any callback left from an earlier one.
                api.sendReq(payReq);

                //保存支付回调
                WXPayEntryActivity.payCallback = callback;
            }
        }).start();

    }

    public static void getToken(final EjsFragmentHost host, EJSWebView webView, JSONObject param, final Callback callback) {
        // Success is reported as soon as the event is posted, with the value under "loginid" in
        // the message data; it does not wait for whatever consumes the event.
        if (param.has("loginId")) {
            String loginid = param.optString("loginId");
            EventMessage msg = new EventMessage(130001);
            Map<String, Object> mapCommon = new HashMap<String, Object>();
            mapCommon.put("loginid", loginid);
            msg.data = mapCommon;
            //通过事件总线发送消息
            EventBus.getDefault().post(msg);
            callback.applySuccess();
            // Returning here keeps the fail call below from running after success.
            return;
        }
        callback.applyFail("未获取到dognum");
    }
}
