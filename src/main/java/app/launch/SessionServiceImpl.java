/*
 * Backs the main shell's session: the tab list parsed from config "tabList", the latest tab
 * selection, push registration through the bridge, and login, token and session checks against the
 * REST server. The static call helper turns a REST observable into ResponseCallback events, and
 * most server methods go through it. Tabs set by saveTabs or loadCache take precedence over a
 * fresh parse of the config. pushRegistered is static, so a successful registration skips later
 * registrations in any instance unless they are forced. Every callback parameter may be null.
 */
package app.launch;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.quaralia.app.bean.QuickBean;
import com.quaralia.app.bean.TabsBean;
import com.quaralia.app.restapi.SystemApiCall;
import com.quaralia.core.rxjava.bean.BaseData;
import com.quaralia.workplatform.dzjy.ytggzy.R;

import app.contract.SessionService;
import chat.core.session.LogoutHelper;
import core.config.AppConfig;
import core.net.ResponseCallback;
import core.util.common.UserSession;
import im.bridge.CcimBridge;
import platform.mobile.core.net.subscriber.ApiSubscriber;
import platform.mobile.core.net.transformer.RxSchedulers;
import ui.base.page.BaseView;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Session of the main shell over the cached tab list (config "tabList"), the platform REST server and the
 * push and contact providers.
 */
public class SessionServiceImpl implements SessionService {

    /** Set once push registration succeeded in this process. */
    public static boolean pushRegistered = false;

    /**
     * Page used for loading indicators in checkSession.
     */
    public final BaseView view;
    /**
     * Launch intent; isLoggedIn reads its "fromlogin" extra and tolerates null.
     */
    public final Intent intent;
    /**
     * Null until saveTabs or loadCache sets it; getTabList falls back to parsing the config while
     * it is null.
     */
    public List<TabsBean> tabs;
    public int currentTabIndex = 0;

    public SessionServiceImpl(BaseView view, Intent intent) {
        this.view = view;
        this.intent = intent;
    }

    /**
     * Runs a platform REST call: the "custom" part goes to onResponse, a failure (also a call that could not
     * be built) to onFailure.
     */
    public static void call(Observable<BaseData<JsonObject>> request, final ResponseCallback<? super JsonObject> callback) {
        // A null observable is reported as failure code -1 with an empty message, so callers never
        // see a silent no-op.
        if (request == null) {
            if (callback != null) {
                callback.onFailure(-1, "", null);
            }
            return;
        }
        // The ApiSubscriber splits the result into onSuccess and onError, and each branch forwards
        // to the callback only when it is present.
        request.compose(RxSchedulers.defaultTransformer()).subscribe(new ApiSubscriber<JsonObject>() {
            @Override
            public void onSuccess(JsonObject object) {
                if (callback != null) {
                    callback.onResponse(object);
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg, JsonObject additions) {
                if (callback != null) {
                    callback.onFailure(errorCode, errorMsg, additions);
                }
            }
        });
    }

    @Override
    public List<TabsBean> getTabList() {
        // The parsed fallback is not stored, so every call re-reads the config while tabs is null.
        return tabs != null ? tabs : getTabs();
    }

    @Override
    public List<TabsBean> getTabs() {
        List<TabsBean> list = null;
        try {
            // The exception catch covers malformed JSON; if parsing throws or yields null, the
            // method returns an empty list.
            list = new Gson().fromJson(AppConfig.getString("tabList"), new TypeToken<List<TabsBean>>() {
            }.getType());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list != null ? list : new ArrayList<>();
    }

    @Override
    public void saveTabs(List<TabsBean> tabs, int checkIndex) {
        this.tabs = tabs;
        this.currentTabIndex = checkIndex;
    }

    @Override
    public int getCurrentTabIndex() {
        return currentTabIndex;
    }

    /**
     * REST getAppQuickStart; the list (custom "quicklist") is cached under config "quickList".
     */
    @Override
    public void loadQuickList(final ResponseCallback<List<QuickBean>> callback) {
        call(SystemApiCall.getAppQuickStart(), new ResponseCallback<JsonObject>() {
            @Override
            public void onResponse(JsonObject data) {
                // A missing "quicklist" (or a null answer) gives an empty list and leaves the
                // "quickList" cache as it was.
                JsonElement array = data == null ? null : data.get("quicklist");
                List<QuickBean> list = new ArrayList<>();
                if (array != null && array.isJsonArray()) {
                    list = new Gson().fromJson(array, new TypeToken<List<QuickBean>>() {
                    }.getType());
                    // The cache is written only for an actual array, next to the parsed list.
                    AppConfig.setConfigValue("quickList", array.toString());
                }
                if (callback != null) {
                    callback.onResponse(list);
                }
            }

            @Override
            public void onFailure(int errorCode, String errorMsg, JsonObject data) {
                if (callback != null) {
                    callback.onFailure(errorCode, errorMsg, data);
                }
            }
        });
    }

    @Override
    public void loadCache(ResponseCallback<List<TabsBean>> callback) {
        // The callback always gets a fresh parse, even when tabs was already set and is therefore
        // kept.
        List<TabsBean> cached = getTabs();
        if (tabs == null) {
            tabs = cached;
        }
        if (callback != null) {
            callback.onResponse(cached);
        }
    }

    @Override
    public void requestUserInfo(Context context, ResponseCallback<JsonObject> callback) {
        // A new LoginRepository is created for each call.
        new LoginRepository().requestUserInfo(context, callback);
    }

    /**
     * Bridge epointpush.provider.operation m=registerPush, or push.provider.operation m=registerXG, or
     * message.provider.serverOperation m=registerMqttPush (also when the first two fail).
     */
    @Override
    public void updatePushStatus(Activity activity, Boolean force, final ResponseCallback<JsonObject> callback) {
        // A null force counts as false; in that case the callback gets a null response without any
        // bridge call.
        if (pushRegistered && !Boolean.TRUE.equals(force)) {
            if (callback != null) {
                callback.onResponse(null);
            }
            return;
        }
        Map<String, String> params = new HashMap<>();
        String address;
        // Precedence: epointpush first, then push, then message; only one address is tried first.
        if (UserSession.getInstance().hasModule("epointpush")) {
            params.put("method", "registerPush");
            address = "epointpush.provider.operation";
        } else if (UserSession.getInstance().hasModule("push")) {
            params.put("method", "registerXG");
            address = "push.provider.operation";
        } else if (UserSession.getInstance().hasModule("message")) {
            // no vendor push: the message plugin's own MQTT push (MessageMqttService)
            params.put("method", "registerMqttPush");
            address = "message.provider.serverOperation";
        } else {
            if (callback != null) {
                callback.onFailure(-1, "push is not enabled", null);
            }
            return;
        }
        CcimBridge.getInstance().invoke(activity, address, params, new ResponseCallback<JsonObject>() {
            @Override
            public void onResponse(JsonObject data) {
                // Set after the first success of any of the three registrations.
                pushRegistered = true;
                if (callback != null) {
                    callback.onResponse(data);
                }
            }

            @Override
            public void onFailure(int errorCode, String errorMsg, JsonObject data) {
                // Trace: epointpush registration fails while the message module is present, so the
                // method becomes registerMqttPush and the same callback object is reused for the
                // second call; if that call also fails, the method already equals
                // registerMqttPush, so the failure goes to the caller. Without the message module
                // the first failure is passed on directly.
                if (!"registerMqttPush".equals(params.get("method")) && UserSession.getInstance().hasModule("message")) {
                    // the device has no vendor push (e.g. an unsupported maker): the message plugin's MQTT push
                    params.put("method", "registerMqttPush");
                    CcimBridge.getInstance().invoke(activity, "message.provider.serverOperation", params, this);
                } else if (callback != null) {
                    callback.onFailure(errorCode, errorMsg, data);
                }
            }
        });
    }

    @Override
    public void disableIm(Context context) {
        // The context is not used.
        LogoutHelper.clearSession();
    }

    /**
     * REST checkLoginId for the logged-in user.
     */
    @Override
    public void checkFirstLogin(ResponseCallback<JsonObject> callback) {
        // The login id comes from the user info already stored in the session.
        call(SystemApiCall.checkLoginId(UserSession.getInstance().getUserInfo().optString("loginid")), callback);
    }

    /**
     * REST appHotStart (reports this device online); the server answers 1010 for a device to wipe.
     */
    @Override
    public void checkWipe(ResponseCallback<JsonObject> callback) {
        call(SystemApiCall.appHotStart(), callback);
    }

    @Override
    public boolean isLoggedIn() {
        // Only an extra "fromlogin" equal to 1 counts; a missing extra reads as 0.
        return intent != null && intent.getIntExtra("fromlogin", 0) == 1;
    }

    /**
     * Logged in already, or a new sso token with the stored account (config login_id, Login_pwd).
     */
    @Override
    public void login(Context context, final ResponseCallback<Object> callback) {
        // An existing login skips the token request and answers with null.
        if (UserSession.getInstance().isLogin()) {
            if (callback != null) {
                callback.onResponse(null);
            }
            return;
        }
        String loginId = AppConfig.getString("login_id");
        String password = AppConfig.getString("Login_pwd");
        if (TextUtils.isEmpty(loginId) || TextUtils.isEmpty(password)) {
            if (callback != null) {
                // Missing stored credentials fail with 401 and the session-expired text, the same
                // code checkSession's doc uses for an invalid token.
                callback.onFailure(401, context.getString(R.string.frm_session_expired), null);
            }
            return;
        }
        new LoginRepository(loginId).requestSsoToken(context, password, null, new ResponseCallback<JsonObject>() {
            @Override
            public void onResponse(JsonObject data) {
                // The session is marked logged in only after the token request succeeds.
                UserSession.getInstance().setLoggedIn(true);
                if (callback != null) {
                    callback.onResponse(data);
                }
            }

            @Override
            public void onFailure(int errorCode, String errorMsg, JsonObject data) {
                if (callback != null) {
                    callback.onFailure(errorCode, errorMsg, data);
                }
            }
        });
    }

    /**
     * Fetches the user info with the current token and keeps it in the session.
     */
    @Override
    public void refreshToken(Context context, final ResponseCallback<Object> callback) {
        // No new token is requested: the user info is fetched again with the current one and saved
        // before the caller hears of it.
        requestUserInfo(context, new ResponseCallback<JsonObject>() {
            @Override
            public void onResponse(JsonObject data) {
                if (data != null) {
                    UserSession.getInstance().saveUserInfo(data.toString());
                }
                if (callback != null) {
                    callback.onResponse(data);
                }
            }

            @Override
            public void onFailure(int errorCode, String errorMsg, JsonObject data) {
                if (callback != null) {
                    callback.onFailure(errorCode, errorMsg, data);
                }
            }
        });
    }

    /**
     * REST appHotStart: fails with 401 when the token is no longer valid.
     */
    @Override
    public void checkSession(Activity activity, boolean showLoading, final ResponseCallback<Object> callback) {
        // The page is used only when showLoading is set, and both result branches hide the loading
        // indicator before calling back.
        final BaseView page = showLoading ? view : null;
        if (page != null) {
            page.showLoading();
        }
        call(SystemApiCall.appHotStart(), new ResponseCallback<JsonObject>() {
            @Override
            public void onResponse(JsonObject data) {
                if (page != null) {
                    page.hideLoading();
                }
                if (callback != null) {
                    callback.onResponse(data);
                }
            }

            @Override
            public void onFailure(int errorCode, String errorMsg, JsonObject data) {
                if (page != null) {
                    page.hideLoading();
                }
                if (callback != null) {
                    callback.onFailure(errorCode, errorMsg, data);
                }
            }
        });
    }
}
