/*
 * Wraps the platform's system REST service. Each public call gets an ISystemApi proxy from
 * ApiClient for the base URL given by getPlatformRestUrl, packs its arguments into a Gson
 * JsonObject and passes that object's JSON text to the matching interface method. The Observable
 * it returns has not been subscribed yet. When ApiClient gives no proxy, the method returns null
 * instead of an Observable, so callers must null-check before subscribing. The login, SMS,
 * password-by-SMS, start-parameter and three addReliable calls build the proxy with
 * createServiceInternal, and the rest use createService. The error-log upload first writes the log
 * text to a timestamped file with errorLogFilePath, then sends it as a multipart part with a
 * URL-encoded device-info JSON.
 */
package com.quaralia.app.restapi;

import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.quaralia.app.bean.CardDetailBean;
import com.quaralia.app.bean.UpdateBean;
import com.quaralia.core.application.FrmApplication;
import com.quaralia.core.rxjava.bean.BaseData;
import com.quaralia.workplatform.dzjy.ytggzy.R;
import com.google.gson.JsonObject;

import core.config.AppConfig;
import frame.platform.core.net.ApiClient;
import core.util.common.UserSession;
import core.util.common.PathUtils;
import frame.platform.core.util.device.InputMethodUtils;
import platform.mobile.core.application.AppContext;

import io.reactivex.Observable;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import okhttp3.RequestBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;

public class SystemApiCall {

    /**
     * Makes sure the base URL ends in a slash, so that relative endpoint paths resolve under it;
     * for example "base/rest" becomes "base/rest/", and "base/rest/" is returned unchanged.
     */
    public static String getPlatformRestUrl() {
        String url = UserSession.getInstance().getPlatformUrl();
        // The session must hold a non-null URL, because endsWith is called on it directly.
        if (!url.endsWith("/")) {
            url += "/";
        }
        return url;
    }

    /**
     * 执行热启app，通知在线状态
     */
    public static Observable<BaseData<JsonObject>> appHotStart() {
        // Every method here returns null rather than an Observable when ApiClient cannot create
        // the proxy.
        ISystemApi restApi = (ISystemApi) ApiClient.createService(getPlatformRestUrl(), ISystemApi.class);
        if (restApi == null) {
            return null;
        }
        // Unlike the other calls, the device info string goes as the argument itself, not inside a
        // JsonObject.
        return restApi.appHotStart(InputMethodUtils.getDeviceInfo());
    }

    /**
     * 检查loginID是否可用
     */
    public static Observable<BaseData<JsonObject>> checkLoginId(String loginID) {
        ISystemApi restApi = (ISystemApi) ApiClient.createServiceInternal(getPlatformRestUrl(), ISystemApi.class);
        if (restApi == null) {
            return null;
        }
        // JsonObject.toString gives compact JSON such as {"deviceinfo":"…","loginid":"u1"}; a null
        // loginID is written as a JSON null, not left out.
        JsonObject param = new JsonObject();
        param.addProperty("deviceinfo", InputMethodUtils.getDeviceInfo());
        param.addProperty("loginid", loginID);
        return restApi.checkLoginId(param.toString());
    }

    /**
     * 发送短信验证码
     */
    public static Observable<BaseData<JsonObject>> sendSmsCode(String loginId) {
        ISystemApi restApi = (ISystemApi) ApiClient.createServiceInternal(getPlatformRestUrl(), ISystemApi.class);
        if (restApi == null) {
            return null;
        }
        // Only the login id is sent here; unlike smsLogin, no device info is attached.
        JsonObject param = new JsonObject();
        param.addProperty("loginid", loginId);
        return restApi.sendSmsCode(param.toString());
    }

    /**
     * 短信验证码登录
     */
    public static Observable<BaseData<JsonObject>> smsLogin(String loginid, String sms) {
        ISystemApi restApi = (ISystemApi) ApiClient.createServiceInternal(getPlatformRestUrl(), ISystemApi.class);
        if (restApi == null) {
            return null;
        }
        // The code, the login id and the device info go together in one request, so the server
        // gets the device along with the login attempt.
        JsonObject param = new JsonObject();
        param.addProperty("loginid", loginid);
        param.addProperty("sms", sms);
        param.addProperty("deviceinfo", InputMethodUtils.getDeviceInfo());
        return restApi.smsLogin(param.toString());
    }

    /**
     * 人脸登录
     */
    public static Observable<BaseData<JsonObject>> faceLogin(String loginid, String faceFeature) {
        ISystemApi restApi = (ISystemApi) ApiClient.createServiceInternal(getPlatformRestUrl(), ISystemApi.class);
        if (restApi == null) {
            return null;
        }
        // The face feature string is passed through as given; no encoding happens here.
        JsonObject param = new JsonObject();
        param.addProperty("loginid", loginid);
        param.addProperty("facefeature", faceFeature);
        param.addProperty("deviceinfo", InputMethodUtils.getDeviceInfo());
        return restApi.faceLogin(param.toString());
    }

    /**
     * 校验短信验证码
     */
    public static Observable<BaseData<JsonObject>> verifySms(String loginId, String sms) {
        // Checks the code without device info, which separates this call from smsLogin, which
        // sends the same two fields plus deviceinfo.
        ISystemApi restApi = (ISystemApi) ApiClient.createServiceInternal(getPlatformRestUrl(), ISystemApi.class);
        if (restApi == null) {
            return null;
        }
        JsonObject param = new JsonObject();
        param.addProperty("loginid", loginId);
        param.addProperty("sms", sms);
        return restApi.verifySms(param.toString());
    }

    /**
     * 校验旧密码
     */
    public static Observable<BaseData<JsonObject>> checkPassword(String password) {
        // Built with createService, not createServiceInternal as the SMS password change below is.
        ISystemApi restApi = (ISystemApi) ApiClient.createService(getPlatformRestUrl(), ISystemApi.class);
        if (restApi == null) {
            return null;
        }
        JsonObject param = new JsonObject();
        param.addProperty("password", password);
        return restApi.checkPassword(param.toString());
    }

    /**
     * 短信方式修改密码
     */
    public static Observable<BaseData<JsonObject>> changePasswordBySms(String loginId, String sms, String password) {
        // Sends login id, SMS code and new password in one object; the code is not checked in a
        // separate step first.
        ISystemApi restApi = (ISystemApi) ApiClient.createServiceInternal(getPlatformRestUrl(), ISystemApi.class);
        if (restApi == null) {
            return null;
        }
        JsonObject param = new JsonObject();
        param.addProperty("loginid", loginId);
        param.addProperty("sms", sms);
        param.addProperty("password", password);
        return restApi.changePasswordBySms(param.toString());
    }

    /**
     * 添加常用应用
     */
    public static Observable<BaseData<JsonObject>> addApplication(String applicationguid) {
        ISystemApi restApi = (ISystemApi) ApiClient.createService(getPlatformRestUrl(), ISystemApi.class);
        // Same null-on-missing-proxy rule as the other calls, written as an if/else.
        if (restApi != null) {
            JsonObject applicationInfoJson = new JsonObject();
            applicationInfoJson.addProperty("applicationguid", applicationguid);
            return restApi.addMyApplication(applicationInfoJson.toString());
        } else {
            return null;
        }
    }

    /**
     * 删除常用应用
     */
    public static Observable<BaseData<JsonObject>> delApplication(String applicationguid) {
        ISystemApi restApi = (ISystemApi) ApiClient.createService(getPlatformRestUrl(), ISystemApi.class);
        if (restApi != null) {
            JsonObject applicationInfoJson = new JsonObject();
            applicationInfoJson.addProperty("applicationguid", applicationguid);
            return restApi.delMyApplication(applicationInfoJson.toString());
        } else {
            return null;
        }
    }

    /**
     * 获取卡片下的应用列表
     */
    public static Observable<BaseData<JsonObject>> getCardApplications(CardDetailBean row) {
        // Builds the request body from the card row; what goes into portalcardguid depends on the
        // row's card guid.
        ISystemApi restApi = (ISystemApi) ApiClient.createService(getPlatformRestUrl(), ISystemApi.class);
        if (restApi == null) {
            return null;
        }
        JsonObject jsonObject = new JsonObject();
        // If the row or its card guid is null, the body stays "{}" and portalcardguid is left out
        // entirely.
        if (row != null && row.getCardguid() != null) {
            // A card guid that starts with the app_center string resource sends an empty
            // portalcardguid; for example, if that resource is "X", guid "X-1" sends "" while
            // "Y-1" sends the row's rowguid, not its cardguid.
            if (row.getCardguid().startsWith(FrmApplication.getInstance().getString(R.string.app_center))) {
                jsonObject.addProperty("portalcardguid", "");
            } else {
                jsonObject.addProperty("portalcardguid", row.getRowguid());
            }
        }
        return restApi.getCardApplications(jsonObject.toString());
    }


    /**
     * 获取所有应用列表
     */
    public static Observable<BaseData<JsonObject>> getAllApplication(int pagesize, int pageindex, String keyword) {
        ISystemApi restApi = (ISystemApi) ApiClient.createService(getPlatformRestUrl(), ISystemApi.class);
        if (restApi != null) {
            JsonObject applicationInfoJson = new JsonObject();
            // pagesize and pageindex go out as JSON numbers, for example
            // {"pagesize":20,"pageindex":1,"keyword":"doc"}; a null keyword becomes JSON null.
            applicationInfoJson.addProperty("pagesize", pagesize);
            applicationInfoJson.addProperty("pageindex", pageindex);
            applicationInfoJson.addProperty("keyword", keyword);
            return restApi.getAllApplication(applicationInfoJson.toString());
        } else {
            return null;
        }
    }

    /**
     * 获取是否有快速启动
     */
    public static Observable<BaseData<JsonObject>> getAppQuickStart() {
        ISystemApi restApi = (ISystemApi) ApiClient.createService(getPlatformRestUrl(), ISystemApi.class);
        if (restApi == null) {
            return null;
        }
        // The request carries an empty object, "{}".
        JsonObject jsonObject = new JsonObject();
        return restApi.getAppQuickStart(jsonObject.toString());
    }

    /**
     * 获取配置
     */
    public static Observable<BaseData<JsonObject>> getAppStartParams() {
        ISystemApi restApi = (ISystemApi) ApiClient.createServiceInternal(getPlatformRestUrl(), ISystemApi.class);
        if (restApi == null) {
            return null;
        }
        JsonObject jsonObject = new JsonObject();
        // appguid and platform are read from the session at call time, so they reflect whatever
        // session state is current when the Observable is built.
        jsonObject.addProperty("appguid", UserSession.getInstance().getAppGuid());
        jsonObject.addProperty("platform", UserSession.getInstance().getPlatform());
        return restApi.getAppStartParams(jsonObject.toString());
    }

    /**
     * 调用app应用更新接口检查更新
     */
    public static Observable<BaseData<UpdateBean>> update() {
        ISystemApi restApi = (ISystemApi) ApiClient.createService(getPlatformRestUrl(), ISystemApi.class);
        if (restApi == null) {
            return null;
        }
        JsonObject applicationInfoJson = new JsonObject();
        // The response is typed as BaseData<UpdateBean> rather than a raw JsonObject, so parsing
        // into the bean happens in the interface layer.
        applicationInfoJson.addProperty("platform", UserSession.getInstance().getPlatform());
        return restApi.update(applicationInfoJson.toString());
    }

    /**
     * 获取首页面板数据
     */
    public static Observable<BaseData<JsonObject>> getPortal(String tabguid) {
        ISystemApi restApi = (ISystemApi) ApiClient.createService(getPlatformRestUrl(), ISystemApi.class);
        if (restApi == null) {
            return null;
        }
        JsonObject authJson = new JsonObject();
        authJson.addProperty("tabguid", tabguid);
        return restApi.getPortal(authJson.toString());
    }

    /**
     * 首页面板获取标签
     */
    public static Observable<BaseData<JsonObject>> getTabList() {
        ISystemApi restApi = (ISystemApi) ApiClient.createService(getPlatformRestUrl(), ISystemApi.class);
        if (restApi == null) {
            return null;
        }
        JsonObject authJson = new JsonObject();
        // The role filter comes from AppConfig; when it is null or empty the key is left out and
        // "{}" is sent.
        String limitrolename = AppConfig.getString("limitrole_name");
        if (!TextUtils.isEmpty(limitrolename)) {
            authJson.addProperty("limitrolename", limitrolename);
        }
        return restApi.getTabList(authJson.toString());
    }

    /**
     * 首页面板获取标签
     */
    public static Observable<BaseData<JsonObject>> getTabList(String limitRoleName) {
        // This overload always adds limitrolename, even when the argument is null or empty, unlike
        // the no-argument version.
        ISystemApi restApi = (ISystemApi) ApiClient.createService(getPlatformRestUrl(), ISystemApi.class);
        if (restApi == null) {
            return null;
        }
        JsonObject authJson = new JsonObject();
        authJson.addProperty("limitrolename", limitRoleName);
        return restApi.getTabList(authJson.toString());
    }

    /**
     * 根据面板guid获取卡片
     */
    public static Observable<BaseData<JsonObject>> getCardByProtalGuid(String portalGuid) {
        ISystemApi restApi = (ISystemApi) ApiClient.createService(getPlatformRestUrl(), ISystemApi.class);
        if (restApi == null) {
            return null;
        }
        JsonObject authJson = new JsonObject();
        authJson.addProperty("portalguid", portalGuid);
        return restApi.getCardByProtalGuid(authJson.toString());
    }

    /**
     * 首页面板获取可以管理的卡片
     */
    public static Observable<BaseData<JsonObject>> getCanOperateCard(String tabguid) {
        ISystemApi restApi = (ISystemApi) ApiClient.createService(getPlatformRestUrl(), ISystemApi.class);
        if (restApi == null) {
            return null;
        }
        JsonObject authJson = new JsonObject();
        // The tabguid argument is sent under the portalguid key, the same key getCardByProtalGuid
        // uses.
        authJson.addProperty("portalguid", tabguid);
        return restApi.getCanOperateCard(authJson.toString());
    }

    /**
     * 保存app我的卡片排序
     */
    public static Observable<BaseData<JsonObject>> orderMyCard(String cardguidlist, String tabguid) {
        ISystemApi restApi = (ISystemApi) ApiClient.createService(getPlatformRestUrl(), ISystemApi.class);
        if (restApi == null) {
            return null;
        }
        JsonObject authJson = new JsonObject();
        authJson.addProperty("portalguid", tabguid);
        // cardguidlist is sent as an already-built string under orderresult; it is not split or
        // checked here.
        authJson.addProperty("orderresult", cardguidlist);
        return restApi.orderMyCard(authJson.toString());
    }

    /**
     * 上传异常日志
     */
    public static Observable<BaseData<JsonObject>> uploaderrorlog(Map<String, String> param) {
        ISystemApi restApi = (ISystemApi) ApiClient.createService(getPlatformRestUrl(), ISystemApi.class);
        if (restApi == null) {
            return null;
        }
        // Gives a 17-digit stamp: year, month, day, hour, minute, second and milliseconds. It
        // becomes the file name, so two logs written in the same millisecond share one file.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmssSSS");
        String date = sdf.format(new Date());
        // Device details are sent as separate fields here, rather than the single getDeviceInfo
        // string the other calls use.
        JsonObject deviceinfo1 = new JsonObject();
        deviceinfo1.addProperty("deviceid", InputMethodUtils.getDeviceId(AppContext.getContext()));
        deviceinfo1.addProperty("devicemodel", Build.MODEL);
        deviceinfo1.addProperty("devicename", Build.DEVICE);
        deviceinfo1.addProperty("manufacturer", Build.MANUFACTURER);
        deviceinfo1.addProperty("systemversion", String.valueOf(Build.VERSION.SDK_INT));
        deviceinfo1.addProperty("systemname", "Android");
        deviceinfo1.addProperty("appversion", "1.0.1");
        deviceinfo1.addProperty("platform", UserSession.getInstance().getPlatform());
        // If the map has no "log" entry, null is passed on, errorLogFilePath catches the resulting
        // exception and returns null, and so this method returns null.
        File file = errorLogFilePath(date, param.get("log"));
        // An empty or unwritable log sends nothing, which gives callers the same null as a missing
        // proxy.
        if (file == null) {
            return null;
        }
        // Both the file body and the device-info body are labelled multipart/form-data.
        RequestBody parameters = RequestBody.create(MediaType.parse("multipart/form-data"), file);
        // Uri.encode percent-escapes the JSON text, braces and quotes included. The file goes in
        // the form field "file" under its own name, such as the stamp followed by ".crash".
        return restApi.uploaderrorlog(RequestBody.create(MediaType.parse("multipart/form-data"), Uri.encode(deviceinfo1.toString())), MultipartBody.Part.createFormData("file", file.getName(), parameters));
    }

    /**
     * 将日志写入Crash目录下的文件，日志为空或写入失败时返回null
     */
    public static File errorLogFilePath(String date, String log) {
        // The directory sits under the PathUtils root; if mkdirs fails, the later file creation
        // throws and the catch returns null.
        File destDir = new File(PathUtils.getRootPath() + "Crash/");
        if (!destDir.exists()) {
            destDir.mkdirs();
        }
        FileOutputStream outputStream;
        byte[] bytes;
        try {
            // getBytes uses the platform default charset, which is UTF-8 on Android.
            bytes = log.getBytes();
            // An empty log returns null before any file is created.
            if (bytes.length == 0) {
                return null;
            }
            // The file is named after the date stamp; an existing file with that name is truncated
            // and overwritten by the FileOutputStream below.
            File desFile = new File(destDir.getPath() + "/" + date + ".crash");
            if (!desFile.exists()) {
                desFile.createNewFile();
            }
            outputStream = new FileOutputStream(desFile);
            // The finally block closes the stream even when write throws; that exception then
            // reaches the outer catch.
            try {
                outputStream.write(bytes);
            } finally {
                outputStream.close();
            }
            return desFile;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    // 添加当前设备至可信任设备
    public static Observable<BaseData<JsonObject>> addReliableBySms(String loginID, String SMS) {
        // Links the current device to the account, with the SMS code as proof; device info is sent
        // so the server knows which device to add.
        ISystemApi restApi = (ISystemApi) ApiClient.createServiceInternal(getPlatformRestUrl(), ISystemApi.class);
        if (restApi == null) {
            return null;
        }
        JsonObject paramJson = new JsonObject();
        paramJson.addProperty("loginid", loginID);
        paramJson.addProperty("sms", SMS);
        paramJson.addProperty("deviceinfo", InputMethodUtils.getDeviceInfo());
        return restApi.addReliableBySms(paramJson.toString());
    }

    // 添加当前设备至可信任设备 校验deviceCode
    public static Observable<BaseData<JsonObject>> addReliableByDeviceCode(String loginID, String deviceCodeOne) {
        ISystemApi restApi = (ISystemApi) ApiClient.createServiceInternal(getPlatformRestUrl(), ISystemApi.class);
        if (restApi == null) {
            return null;
        }
        JsonObject paramJson = new JsonObject();
        paramJson.addProperty("loginid", loginID);
        // The device code is sent under the key "code", not "devicecode".
        paramJson.addProperty("code", deviceCodeOne);
        paramJson.addProperty("deviceinfo", InputMethodUtils.getDeviceInfo());
        return restApi.addReliableByDeviceCode(paramJson.toString());
    }

    // 添加当前设备至可信任设备 人脸
    public static Observable<BaseData<JsonObject>> addReliableByFace(String loginID, String faceFeature) {
        ISystemApi restApi = (ISystemApi) ApiClient.createServiceInternal(getPlatformRestUrl(), ISystemApi.class);
        if (restApi == null) {
            return null;
        }
        JsonObject paramJson = new JsonObject();
        paramJson.addProperty("loginid", loginID);
        paramJson.addProperty("facefeature", faceFeature);
        paramJson.addProperty("deviceinfo", InputMethodUtils.getDeviceInfo());
        return restApi.addReliableByFace(paramJson.toString());
    }

    // 获取注册码
    public static Observable<BaseData<JsonObject>> getDeviceCode() {
        ISystemApi restApi = (ISystemApi) ApiClient.createService(getPlatformRestUrl(), ISystemApi.class);
        if (restApi == null) {
            return null;
        }
        // Sends an empty "{}" and, unlike the three addReliable calls, builds its proxy with
        // createService.
        JsonObject paramJson = new JsonObject();
        return restApi.getDeviceCode(paramJson.toString());
    }
}
