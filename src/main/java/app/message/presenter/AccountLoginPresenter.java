/*
 * Drives an account-password login screen: it loads the user's display name and photo, checks
 * which other login types the account has bound, and runs either a password login or a face login
 * through the model. Results go to the view. Both login paths end in fetchUserInfoAndLogin, which
 * stores the user info and signals success. The face path first saves the returned token through
 * the bridge's "sso.provider.localOperation" call. The loggingIn flag is set when a login begins
 * and cleared on each failure branch, and onDestroy nulls activity so pending callbacks stop
 * before their next step.
 */
package app.message.presenter;

import com.google.gson.JsonObject;

import app.analytics.tracking.AnalyticsTracker;
import app.contract.AccountLoginContract;
import platform.mobile.app.contract.AccountLoginModelContract;
import com.frame.app.contract.AccountLoginView;
import app.launch.LoginRepository;
import app.update.AppUpdater;
import app.update.PreferenceUtil;
import app.update.ProviderConfig;
import platform.mobile.core.application.AppContext;
import core.net.ResponseCallback;
import core.util.common.UserSession;
import im.bridge.CcimBridge;
import ui.base.page.BaseView;

import java.util.HashMap;
import java.util.Map;

/**
 * 账号密码登录Presenter
 */
public class AccountLoginPresenter implements AccountLoginContract {

    /**
     * Not final because onDestroy clears it; the callbacks test it for null to stop a chain once
     * the page is gone.
     */
    public BaseView activity;
    public final AccountLoginView accountLoginView;
    public final AccountLoginModelContract accountLoginModel;

    /**
     * Handed to LoginRepository at construction, and later used as the preference key under which
     * the fetched user info is stored.
     */
    public String loginName = "";      // 用户名
    public String displayName = "";    // 姓名
    public String photoUrl = "";       // 头像Url
    /**
     * Read through isLogining. It stays true after a successful fetchUserInfoAndLogin, since only
     * failure branches reset it.
     */
    public boolean loggingIn = false;

    /**
     * Nothing in this class creates it; onDestroy detaches and clears it when it has been set.
     */
    public AppUpdater updateChecker;

    public AccountLoginPresenter(BaseView activity, AccountLoginView accountLoginView, String loginName) {
        this.activity = activity;
        this.accountLoginView = accountLoginView;
        this.loginName = loginName;
        // The model is built once per presenter for this login name, so every request made here
        // concerns that same account.
        this.accountLoginModel = new LoginRepository(loginName);
    }

    @Override
    public void start() {
        // loadDisplayInfo calls loginWithFallback with true, while checkBinding calls the same
        // method with false.
        loadDisplayInfo();
        AnalyticsTracker.INSTANCE.report(null);
    }

    @Override
    public void onDestroy() {
        // Detach before dropping the reference; setting it to null makes a second onDestroy call
        // do nothing.
        if (updateChecker != null) {
            updateChecker.detach();
            updateChecker = null;
        }
        if (activity != null) {
            activity = null;
        }
    }

    @Override
    public void checkBinding() {
        // Each binding flag counts as set only when its key is present and equals 1. For example,
        // {"facebinding":1,"cellphonebinding":0} gives hasFace true, hasPhone false and phone "".
        // onCheckBindingDone is called on both success and failure, so the view can stop waiting
        // either way.
        accountLoginModel.loginWithFallback(false, new ResponseCallback<JsonObject>() {
            @Override
            public void onResponse(JsonObject data) {
                boolean hasFace = data.has("facebinding") && data.get("facebinding").getAsInt() == 1;
                boolean hasPhone = data.has("cellphonebinding") && data.get("cellphonebinding").getAsInt() == 1;
                String phone = data.has("cellphone") ? data.get("cellphone").getAsString() : "";
                boolean isReliableDevice = data.has("isreliabledevice") && data.get("isreliabledevice").getAsInt() == 1;
                accountLoginView.onLoginTypesLoaded(hasFace, hasPhone, phone, isReliableDevice);
                accountLoginView.onCheckBindingDone();
            }

            @Override
            public void onFailure(int errCode, String errMsg, JsonObject data) {
                accountLoginView.onCheckBindingDone();
            }
        });
    }

    @Override
    public void loginWithFace() {
        // The face path has three asynchronous steps: fetch a face feature, log in with it, then
        // save the returned token through the bridge. Only after all three does
        // fetchUserInfoAndLogin run.
        loggingIn = true;
        accountLoginModel.fetchFaceFeature(activity.getContext(), new ResponseCallback<JsonObject>() {
            @Override
            public void onResponse(JsonObject data) {
                if (data != null) {
                    // A missing "faceFeature" key sends an empty string on to faceLogin rather
                    // than ending the chain here.
                    String faceFeature = data.has("faceFeature") ? data.get("faceFeature").getAsString() : "";
                    accountLoginModel.faceLogin(faceFeature, new ResponseCallback<JsonObject>() {
                        @Override
                        public void onResponse(JsonObject data) {
                            if (data != null) {
                                Map<String, String> param = new HashMap<>();
                                param.put("method", "saveToken");
                                // The whole login response, serialized as JSON text, is stored as
                                // the token value.
                                param.put("smslogintoken", data.toString());
                                CcimBridge.getInstance().invoke(AppContext.getContext(), "sso.provider.localOperation", param, new ResponseCallback<JsonObject>() {
                                    @Override
                                    public void onResponse(JsonObject data) {
                                        // If onDestroy ran while the token was being saved,
                                        // activity is null and the user info step is skipped.
                                        if (activity != null) {
                                            fetchUserInfoAndLogin();
                                        }
                                    }

                                    @Override
                                    public void onFailure(int errCode, String errMsg, JsonObject data) {
                                        loggingIn = false;
                                        if (accountLoginView != null) accountLoginView.onLoginFail(null);
                                    }
                                });
                            } else {
                                loggingIn = false;
                                if (accountLoginView != null) accountLoginView.onLoginFail(null);
                            }
                        }

                        @Override
                        public void onFailure(int errCode, String errMsg, JsonObject data) {
                            loggingIn = false;
                            // Only this step passes the server message to the view; the other
                            // face-path failures pass null.
                            if (accountLoginView != null) accountLoginView.onLoginFail(errMsg);
                        }
                    });
                } else {
                    loggingIn = false;
                    if (accountLoginView != null) accountLoginView.onLoginFail(null);
                }
            }

            @Override
            public void onFailure(int errCode, String errMsg, JsonObject data) {
                loggingIn = false;
                if (accountLoginView != null) accountLoginView.onLoginFail(null);
            }
        });
    }

    public void loadDisplayInfo() {
        // Missing keys fall back to empty strings, and a null response or a failure sends two
        // empty strings. The view therefore gets an update on every outcome.
        accountLoginModel.loginWithFallback(true, new ResponseCallback<JsonObject>() {
            @Override
            public void onResponse(JsonObject data) {
                if (data != null) {
                    displayName = data.has("displayname") ? data.get("displayname").getAsString() : "";
                    photoUrl = data.has("photourl") ? data.get("photourl").getAsString() : "";
                    accountLoginView.updateDisplayInfo(photoUrl, displayName);
                } else {
                    accountLoginView.updateDisplayInfo("", "");
                }
            }

            @Override
            public void onFailure(int errCode, String errMsg, JsonObject data) {
                accountLoginView.updateDisplayInfo("", "");
            }
        });
    }

    @Override
    public void login(String password, Map<String, String> param) {
        // Set before the request, so isLogining reports true while the password request is
        // pending.
        loggingIn = true;
        if (activity != null) {
            accountLoginModel.requestSsoToken(activity.getContext(), password, param, new ResponseCallback<JsonObject>() {
                @Override
                public void onResponse(JsonObject data) {
                    if (activity != null) {
                        // getTabList is called with no callback, and the user info request starts
                        // right after it.
                        accountLoginModel.getTabList();
                        fetchUserInfoAndLogin();
                    }
                }

                @Override
                public void onFailure(int errCode, String errMsg, JsonObject data) {
                    loggingIn = false;
                    if (accountLoginView != null) {
                        // Error code 1001 leads to onDeviceCheckRequired instead of a failure message.
                        // loggingIn is reset before either call.
                        if (errCode == 1001) {
                            accountLoginView.onDeviceCheckRequired();
                        } else {
                            accountLoginView.onLoginFail(errMsg);
                        }
                    }
                }
            });
        }
    }

    public final void fetchUserInfoAndLogin() {
        // Reads activity without a null check; both callers test it first.
        accountLoginModel.requestUserInfo(activity.getContext(), new ResponseCallback<JsonObject>() {
            @Override
            public void onResponse(JsonObject data) {
                if (data != null) {
                    // The same JSON text goes to the user session and to preferences keyed by
                    // loginName, and then ProviderConfig saves. The view hears of success only
                    // after these three writes.
                    String userInfo = data.toString();
                    UserSession.getInstance().saveUserInfo(userInfo);
                    PreferenceUtil.put(loginName, userInfo);
                    ProviderConfig.getInstance().save();
                    if (accountLoginView != null) accountLoginView.onLoginSuccess();
                } else {
                    // A null body counts as a failure even though the request itself succeeded.
                    loggingIn = false;
                    if (accountLoginView != null) accountLoginView.onLoginFail(null);
                }
            }

            @Override
            public void onFailure(int errCode, String errMsg, JsonObject data) {
                loggingIn = false;
                if (accountLoginView != null) accountLoginView.onLoginFail(errMsg);
            }
        });
    }

    @Override
    public boolean isLogining() {
        return loggingIn;
    }
}
