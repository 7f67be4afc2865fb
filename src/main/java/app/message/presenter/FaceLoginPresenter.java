/*
 * Adds the current device as reliable by face verification, then logs the user in.
 * addReliableByFace records the given feature, fetches a second face feature from the model, and
 * sends both to the server. The reply is saved as a token through the bridge's
 * "sso.provider.localOperation" call, after which the tab list is requested and fetchUserInfo
 * stores the user info and reports onVerifySuccess. Any failing step, or a null response where one
 * is checked, ends in onLoginFailed.
 */
package app.message.presenter;

import com.google.gson.JsonObject;

import app.contract.FaceLoginContract;
import platform.mobile.app.contract.FaceLoginModelContract;
import com.quaralia.app.contract.FaceLoginView;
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

public class FaceLoginPresenter implements FaceLoginContract {

    public final BaseView activity;
    public final FaceLoginView faceLoginView;
    public final FaceLoginModelContract faceLoginModel;

    // Key under which fetchUserInfo stores the user info
    public String lastFaceFeature = "";

    public FaceLoginPresenter(BaseView activity, FaceLoginView faceLoginView) {
        this.activity = activity;
        this.faceLoginView = faceLoginView;
        this.faceLoginModel = new LoginRepository();
    }

    @Override
    public void addReliableByFace(String faceFeature) {
        // Stored before any request so fetchUserInfo, which runs several callbacks later, can use
        // it as the preference key.
        this.lastFaceFeature = faceFeature;
        faceLoginModel.fetchFaceFeature(activity.getContext(), new ResponseCallback<JsonObject>() {
            @Override
            public void onResponse(JsonObject data) {
                if (data != null) {
                    // A missing "faceFeature" key yields "", which is still sent along as the
                    // second feature.
                    String faceFeatureJfcc = (data.has("faceFeature")) ? data.get("faceFeature").getAsString() : "";
                    // The caller's feature is sent first and the freshly fetched one second.
                    faceLoginModel.addReliableByFace(faceFeature, faceFeatureJfcc, new ResponseCallback<JsonObject>() {
                        @Override
                        public void onResponse(JsonObject data) {
                            Map<String, String> param = new HashMap<>();
                            param.put("method", "saveToken");
                            // The whole server reply, as JSON text, becomes the saved token.
                            param.put("smslogintoken", data.toString());
                            CcimBridge.getInstance().invoke(AppContext.getContext(), "sso.provider.localOperation", param, new ResponseCallback<JsonObject>() {
                                @Override
                                public void onResponse(JsonObject data) {
                                    // The chain continues to the tab list and user info only while
                                    // activity is non-null.
                                    if (activity != null) {
                                        faceLoginModel.getTabList();
                                        fetchUserInfo();
                                    }
                                }

                                @Override
                                public void onFailure(int errCode, String errMsg, JsonObject data) {
                                    if (faceLoginView != null) {
                                        faceLoginView.onLoginFailed();
                                    }
                                }
                            });
                        }

                        @Override
                        public void onFailure(int errCode, String errMsg, JsonObject data) {
                            if (faceLoginView != null) {
                                faceLoginView.onLoginFailed();
                            }
                        }
                    });
                } else {
                    if (faceLoginView != null) {
                        faceLoginView.onLoginFailed();
                    }
                }
            }

            @Override
            public void onFailure(int errCode, String errMsg, JsonObject data) {
                if (faceLoginView != null) {
                    faceLoginView.onLoginFailed();
                }
            }
        });
    }

    public final void fetchUserInfo() {
        // On a non-null reply, the JSON text is saved to the session and to preferences under
        // lastFaceFeature, and then ProviderConfig saves. Success is reported as onVerifySuccess
        // rather than as a login success call.
        faceLoginModel.requestUserInfo(activity.getContext(), new ResponseCallback<JsonObject>() {
            @Override
            public void onResponse(JsonObject data) {
                if (data != null) {
                    String userInfo = data.toString();
                    UserSession.getInstance().saveUserInfo(userInfo);
                    PreferenceUtil.put(lastFaceFeature, userInfo);
                    ProviderConfig.getInstance().save();
                    if (faceLoginView != null) {
                        faceLoginView.onVerifySuccess();
                    }
                } else {
                    if (faceLoginView != null) {
                        faceLoginView.onLoginFailed();
                    }
                }
            }

            @Override
            public void onFailure(int errCode, String errMsg, JsonObject data) {
                if (faceLoginView != null) {
                    faceLoginView.onLoginFailed();
                }
            }
        });
    }

    @Override
    public void start() {
    }
}
