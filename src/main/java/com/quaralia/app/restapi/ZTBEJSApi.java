/*
 * Static bridge handlers that a web page inside the app's EJS container calls by name, each taking
 * the hosting fragment, the WebView, the JSON arguments and a Callback that reports the result
 * back to the page. The handlers share no fields. Their shared state lives in AppConfig and the
 * current user session: a six-digit PIN is stored in encrypted form under the user's "userguid",
 * and the config keys "backpackagename", "formAppName", "isFirstOpenBzt" and "WX_PAY_APP_ID" link
 * them to the rest of the app. saveEncPIN must run before ifSaveEncPIN or compareEncPIN can
 * succeed, and clearPin undoes it. Other handlers open external apps or new pages and close
 * activities from the application stack. The rest clear WebView data, shrink images and start a
 * WeChat payment.
 */
package com.quaralia.app.restapi;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;

import com.quaralia.app.bzt.view.BztMainEjsActivity;
import com.quaralia.app.bzt.view.MobileshieldMainEJSFragment;
import com.quaralia.core.application.FrmApplication;
import com.quaralia.ejs.bean.EJSBean;
import com.quaralia.ejs.jsbridge.Callback;
import com.quaralia.ejs.view.EJSWebLoader;
import com.quaralia.mobileframenew.tb.wxapi.WXPayEntryActivity;
import com.quaralia.workplatform.dzjy.ytggzy.R;
import com.google.gson.JsonObject;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import platform.mobile.core.application.AppContext;
import core.config.AppConfig;
import core.event.EventMessage;
import core.util.common.UserSession;
import app.ejs.fragment.EjsFragmentHost;
import frame.base.security.EncryptUtil;
import ui.widget.dialog.DialogUtil;
import org.greenrobot.eventbus.EventBus;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * All members are static and keep no state of their own, so handlers can be called in any order.
 * Activity-related calls depend on the WebView's context being an Activity.
 */
public class ZTBEJSApi {

    /**
     * 校验加密PIN码
     */
    public static void compareEncPIN(EjsFragmentHost ejsFragmentHost, WebView wv, JSONObject param, Callback callback) {
        String pin = param.optString("pin");
        // The PIN must be exactly six characters. A missing, empty or wrong-length value fails at
        // once, without touching stored data.
        if (TextUtils.isEmpty(pin) || pin.length() != 6) {
            callback.applyFail("");
        } else {
            // The saved value is keyed by the current user's "userguid". An empty result means no
            // PIN was saved or it was cleared, and that counts as a failure.
            String saveStrEnc = AppConfig.getString("" + UserSession.getInstance().getUserInfo().optString("userguid"));
            if (TextUtils.isEmpty(saveStrEnc)) {
                callback.applyFail("");
            } else {
                // The two substrings rejoin the same six characters, so "123456" gives "12" +
                // "3456" = "123456". A match needs EncryptUtil.encrypt to return the same output
                // for this input as it did in saveEncPIN.
                String currentStr = pin.substring(0, 2) + "" + pin.substring(2, 6);
                currentStr = EncryptUtil.encrypt(currentStr);
                if (currentStr.equals(saveStrEnc)) {
                    callback.applySuccess();
                } else {
                    callback.applyFail("");
                }
            }
        }
    }


    /**
     * 是否保存了PIN码
     */
    public static void ifSaveEncPIN(EjsFragmentHost ejsFragmentHost, WebView wv, JSONObject param, Callback callback) {
        String saveStrEnc = AppConfig.getString("" + UserSession.getInstance().getUserInfo().optString("userguid"));
        // Success here only means a non-empty value exists under the user's key. It does not check
        // that the value is a valid PIN.
        if (TextUtils.isEmpty(saveStrEnc)) {
            callback.applyFail("");
        } else {
            callback.applySuccess();
        }
    }

    /**
     * 清空保存的PIN码
     */
    public static void clearPin(EjsFragmentHost ejsFragmentHost, WebView wv, JSONObject param, Callback callback) {
        // Writing an empty string rather than removing the key is enough, because ifSaveEncPIN and
        // compareEncPIN both treat an empty value as no PIN.
        AppConfig.setConfigValue("" + UserSession.getInstance().getUserInfo().optString("userguid"), "");
        callback.applySuccess();
    }

    /**
     * 保存加密PIN码
     */
    public static void saveEncPIN(EjsFragmentHost ejsFragmentHost, WebView wv, JSONObject param, Callback callback) {
        String pin = param.optString("pin");
        if (TextUtils.isEmpty(pin) || pin.length() != 6) {
            callback.applyFail("");
        } else {
            // The PIN is built and encrypted the same way as in compareEncPIN, so later
            // comparisons can match this stored string.
            String saveStrEnc = pin.substring(0, 2) + "" + pin.substring(2, 6);
            saveStrEnc = EncryptUtil.encrypt(saveStrEnc);
            AppConfig.setConfigValue("" + UserSession.getInstance().getUserInfo().optString("userguid"), saveStrEnc);
            callback.applySuccess();
        }
    }

    public static void startAPVerify(EjsFragmentHost ejsFragmentHost, WebView wv, JSONObject param, Callback callback) {
        String url = param.optString("url");
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Clearing the component and selector leaves only the VIEW action and the URI to choose
        // the target app.
        intent.setComponent(null);
        intent.setSelector(null);
        // 检测设备上是否存在对应的apk
        PackageManager packageManager = wv.getContext().getPackageManager();
        // The check needs at least one activity that can handle the URI. If none exists, the page
        // gets code "100" instead. When the launch happens, the callback is not invoked.
        if (!packageManager.queryIntentActivities(intent, 0).isEmpty()) {
            try {
                wv.getContext().startActivity(intent);
            } catch (ActivityNotFoundException anf) {
                anf.printStackTrace();
            }
        } else {
            Map<String, Object> data = new HashMap<>();
            data.put("code", "100");
            callback.apply(0, "", data);
        }
    }

    public static void reloadHomeView(EjsFragmentHost ejsFragmentHost, WebView wv, JSONObject param, Callback callback) {
        ejsFragmentHost.getPageControl().showLoading();
        // Subscribers to MobileshieldMainEJSFragment.refushcode on the default EventBus do the
        // actual reload. This method only shows the loading state and posts the event.
        EventMessage eventMessage = new EventMessage(MobileshieldMainEJSFragment.refushcode);
        EventBus.getDefault().post(eventMessage);

        // Only when "isFirstOpenBzt" is exactly "1" does it open BztMainEjsActivity, using the
        // configured redirection URL with "?isBangsScreen=1" appended.
        if(TextUtils.equals("1",AppConfig.getString("isFirstOpenBzt"))){
            BztMainEjsActivity.go(wv.getContext(),AppConfig.getString("ejs_bzt_redirection_url")+"?isBangsScreen=1");
        }
        callback.applySuccess();
    }

    /**
     * @param ejsFragmentHost
     * @param wv
     * @param param           method 【选填】，code【选填】，params【选填】
     * @param callback
     */
    public static void commonAppCallBack(EjsFragmentHost ejsFragmentHost, WebView wv, JSONObject param, Callback callback) {
        // The app to return to comes from the "backpackagename" config value. method, params and
        // code fall back to "" when absent, because optString is used.
        String packagename = AppConfig.getString("backpackagename");
        String method = param.optString("method");
        String params = param.optString("params");
        String code = param.optString("code");

        Intent intent_all;
        ComponentName cn;
        intent_all = new Intent();
        cn = new ComponentName(packagename, packagename + "");
        intent_all.setComponent(cn);
        intent_all.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The three values travel as a single JSON string extra, for example
        // {"code":"0","params":"","method":"x"}.
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("code", code);
        jsonObject.addProperty("params", params);
        jsonObject.addProperty("method", method);
        String data = jsonObject.toString();
        intent_all.putExtra("", data);
        // The callback is answered before the current activity is finished. The cast requires the
        // WebView's context to be an Activity.
        wv.getContext().startActivity(intent_all);
        callback.applySuccess();
        ((Activity) wv.getContext()).finish();
    }

    public static void loginOut(EjsFragmentHost ejsFragmentHost, WebView wv, JSONObject param, Callback callback) {
        // Every activity tracked by AppContext is finished. No callback is sent.
        AppContext.getInstance().finishAllActivities(wv.getContext());
    }

    public static void getURLScheme(EjsFragmentHost ejsFragmentHost, WebView wv, JSONObject param, Callback callback) {
        JsonObject json = new JsonObject();
        // Returns {"urlScheme": ...}, read from the app's url_scheme string resource.
        json.addProperty("urlScheme", ejsFragmentHost.getPageControl().getActivity().getString(R.string.url_scheme));
        callback.applySuccess(json);
    }

    public static void setStatusBarFontIconDark(EjsFragmentHost ejsFragmentHost, WebView wv, JSONObject param, Callback callback) {
        String note = "";
        if (param.has("dark")) {
            note = param.optString("dark");
        }
        // Only the value "1" selects dark icons. A missing key or any other value gives light
        // icons.
        boolean dark = "1".equals(note);

        ejsFragmentHost.getPageControl().setStatusBarDark(dark);

        callback.applySuccess();
    }


    public static void clearWebViewCache(EjsFragmentHost ejsFragmentHost, WebView wv, JSONObject param, Callback callback) {
        try {
            wv.getContext().deleteDatabase("");
            wv.getContext().deleteDatabase("");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Both paths resolve to the application's cache directory. FileUtils.deleteDir removes the
        // directory and its contents when it exists.
        File appCacheDir = new File(wv.getContext().getApplicationContext().getCacheDir().getAbsolutePath());
        File file = new File(wv.getContext().getCacheDir().getAbsolutePath() + "");
        if (file.exists()) {
            core.util.file.FileUtils.deleteDir(file);
        }
        if (appCacheDir.exists()) {
            file.delete();
        }
        // The cookie sync manager is created before the CookieManager is used. All cookies are
        // then removed before success is reported.
        CookieSyncManager.createInstance(wv.getContext());
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookie(); callback.applySuccess();
    }


    public static void skipOpenPage(EjsFragmentHost ejsFragmentHost, WebView wv, JSONObject param, Callback
            callback) {
        String url = param.optString("url");
        // The new page is started first, and the closing of pages below happens afterwards.
        EJSWebLoader.go(wv.getContext(), new EJSBean(url));
        // popPageNumber defaults to 1. Any value of 1 or less, including 0 and negatives, closes
        // only the current activity.
        int popPageNumber = 1;
        if (param.has("popPageNumber")) {
            popPageNumber = param.optInt("popPageNumber", 1);
        }
        if (popPageNumber <= 1) {
            // A non-empty resultData is returned with RESULT_OK, so the activity that opened this
            // page receives it in onActivityResult.
            String resultData = param.optString("resultData");
            if (TextUtils.isEmpty(resultData)) {
                ejsFragmentHost.getPageControl().getActivity().finish();
            } else {
                Intent intent = new Intent();
                intent.putExtra("resultData", resultData);
                ejsFragmentHost.getPageControl().getActivity().setResult(Activity.RESULT_OK, intent);
                ejsFragmentHost.getPageControl().getActivity().finish();
            }
        } else {
            // Activities are taken from the top of the application stack downward. Because the
            // condition is i < size - 1, the bottom entry is never chosen. For example, with 4
            // activities and popPageNumber 5, indices 3, 2 and 1 are picked and two slots stay
            // null.
            List<Activity> list = FrmApplication.getInstance().getActivityStack();
            Activity[] pop = new Activity[popPageNumber];
            if (list != null) {
                for (int i = 0; i < popPageNumber; i++) {
                    if (i < list.size() - 1) {
                        pop[i] = list.get(list.size() - i - 1);
                    }
                }
            }
            // Unfilled slots are null, either because the stack was shorter or because it was
            // missing, and those are skipped.
            for (Activity p : pop) {
                if (p != null) {
                    p.finish();
                }
            }
        }
    }

    public static void skipOpenPage2(EjsFragmentHost ejsFragmentHost, WebView wv, JSONObject param, Callback
            callback) {
        String className = "";
        if (param.has("className")) {
            className = param.optString("className");
        }
        String url = "";
        if (param.has("url")) {
            url = param.optString("url");
        }
        // The URL is "" when the key is absent. Page closing below follows the same rules as
        // skipOpenPage.
        BztMainEjsActivity.go(wv.getContext(), url);
        int popPageNumber = 1;
        if (param.has("popPageNumber")) {
            popPageNumber = param.optInt("popPageNumber", 1);
        }
        if (popPageNumber <= 1) {
            String resultData = param.optString("resultData");
            if (TextUtils.isEmpty(resultData)) {
                ejsFragmentHost.getPageControl().getActivity().finish();
            } else {
                Intent intent = new Intent();
                intent.putExtra("resultData", resultData);
                ejsFragmentHost.getPageControl().getActivity().setResult(Activity.RESULT_OK, intent);
                ejsFragmentHost.getPageControl().getActivity().finish();
            }
        } else {
            List<Activity> list = FrmApplication.getInstance().getActivityStack();
            Activity[] pop = new Activity[popPageNumber];
            if (list != null) {
                for (int i = 0; i < popPageNumber; i++) {
                    if (i < list.size() - 1) {
                        pop[i] = list.get(list.size() - i - 1);
                    }
                }
            }
            for (Activity p : pop) {
                if (p != null) {
                    p.finish();
                }
            }
        }
    }

    public static void compressImage(EjsFragmentHost ejsFragmentHost, WebView wv, JSONObject param, Callback callback) {
        try {
            String img = param.optString("image");
            // The image is expected to be a data URL whose payload follows the first comma, so
            // "data:image/png;base64,AAAA" yields "AAAA". If there is no comma, the resulting
            // exception is caught and reported as a failure.
            byte[] bitmapArray = Base64.decode(img.split(",")[1], Base64.DEFAULT);
            Bitmap bitmap =
                    BitmapFactory.decodeByteArray(bitmapArray, 0, bitmapArray.length);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // The image is re-encoded as JPEG at quality 40 whatever the input format was, so the
            // returned data URL always says image/jpeg.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 40, baos);
            String newBase64 = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
            JSONObject jj = new JSONObject();
            jj.put("image", "data:image/jpeg;base64," + newBase64);
            callback.applySuccess(jj);
        } catch (Exception e) {
            callback.applyFail("");
        }
    }

    public static void goBackApp(EjsFragmentHost ejsFragmentHost, WebView wv,
                                 final JSONObject param, Callback callback) {
        String formAppName = AppConfig.getString("formAppName");
        String msg = param.optString("msg");

        // The dialog's message comes from the page and its second button label from the
        // "formAppName" config. The page's callback is never answered by either button.
        DialogUtil.showConfirmDialog(wv.getContext(), "", msg, false, "", "" + formAppName, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ((Activity) wv.getContext()).finish();
                dialog.dismiss();
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // This builds and sends the same intent as commonAppCallBack, from the dialog's
                // second button. The current activity is then finished.
                String packagename = AppConfig.getString("backpackagename");
                String method = param.optString("method");
                String params = param.optString("params");
                String code = param.optString("code");

                Intent intent_all = new Intent();
                ComponentName cn = new ComponentName(packagename, packagename + "");
                intent_all.setComponent(cn);
                intent_all.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                JsonObject jsonObject = new JsonObject();
                jsonObject.addProperty("code", code);
                jsonObject.addProperty("params", params);
                jsonObject.addProperty("method", method);
                String data = jsonObject.toString();
                intent_all.putExtra("", data);
                wv.getContext().startActivity(intent_all);
                ((Activity) wv.getContext()).finish();
            }
        });
    }


    public static void startWXPay(final EjsFragmentHost ejsFragmentHost, WebView wv,
                                   final JSONObject param, Callback callback) {
        String appId = param.optString("appid");
        String partnerId = param.optString("partnerid");
        String prepayId = param.optString("prepayid");
        String packageValue = param.optString("package");
        String nonceStr = param.optString("noncestr");
        String timeStamp = param.optString("timestamp");
        String sign = param.optString("sign");
        // The app id is saved in config under "WX_PAY_APP_ID" before the request is sent.
        AppConfig.setConfigValue("WX_PAY_APP_ID", appId);


        final PayReq request = new PayReq();
        request.appId = appId;
        request.partnerId = partnerId;
        request.prepayId = prepayId;
        request.packageValue = packageValue;
        request.nonceStr = nonceStr;
        request.timeStamp = timeStamp;
        request.sign = sign;

        // Creating the API, registering the app id and sending the request all run on a new
        // background thread, so this method returns at once.
        new Thread(new Runnable() {
            @Override
            public void run() {
                IWXAPI wxapi = WXAPIFactory.createWXAPI(wv.getContext(), null);
                wxapi.registerApp(request.appId);
                wxapi.sendReq(request);
                // The callback is handed to WXPayEntryActivity through its static payCallback
                // field, which is set after sendReq. This method itself never calls the callback.
                WXPayEntryActivity.payCallback = callback;
            }
        }).start();

    }
}
