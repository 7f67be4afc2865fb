/*
 * Registers the device with the phone vendor's push service and stores the resulting token in
 * AppConfig. When the session has the "message" module, it also reports the token to the server
 * through CcimBridge. init picks and sets up the vendor client. registerPush or fetchToken then
 * lead through registerByVendor to one register method, which tags the token with a vendor suffix
 * such as ";xiaomi" and hands it to updateDeviceNumber. The config keys "epointPushToken" (last
 * token) and "epointPushStatus" ("1" after the server accepted a token, "0" otherwise) carry state
 * between calls; unregisterPush resets the status, clears the server value and disables the vendor
 * client.
 */
package app.push;

import android.content.Context;
import android.text.TextUtils;

import com.quaralia.epointpush.R;
import com.google.gson.JsonObject;

import platform.mobile.core.application.AppContext;
import core.config.AppConfig;
import core.net.ResponseCallback;
import core.util.common.UserSession;
import app.core.common.framework.callback.TaskCallback;
import app.core.common.framework.task.TaskRunner;
import app.core.push.device.VendorChecker;
import app.core.huawei.HuaweiPushClient;
import app.core.meizu.MeizuPushClient;
import app.core.oppo.OppoPushCallback;
import app.core.oppo.OppoPushClient;
import im.bridge.CcimBridge;
import app.core.vivo.VivoPushClient;
import app.core.xiaomi.XiaomiPushClient;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

public class PushManager {

    /**
     * Shared instance, created on the first getInstance call and returned on every later call.
     */
    public static PushManager instance;

    /**
     * Created by whichever register or unregister method needs it first, then reused for all later
     * background work.
     */
    public TaskRunner taskRunner;

    /**
     * Passed to OppoPushClient.isSupported in registerOppo; changed only through setEnabled.
     */
    public boolean enabled = false;

    public final static PushManager getInstance() {
        if (instance == null) {
            instance = new PushManager();
        }
        return instance;
    }

    /**
     * Set only by init; registerOppo and updateDeviceNumber read it, so init must run before
     * either is used.
     */
    public Context context;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Vendor checks run in order and the first match wins, so a device matching several checks
     * gets only the earlier client. There is no OPPO branch here; registerOppo passes its key and
     * secret at registration time instead. Xiaomi and Meizu read their app id and key from string
     * resources. Returns this so calls can be chained.
     */
    public PushManager init(Context applicationContext) {

        this.context = applicationContext;
        if (VendorChecker.isHuawei()) {
            HuaweiPushClient.getInstance().init(applicationContext);
        } else if (VendorChecker.isXiaomi()) {
            XiaomiPushClient.getInstance().init(applicationContext, applicationContext.getString(R.string.epoint_push_xiaomi_appid)
                    , applicationContext.getString(R.string.epoint_push_xiaomi_appkey));
        } else if (VendorChecker.isMeizu()) {
            MeizuPushClient.getInstance().init(applicationContext,applicationContext.getString(R.string.epoint_push_meizu_appid),
                    applicationContext.getString(R.string.epoint_push_meizu_appkey));
        } else if(VendorChecker.isVivo()){
            VivoPushClient.getInstance().init(applicationContext);
        }
        return this;
    }


    public void registerPush(ResponseCallback<JsonObject> callback) {
        registerByVendor(callback);
    }

    /**
     * Status "1" is written only by updateDeviceNumber after the server accepted a non-empty
     * token. In that case no vendor registration is done: the stored token is re-sent when the
     * message module is present, and otherwise the callback gets null. Any other status, including
     * an unset one, leads to a full vendor registration.
     */
    public void fetchToken(final ResponseCallback<JsonObject> callback) {
        final String pushStatus = AppConfig.getString("epointPushStatus");
        if(TextUtils.equals("1",pushStatus)) {
            //push注册成功过
            String devicenumber = AppConfig.getString("epointPushToken");
            if(UserSession.getInstance().hasModule("message") && !TextUtils.isEmpty(devicenumber)) {
                updateDeviceNumber(devicenumber, callback);
            }else{
                if (callback != null) {
                    callback.onResponse(null);
                }
            }
        }else{
            registerByVendor(callback);
        }
    }

    /**
     * Same vendor order as init, with OPPO added. A device matching no vendor fails at once with
     * code -1 and a "model not supported" message.
     */
    public final void registerByVendor(final ResponseCallback<JsonObject> callback) {
        if (VendorChecker.isHuawei()) {
            registerHuawei(callback);
        } else if (VendorChecker.isXiaomi()) {
            registerXiaomi(callback);
        } else if (VendorChecker.isMeizu()) {
            registerMeizu(callback);
        } else if(VendorChecker.isOppo()){
            registerOppo(callback);
        }else if(VendorChecker.isVivo()){
            registerVivo(callback);
        }else{
            if(callback != null){
                callback.onFailure(-1,"型号不支持",null);
            }
        }
    }

    /**
     * getToken runs on the TaskRunner; a thrown exception reaches the callback as onFailure with
     * code -1 and the exception's message.
     */
    public final void registerHuawei(final ResponseCallback<JsonObject> callback) {
        if (taskRunner == null) {
            taskRunner = new TaskRunner();
        }
        taskRunner.execute(new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                return HuaweiPushClient.getInstance().getToken();
            }
        }, new TaskCallback() {
            @Override
            public void onFailed(Throwable e) {
                if (callback != null) {
                    callback.onFailure(-1, e.getMessage(), null);
                }
            }

            @Override
            public void onSuccess(Object o) {
                // Example: an empty result gives ";huawei", and if the stored token is
                // "abc;huawei" that stored value is reused, so an empty fetch keeps the known
                // token. A non-empty result "xyz" gives "xyz;huawei" whatever is stored.
                String token = o.toString();
                token += ";huawei";
                final String tokenDB = AppConfig.getString("epointPushToken");
                if(tokenDB != null && tokenDB.endsWith(";huawei") && TextUtils.isEmpty(o.toString())){
                    token = tokenDB;
                }
                // Unlike the other vendors, the Huawei token is stored and sent on every success
                // even when unchanged, and it is also passed to setHuaweiToken.
                setHuaweiToken(token);
                AppConfig.setConfigValue("epointPushToken", token);
                if(UserSession.getInstance().hasModule("message")){
                    updateDeviceNumber(token,callback);
                }else {
                    JsonObject result = new JsonObject();
                    result.addProperty("token", token);
                    if (callback != null) {
                        callback.onResponse(result);
                    }
                }
            }
        });
    }

    /**
     * register runs in the background and returns a placeholder 0; the token itself is read from
     * the client afterwards in onSuccess.
     */
    public final void registerMeizu(final ResponseCallback<JsonObject> callback) {
        if (taskRunner == null) {
            taskRunner = new TaskRunner();
        }
        taskRunner.execute(new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                MeizuPushClient.getInstance().register();
                return 0;
            }
        }, new TaskCallback() {
            @Override
            public void onFailed(Throwable e) {
                if (callback != null) {
                    callback.onFailure(-1, e.getMessage(), null);
                }
            }

            @Override
            public void onSuccess(Object o) {
                String token = MeizuPushClient.getInstance().getToken();
                final String tokenDB = AppConfig.getString("epointPushToken");
                // Decides whether the token is new. An empty fresh token gives false and no stored
                // token gives true; otherwise a stored token that starts with the fresh one counts
                // as already saved. Example: stored "abc;meizu" with fresh "abc" is skipped, while
                // fresh "abd" is sent. The token is stored or reported only when this ends up
                // true.
                boolean shouldSend = false;
                if (TextUtils.isEmpty(token)){//失败
                    shouldSend = false;
                }else{
                    if(TextUtils.isEmpty(tokenDB)){//首次
                        shouldSend = true;
                    }else{
                        if (tokenDB.startsWith(token)){
                            shouldSend = false;
                        }else{
                            shouldSend = true;
                        }
                    }
                }
                if (shouldSend) {
                    // The suffixed form read again from the client is what gets stored and sent.
                    token = MeizuPushClient.getInstance().getToken() + ";meizu";
                    AppConfig.setConfigValue("epointPushToken", token);
                    if(UserSession.getInstance().hasModule("message")){
                        updateDeviceNumber(token,callback);
                    }else {
                        JsonObject result = new JsonObject();
                        result.addProperty("token", token);
                        if (callback != null) {
                            callback.onResponse(result);
                        }
                    }
                }
            }
        });
    }

    /**
     * No TaskRunner is used here: OppoPushClient reports back through OppoPushCallback.onRegister.
     * An empty key or secret in resources fails immediately with code -1. Registration is skipped
     * when isSupported returns false.
     */
    public final void registerOppo(final ResponseCallback<JsonObject> callback) {
        String appKey = context.getString(R.string.epoint_push_oppo_appkey);
        String appSecret = context.getString(R.string.epoint_push_oppo_appsecret);
        if(TextUtils.isEmpty(appKey) || TextUtils.isEmpty(appSecret)){
            if(callback != null){
                callback.onFailure(-1,"参数不完整",null);
            }
            return;
        }
        if(OppoPushClient.getInstance().isSupported(AppContext.getInstance(),enabled)){
            OppoPushClient.getInstance().register(appKey,appSecret,new OppoPushCallback() {
                @Override
                public void onGetPushStatus(int i, int i1) {

                }

                @Override
                public void onGetNotificationStatus(int i, int i1) {

                }

                @Override
                public void onRegister(int i, String s) {
                    // Result code 0 is taken as success; any other code is handed to the callback
                    // as the failure code.
                    if(i == 0){
                        String token = s + ";oppo";
                        AppConfig.setConfigValue("epointPushToken", token);
                        if(UserSession.getInstance().hasModule("message")){
                            updateDeviceNumber(token,callback);
                        }else {
                            JsonObject result = new JsonObject();
                            result.addProperty("token", token);
                            if (callback != null) {
                                callback.onResponse(result);
                            }
                        }
                    }else{
                        if(callback != null){
                            callback.onFailure(i,"注册OPPO失败",null);
                        }
                    }
                }

                @Override
                public void onUnRegister(int i) {

                }

                @Override
                public void onSetPushTime(int i, String s) {

                }
            });
        }
    }

    /**
     * Same flow and same new-token test as registerMeizu, with the ";vivo" suffix; register is
     * called with null.
     */
    public final void registerVivo(final ResponseCallback<JsonObject> callback){
        if (taskRunner == null) {
            taskRunner = new TaskRunner();
        }
        taskRunner.execute(new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                VivoPushClient.getInstance().register(null);
                return 0;
            }
        }, new TaskCallback() {
            @Override
            public void onFailed(Throwable e) {
                if (callback != null) {
                    callback.onFailure(-1, e.getMessage(), null);
                }
            }

            @Override
            public void onSuccess(Object o) {
                String token = VivoPushClient.getInstance().getToken();
                final String tokenDB = AppConfig.getString("epointPushToken");
                boolean shouldSend = false;
                if (TextUtils.isEmpty(token)){//失败
                    shouldSend = false;
                }else{
                    if(TextUtils.isEmpty(tokenDB)){//首次
                        shouldSend = true;
                    }else{
                        if (tokenDB.startsWith(token)){
                            shouldSend = false;
                        }else{
                            shouldSend = true;
                        }
                    }
                }
                if (shouldSend) {
                    token = VivoPushClient.getInstance().getToken() + ";vivo";
                    AppConfig.setConfigValue("epointPushToken", token);
                    if(UserSession.getInstance().hasModule("message")){
                        updateDeviceNumber(token,callback);
                    }else {
                        JsonObject result = new JsonObject();
                        result.addProperty("token", token);
                        if (callback != null) {
                            callback.onResponse(result);
                        }
                    }
                }
            }
        });
    }

    /**
     * Same flow and same new-token test as registerMeizu, with the ";xiaomi" suffix.
     */
    public final void registerXiaomi(final ResponseCallback<JsonObject> callback) {
        if (taskRunner == null) {
            taskRunner = new TaskRunner();
        }
        taskRunner.execute(new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                XiaomiPushClient.getInstance().register();
                return 0;
            }
        }, new TaskCallback() {
            @Override
            public void onFailed(Throwable e) {
                if (callback != null) {
                    callback.onFailure(-1, e.getMessage(), null);
                }
            }

            @Override
            public void onSuccess(Object o) {
                String token = XiaomiPushClient.getInstance().getToken();
                final String tokenDB = AppConfig.getString("epointPushToken");
                boolean shouldSend = false;
                if (TextUtils.isEmpty(token)){//失败
                    shouldSend = false;
                }else{
                    if(TextUtils.isEmpty(tokenDB)){//首次
                        shouldSend = true;
                    }else{
                        if (tokenDB.startsWith(token)){
                            shouldSend = false;
                        }else{
                            shouldSend = true;
                        }
                    }
                }
                if (shouldSend) {
                    token = XiaomiPushClient.getInstance().getToken() + ";xiaomi";
                    AppConfig.setConfigValue("epointPushToken", token);
                    if(UserSession.getInstance().hasModule("message")){
                        updateDeviceNumber(token,callback);
                    }else {
                        JsonObject result = new JsonObject();
                        result.addProperty("token", token);
                        if (callback != null) {
                            callback.onResponse(result);
                        }
                    }
                }
            }
        });
    }

    /**
     * Strips the 7-character ";huawei" suffix, so "abc;huawei" becomes "abc"; a token without that
     * suffix is ignored entirely.
     */
    public final void setHuaweiToken(String token) {
        if (token.endsWith(";huawei")) {
            token = token.substring(0, token.length() - 7);
            //调用反射获取方法
            if (UserSession.getInstance().hasModule("ccim")) {
                Class<?> clazz = null;
                try {
                    // Loaded by name, so no compile-time dependency on that class is needed.
                    // invoke with a null receiver needs setToken to be static. Every reflection
                    // failure is printed and swallowed, so registration still continues.
                    clazz = Class.forName("com.kook.libs.utils.sys.PushTokenManager");
                    Method method = clazz.getDeclaredMethod("setToken", String.class);
                    method.invoke(null, token);
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * The status is reset to "0" first, even when onlyLocal is true, so the next fetchToken does a
     * fresh vendor registration. With onlyLocal false, the server value is cleared through
     * updateDeviceNumber(""). Separately, the vendor client is disabled on the TaskRunner with no
     * completion callback. The caller's callback is answered only by the server step, or with null
     * when the message module is absent.
     */
    public void unregisterPush(final ResponseCallback<JsonObject> callback, boolean onlyLocal) {
        //本地清除
        AppConfig.setConfigValue("epointPushStatus", "0");

        if(!onlyLocal) {
            if (UserSession.getInstance().hasModule("message")) {
                updateDeviceNumber("", callback);
            } else if (callback != null) {
                callback.onResponse(null);
            }
            if (taskRunner == null) {
                taskRunner = new TaskRunner();
            }
            taskRunner.execute(new Callable<Object>() {
                @Override
                public Object call() throws Exception {
                    // Same vendor order as registerByVendor; the disable methods ignore the
                    // callback they are given.
                    if (VendorChecker.isHuawei()) {
                        disableHuawei(callback);
                    } else if (VendorChecker.isXiaomi()) {
                        disableXiaomi(callback);
                    } else if (VendorChecker.isMeizu()) {
                        disableMeizu(callback);
                    }else if(VendorChecker.isVivo()){
                        disableVivo(callback);
                    }
                    return null;
                }
            }, null);
        }
    }

    public final void disableHuawei(final ResponseCallback<JsonObject> callback) {
        HuaweiPushClient.getInstance().disable();
    }

    public final void disableMeizu(final ResponseCallback<JsonObject> callback) {
        MeizuPushClient.getInstance().unregister();
    }

    public final void disableVivo(final ResponseCallback<JsonObject> callback) {
        VivoPushClient.getInstance().unregister(null);
    }

    public final void disableXiaomi(final ResponseCallback<JsonObject> callback) {
        XiaomiPushClient.getInstance().unregister();
    }

    /**
     * An empty or null deviceNumber is sent as "clean", and both handlers treat it as a clear:
     * status "0" and a null response. For a non-empty number, success sets status "1" and returns
     * {"token": deviceNumber}. On failure the status is left unchanged and the error is forwarded.
     */
    public final void updateDeviceNumber(final String deviceNumber, final ResponseCallback<JsonObject> callback) {
        Map<String, String> params = new HashMap<>();
        params.put("method", "updateDeviceNum");
        params.put("devicenumber", TextUtils.isEmpty(deviceNumber) ? "clean" : deviceNumber);
        CcimBridge.getInstance().invoke(context, "message.provider.serverOperation", params, new ResponseCallback<JsonObject>() {

            @Override
            public void onResponse(JsonObject data) {
                if(TextUtils.isEmpty(deviceNumber)){
                    AppConfig.setConfigValue("epointPushStatus", "0");
                    if (callback != null) {
                        callback.onResponse(null);
                    }
                }else {
                    AppConfig.setConfigValue("epointPushStatus", "1");
                    if (callback != null) {
                        JsonObject result = new JsonObject();
                        result.addProperty("token",deviceNumber);
                        callback.onResponse(result);
                    }
                }
            }

            @Override
            public void onFailure(int code, String message, JsonObject data) {
                // A failed clear still reaches the caller as a null response with status "0"; only
                // failures while sending a real token reach callback.onFailure.
                if(TextUtils.isEmpty(deviceNumber)){
                    AppConfig.setConfigValue("epointPushStatus", "0");
                    if (callback != null) {
                        callback.onResponse(null);
                    }
                }else {
                    if (callback != null) {
                        callback.onFailure(code, message, data);
                    }
                }
            }

        });
    }
}
