/*
 * Backs the login screens. Most server calls go through SystemApiCall with the default schedulers,
 * turn a null success body into error -1, and ignore a null callback. Face features, SSO token and
 * contact user info go through the bridge only when the session lists that module; otherwise the
 * callback gets a null response at once. getTabList and requestUserInfo share tabListStored, so
 * the user-info request starts only after a pending tab-list response has been handled.
 */
package app.launch;

import android.content.Context;
import android.text.TextUtils;

import com.quaralia.app.restapi.SystemApiCall;
import com.quaralia.workplatform.dzjy.ytggzy.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import platform.mobile.app.contract.AccountLoginModelContract;
import platform.mobile.app.contract.DeviceLoginModelContract;
import platform.mobile.app.contract.FaceLoginModelContract;
import platform.mobile.app.contract.LoginModel;
import app.update.PreferenceUtil;
import platform.mobile.core.application.AppContext;
import core.config.AppConfig;
import core.net.ResponseCallback;
import platform.mobile.core.net.transformer.RxSchedulers;
import platform.mobile.core.net.subscriber.ApiSubscriber;
import core.util.common.UserSession;
import im.bridge.CcimBridge;

import io.reactivex.Completable;
import io.reactivex.Observable;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class LoginRepository implements LoginModel, AccountLoginModelContract, DeviceLoginModelContract, FaceLoginModelContract {

    /**
     * Used by the online check, offline lookup, SSO token and face login; empty unless passed to
     * the constructor.
     */
    public String loginId = "";
    /** Completes once the list that getTabList asked for is stored (or has failed); requestUserInfo waits for it. */
    private Completable tabListStored = Completable.complete();

    public LoginRepository() {
    }

    public LoginRepository(String loginId) {
        this.loginId = loginId;
    }

    public void checkLoginIdOnline(final ResponseCallback<JsonObject> callback) {
        // Same check as LoginIdChecker, but without a loading indicator, using the stored loginId.
        SystemApiCall.checkLoginId(loginId).compose(RxSchedulers.defaultTransformer()).subscribe(new ApiSubscriber<JsonObject>() {
            @Override
            public void onSuccess(JsonObject object) {
                if (object == null) {
                    onError(-1, AppContext.getInstance().getString(R.string.data_error), object);
                } else {
                    if (null != callback) {
                        callback.onResponse(object);
                    }
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg, JsonObject additions) {
                if (null != callback) {
                    callback.onFailure(errorCode, errorMsg, additions);
                }
            }
        });
    }

    public void loginOffline(ResponseCallback<JsonObject> callback) {
        // Answers only from the locally saved user for this loginId; optString yields "" for a
        // missing field, and no saved user gives error -1.
        JSONObject simpleUser = PreferenceUtil.getSimpleUser(loginId);
        if (null == simpleUser) {
            if (null != callback) {
                callback.onFailure(-1, "无数据", null);
            }
        } else {
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("displayname", simpleUser.optString("displayname"));
            jsonObject.addProperty("photourl", simpleUser.optString("photourl"));
            if (null != callback) {
                callback.onResponse(jsonObject);
            }
        }
    }

    @Override
    public void fetchFaceFeature(Context context, ResponseCallback<JsonObject> callback) {
        // Without the arcface module, success is reported with a null body, so callers must treat
        // null as "no face feature".
        if (UserSession.getInstance().hasModule("arcface")) {
            Map<String, String> content = new HashMap<>();
            content.put("method", "getFaceFeature");
            CcimBridge.getInstance().invoke(context, "arcface.provider.operation", content, callback);
        } else {
            if (null != callback) {
                callback.onResponse(null);
            }
        }
    }

    @Override
    public void requestSsoToken(Context context, String password, Map<String, String> map, final ResponseCallback<JsonObject> callback) {
        // SSO令牌获取
        if (UserSession.getInstance().hasModule("sso")) {
            Map<String, String> content = new HashMap<>();
            // Caller entries are copied first, so the fixed loginid, password, encrypttype and
            // method values overwrite any keys of the same name in map.
            if (map != null) {
                content.putAll(map);
            }
            content.put("loginid", loginId);
            content.put("password", password);
            content.put("encrypttype", "2");
            content.put("method", "getToken");

            CcimBridge.getInstance().invoke(context, "sso.provider.serverOperation", content, callback);
        } else {
            if (null != callback) {
                callback.onResponse(null);
            }
        }

    }

    @Override
    public void requestUserInfo(Context context, final ResponseCallback<JsonObject> callback) {
        // 获取通讯录用户数据
        if (UserSession.getInstance().hasModule("contact")) {
            // 请求成员信息
            Map<String, String> content = new HashMap<>();
            content.put("method", "getUserInfo");
            // The bridge call is deferred until tabListStored completes. If getTabList was never
            // called, it is already complete and the call runs at once. Because getTabList's chain
            // is cached, this subscription sends no second tab-list request.
            tabListStored.subscribe(() -> CcimBridge.getInstance().invoke(context, "contact.provider.serverOperation", content, callback));
        } else {
            if (null != callback) {
                callback.onResponse(null);
            }
        }
    }

    @Override
    public void addReliableByFace(String userId, String code, final ResponseCallback<JsonObject> callback) {
        SystemApiCall.addReliableByFace(userId, code).compose(RxSchedulers.defaultTransformer()).subscribe(new ApiSubscriber<JsonObject>() {
            @Override
            public void onError(int errorCode, String errorMsg, JsonObject additions) {
                if (null != callback) {
                    callback.onFailure(errorCode, errorMsg, additions);
                }
            }

            @Override
            public void onSuccess(JsonObject object) {
                if (null == object) {
                    onError(-1, AppContext.getInstance().getString(R.string.data_error), object);
                } else {
                    if (null != callback) {
                        callback.onResponse(object);
                    }
                }
            }
        });
    }

    @Override
    public void getTabList() {
        // cache() lets the subscriber below and tabListStored share one request and its outcome,
        // even if requestUserInfo subscribes after the response has arrived.
        Observable<JsonObject> call = SystemApiCall.getTabList().compose(RxSchedulers.<JsonObject>defaultTransformer()).cache();
        // Errors become completion, so a failed tab-list request still releases a waiting
        // requestUserInfo.
        tabListStored = call.ignoreElements().onErrorComplete();
        call.subscribe(new ApiSubscriber<JsonObject>() {
            @Override
            public void onError(int errorCode, String errorMsg, JsonObject additions) {
            }

            @Override
            public void onSuccess(JsonObject object) {
                if (null != object && object.has("tablist")) {
                    JsonArray tabList = object.get("tablist").getAsJsonArray();
                    //与缓存数据不一致,才保存
                    if (!TextUtils.equals(tabList.toString(), AppConfig.getString("tabList"))) {
                        AppConfig.setConfigValue("tabList", tabList.toString());
                    }
                }
            }
        });
    }

    @Override
    public void loginWithFallback(boolean isAllowOfflineLogin, ResponseCallback<JsonObject> callback) {
        // Offline mode never contacts the server; the online path only checks the login ID and
        // does not authenticate.
        if (isAllowOfflineLogin) {
            loginOffline(callback);
        } else {
            checkLoginIdOnline(callback);
        }
    }

    @Override
    public void sendSmsCode(String phoneNo, final ResponseCallback<JsonObject> callback) {
        SystemApiCall.sendSmsCode(phoneNo).compose(RxSchedulers.defaultTransformer()).subscribe(new ApiSubscriber<JsonObject>() {
            @Override
            public void onError(int errorCode, String errorMsg, JsonObject additions) {
                if (null != callback) {
                    callback.onFailure(errorCode, errorMsg, additions);
                }
            }

            @Override
            public void onSuccess(JsonObject object) {
                if (null == object) {
                    onError(-1, AppContext.getInstance().getString(R.string.data_error), object);
                } else {
                    if (null != callback) {
                        callback.onResponse(object);
                    }
                }
            }
        });
    }

    @Override
    public void addReliableDevice(String deviceToken, String deviceCode, final ResponseCallback<JsonObject> callback) {
        SystemApiCall.addReliableByDeviceCode(deviceToken, deviceCode).compose(RxSchedulers.defaultTransformer()).subscribe(new ApiSubscriber<JsonObject>() {
            @Override
            public void onError(int errorCode, String errorMsg, JsonObject additions) {
                if (null != callback) {
                    callback.onFailure(errorCode, errorMsg, additions);
                }
            }

            @Override
            public void onSuccess(JsonObject object) {
                if (null == object) {
                    onError(-1, AppContext.getInstance().getString(R.string.data_error), object);
                } else {
                    if (null != callback) {
                        callback.onResponse(object);
                    }
                }
            }
        });
    }

    @Override
    public void faceLogin(String token, final ResponseCallback<JsonObject> callback) {
        // Uses the loginId field together with the given face token.
        SystemApiCall.faceLogin(loginId, token).compose(RxSchedulers.defaultTransformer()).subscribe(new ApiSubscriber<JsonObject>() {
            @Override
            public void onError(int errorCode, String errorMsg, JsonObject additions) {
                if (null != callback) {
                    callback.onFailure(errorCode, errorMsg, additions);
                }
            }

            @Override
            public void onSuccess(JsonObject object) {
                if (null == object) {
                    onError(-1, AppContext.getInstance().getString(R.string.data_error), object);
                } else {
                    if (null != callback) {
                        callback.onResponse(object);
                    }
                }
            }
        });
    }

    @Override
    public void smsLogin(String phoneNo, String code, final ResponseCallback<JsonObject> callback) {
        SystemApiCall.smsLogin(phoneNo, code).compose(RxSchedulers.defaultTransformer()).subscribe(new ApiSubscriber<JsonObject>() {
            @Override
            public void onError(int errorCode, String errorMsg, JsonObject additions) {
                if (null != callback) {
                    callback.onFailure(errorCode, errorMsg, additions);
                }
            }

            @Override
            public void onSuccess(JsonObject object) {
                if (null == object) {
                    onError(-1, AppContext.getInstance().getString(R.string.data_error), object);
                } else {
                    if (null != callback) {
                        callback.onResponse(object);
                    }
                }
            }
        });
    }

    @Override
    public void verifySmsCode(String phoneNo, String code, final ResponseCallback<JsonObject> callback) {
        SystemApiCall.verifySms(phoneNo, code).compose(RxSchedulers.defaultTransformer()).subscribe(new ApiSubscriber<JsonObject>() {
            @Override
            public void onError(int errorCode, String errorMsg, JsonObject additions) {
                if (null != callback) {
                    callback.onFailure(errorCode, errorMsg, additions);
                }
            }

            @Override
            public void onSuccess(JsonObject object) {
                if (null == object) {
                    onError(-1, AppContext.getInstance().getString(R.string.data_error), object);
                } else {
                    if (null != callback) {
                        callback.onResponse(object);
                    }
                }
            }
        });
    }
}
