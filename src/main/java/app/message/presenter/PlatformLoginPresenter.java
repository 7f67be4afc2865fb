/*
 * Lets the user view and change the platform URL and app key. loadPlatformInfo shows values from
 * string resources, while start shows the launch manager's values. saveConfig writes the new pair
 * into the user session and fetches start parameters. On success, the pair is stored under its URL
 * and the callback is told. On failure, the error is shown and the session is reset to the launch
 * manager's URL and key.
 */
package app.message.presenter;

import com.quaralia.app.bean.PlatFormBean;
import com.quaralia.core.util.reflect.ResManager;
import com.google.gson.JsonObject;

import app.launch.LaunchManager;
import app.kit.main.util.PlatformInfoStore;
import app.kit.main.contract.PlatformLoginCallback;
import app.kit.main.contract.PlatformLoginContract;
import platform.mobile.app.contract.LaunchContract;
import platform.mobile.core.application.AppContext;
import core.net.ResponseCallback;
import core.util.common.UserSession;
import ui.base.page.BaseView;

public class PlatformLoginPresenter implements PlatformLoginContract {
    public BaseView view;
    public PlatformLoginCallback callback;
    public final LaunchContract model;

    public PlatformLoginPresenter(BaseView view, PlatformLoginCallback callback) {
        this.view = view;
        this.callback = callback;
        model = new LaunchManager();
    }

    @Override
    public void loadPlatformInfo() {
        String platformUrl = getPlatformUrl();
        String appKey = getAppKey();
        callback.showPlatformInfo(platformUrl, appKey);
    }

    @Override
    public void saveConfig(String url, String appKey) {
        view.showLoading();
        UserSession.getInstance().setPlatformUrl(url);
        UserSession.getInstance().setAppKey(appKey);
        loadPlatform();
    }

    @Override
    public void onDestroy() {
        if (callback != null) {
            callback = null;
        }
        if (view != null) {
            view = null;
        }
    }

    public final String getAppKey() {
        // The resource is looked up by name. An id of 0 means it was not found, and an empty
        // string is returned instead.
        int resId = ResManager.getStringInt("app_key");
        if (resId != 0) {
            return AppContext.getInstance().getString(resId);
        }
        return "";
    }

    public final String getPlatformUrl() {
        int resId = ResManager.getStringInt("platform_url");
        if (resId != 0) {
            return AppContext.getInstance().getString(resId);
        }
        return "";
    }

    @Override
    public void start() {
        callback.showPlatformInfo(model.getPlatformUrl(), model.getAppKey());
    }

    public final void loadPlatform() {
        model.fetchAppStartParams(new ResponseCallback() {

            @Override
            public void onResponse(Object object) {
                PlatFormBean item = new PlatFormBean(UserSession.getInstance().getPlatformUrl(), UserSession.getInstance().getAppKey());
                // The bean built from the session values is serialized with toStrings and stored
                // with the platform URL as its key.
                PlatformInfoStore.save(UserSession.getInstance().getPlatformUrl(), item.toStrings(item));
                if (callback != null) {
                    callback.onPlatformLoaded();
                }
            }

            @Override
            public void onFailure(int errorCode, String errorDes, JsonObject responseJson) {
                if (callback != null) {
                    callback.showError(errorDes);
                }
                // Puts the launch manager's URL and key back into the session, replacing the pair
                // that saveConfig wrote.
                saveLoginInfo();
            }
        });
    }

    public void saveLoginInfo(){
        UserSession.getInstance().setPlatformUrl(model.getPlatformUrl());
        UserSession.getInstance().setAppKey(model.getAppKey());
    }
}
