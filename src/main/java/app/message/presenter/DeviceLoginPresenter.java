/*
 * Completes a login by registering the current device as reliable, using a code the user enters.
 * On success it saves the returned data as a token through the bridge's
 * "sso.provider.localOperation" call, requests the tab list, then fetches and stores the user
 * info. Every failing step ends in onLoginFailed on the view. start does nothing, so
 * addReliableDevice is the entry point.
 */
package app.message.presenter;

import com.google.gson.JsonObject;

import app.contract.DeviceCodePresenter;
import com.frame.app.contract.DeviceCodeView;
import platform.mobile.app.contract.DeviceLoginModelContract;
import app.launch.LoginRepository;
import app.update.PreferenceUtil;
import app.update.ProviderConfig;
import platform.mobile.core.application.AppContext;
import core.net.ResponseCallback;
import core.util.common.UserSession;
import im.bridge.CcimBridge;
import ui.base.page.BaseView;

import java.util.HashMap;
import java.util.Map;

public class DeviceLoginPresenter implements DeviceCodePresenter {

    public final BaseView activity;
    public final DeviceCodeView deviceLoginView;
    /**
     * Sent with the code to addReliableDevice, and also used as the preference key for the stored
     * user info.
     */
    public final String deviceId;
    public final DeviceLoginModelContract deviceLoginModel;

    public DeviceLoginPresenter(BaseView activity, DeviceCodeView deviceLoginView, String deviceId) {
        this.activity = activity;
        this.deviceLoginView = deviceLoginView;
        this.deviceId = deviceId;
        // Uses the no-argument LoginRepository, whereas the account screen passes a login name.
        this.deviceLoginModel = new LoginRepository();
    }

    @Override
    public void addReliableDevice(String deviceCode) {
        deviceLoginModel.addReliableDevice(deviceId, deviceCode, new ResponseCallback<JsonObject>() {
            @Override
            public void onResponse(JsonObject data) {
                // The whole server reply, serialized to JSON text, becomes the saved token value.
                Map<String, String> param = new HashMap<>();
                param.put("method", "saveToken");
                param.put("smslogintoken", data.toString());
                CcimBridge.getInstance().invoke(AppContext.getContext(), "sso.provider.localOperation", param, new ResponseCallback<JsonObject>() {
                    @Override
                    public void onResponse(JsonObject data) {
                        // The tab list request and the user info fetch run only after the token
                        // save succeeds.
                        if (activity != null) {
                            deviceLoginModel.getTabList();
                            fetchUserInfo();
                        }
                    }

                    @Override
                    public void onFailure(int errCode, String errMsg, JsonObject data) {
                        deviceLoginView.onLoginFailed();
                    }
                });
            }

            @Override
            public void onFailure(int errCode, String errMsg, JsonObject data) {
                deviceLoginView.onLoginFailed();
            }
        });
    }

    public void fetchUserInfo() {
        // Success requires a non-null body. The info is then written to the session and to
        // preferences under deviceId before ProviderConfig saves and the view is told.
        deviceLoginModel.requestUserInfo(activity.getContext(), new ResponseCallback<JsonObject>() {
            @Override
            public void onResponse(JsonObject data) {
                if (data != null) {
                    String userInfo = data.toString();
                    UserSession.getInstance().saveUserInfo(userInfo);
                    PreferenceUtil.put(deviceId, userInfo);
                    ProviderConfig.getInstance().save();
                    if (deviceLoginView != null) {
                        deviceLoginView.onLoginSuccess();
                    }
                } else {
                    if (deviceLoginView != null) {
                        deviceLoginView.onLoginFailed();
                    }
                }
            }

            @Override
            public void onFailure(int errCode, String errMsg, JsonObject data) {
                if (deviceLoginView != null) {
                    deviceLoginView.onLoginFailed();
                }
            }
        });
    }

    @Override
    public void start() {
    }
}
