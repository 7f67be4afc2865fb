/*
 * Runs an SMS login for one fixed account: start calls checkAccount, which sends an SMS code and
 * tells the view whether that worked. verifySms checks a code and hands it back to the view.
 * smsLogin logs in, gives the login response to the local SSO provider through the bridge, and
 * then loads user info. The view hears of success only after that info is cached in the session
 * and in preferences and the provider config is saved, and each failure along the chain ends in a
 * view failure callback.
 */
package app.message.presenter;

import com.google.gson.JsonObject;

import app.launch.LoginRepository;
import app.update.PreferenceUtil;
import app.update.ProviderConfig;
import mobile.frame.app.contract.LoginContract;
import platform.mobile.app.contract.LoginModel;
import mobile.frame.app.contract.LoginView;
import platform.mobile.core.application.AppContext;
import core.net.ResponseCallback;
import core.util.common.UserSession;
import im.bridge.CcimBridge;
import ui.base.page.BaseView;

import java.util.HashMap;
import java.util.Map;

public class LoginPresenter2 implements LoginContract
{
    public final LoginView view;
    public final LoginModel model;
    public final BaseView host;
    public final String account;

    public LoginPresenter2(BaseView host, LoginView view, String account)
    {
        this.host = host;
        this.view = view;
        this.account = account;
        this.model = new LoginRepository();
    }

    @Override
    public void checkAccount()
    {
        // Checking the account is done by sending it an SMS code, and every failure is reported
        // the same way whatever its code or message.
        model.sendSmsCode(account, new ResponseCallback<JsonObject>() {
            @Override
            public void onResponse(JsonObject jsonObject) {
                view.onAccountChecked();
            }

            @Override
            public void onFailure(int i, String s, JsonObject jsonObject) {
                view.onAccountCheckFailed();
            }
        });
    }

    @Override
    public void smsLogin(String smsCode)
    {
        model.smsLogin(account, smsCode, new ResponseCallback<JsonObject>() {
            @Override
            public void onResponse(JsonObject jsonObject) {
                // hand the login token to the local sso provider
                Map<String, String> map = new HashMap<>();
                map.put("method", "saveToken");
                // The whole login response, serialized as JSON text, is stored as the token rather
                // than a single field of it.
                map.put("smslogintoken", jsonObject.toString());

                CcimBridge.getInstance().invoke(AppContext.getInstance(), "sso.provider.localOperation", map, new ResponseCallback<JsonObject>() {
                    @Override
                    public void onResponse(JsonObject jsonObject) {
                        // loadUserInfo calls host.getContext(), so this check keeps it from
                        // running without a host.
                        if (host != null) {
                            // Requests the tab list, then loads user info, which decides success
                            // or failure for the view.
                            model.getTabList();
                            loadUserInfo();
                        }
                    }

                    @Override
                    public void onFailure(int i, String s, JsonObject jsonObject) {
                        view.onLoginFailed();
                    }
                });
            }

            @Override
            public void onFailure(int i, String s, JsonObject jsonObject) {
                view.onSmsError();
            }
        });
    }

    @Override
    public void start()
    {
        checkAccount();
    }

    public void loadUserInfo()
    {
        model.requestUserInfo(host.getContext(), new ResponseCallback<JsonObject>() {
            @Override
            public void onResponse(JsonObject jsonObject) {
                // A null body counts as a failed login, the same as a network failure.
                if (jsonObject != null) {
                    String userInfoString = jsonObject.toString();
                    UserSession.getInstance().saveUserInfo(userInfoString);
                    // Keyed by the account string, so cached user info is kept per account.
                    PreferenceUtil.put(account, userInfoString);

                    ProviderConfig.getInstance().save();

                    if (view != null) {
                        view.onLoginSuccess();
                    }
                } else if (view != null) {
                    view.onLoginFailed();
                }
            }

            @Override
            public void onFailure(int i, String s, JsonObject jsonObject) {
                if (view != null) {
                    view.onLoginFailed();
                }
            }
        });
    }

    @Override
    public void verifySms(final String code) {// verify code
        model.verifySmsCode(account, code, new ResponseCallback<JsonObject>() {
            @Override
            public void onResponse(JsonObject jsonObject) {
                // after verify success
                view.onSmsVerified(code);
            }

            @Override
            public void onFailure(int i, String s, JsonObject jsonObject) {// verify failed
                view.onSmsError();
            }
        });
    }
}
