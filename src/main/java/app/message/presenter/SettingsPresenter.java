package app.message.presenter;

import android.text.TextUtils;

import app.launch.SettingRepositoryImpl;

import com.quaralia.app.bean.SettingItemBean;
import com.google.gson.JsonObject;

import com.platform.app.contract.MinePresenter;
import com.platform.app.contract.MineView;
import com.platform.app.contract.SettingsRepository;
import com.platform.core.net.ResponseCallback;
import com.platform.core.event.EventMessage;
import com.platform.core.util.common.ToastUtil;
import com.platform.core.util.common.UserSession;
import com.platform.ui.base.view.BaseView;

import java.util.List;

import n.d.a.c_2;

public class SettingsPresenter implements MinePresenter {
    public BaseView view;
    public MineView settingsView;
    public final SettingsRepository settingsRepository;

    public SettingsPresenter(BaseView view, final MineView settingsView) {
        this.settingsView = settingsView;
        // view must be non-null when the presenter is built, because its context is read before
        // the field is set.
        this.settingsRepository = new SettingRepositoryImpl(view.getContext());
        this.view =view;
    }


    @Override
    public void notifySettingChanged() {
        // Raised only after a setting change succeeds, so listeners see the updated values.
        c_2.c().l(new EventMessage(4113));
    }

    @Override
    public List<SettingItemBean> getSettings() {
        return settingsRepository.getSettingItems();
    }

    @Override
    public void updateSetting(int pos) {
        view.showLoading();
        settingsRepository.changeSetting(pos, new ResponseCallback<Void>() {
            @Override
            public void onResponse(Void result) {
                // The settings view is refreshed before the change event is raised and before
                // loading is hidden.
                settingsView.onSettingUpdated();
                notifySettingChanged();
                view.hideLoading();
            }

            @Override
            public void onFailure(int errorCode, String message, JsonObject result) {
                // An empty failure message hides the loading indicator without a toast.
                if(!TextUtils.isEmpty(message)){
                    ToastUtil.show(message);
                }
                view.hideLoading();
            }
        });
    }

    @Override
    public void onDestroy() {
        // Clearing both views lets loadSettings drop responses that arrive after destruction.
        if(settingsView != null){
            settingsView = null;
        }
        if(view!=null){
            view = null;
        }
    }

    @Override
    public void start(){
        String displayname = UserSession.current().getUserInfo().optString("displayname");
        String ouName = UserSession.current().getUserInfo().optString("ouname");
        String mobilephone = UserSession.current().getMobilePhone();

        if (settingsView != null) {
            // User info is shown at once from the session, before the settings request returns.
            settingsView.showUserInfo(displayname, ouName, mobilephone);
        }
        loadSettings();
    }

    /**
     * 设置页面的界面加载
     */
    public void loadSettings() {
        settingsRepository.requestSettings(new ResponseCallback<Void>() {
            @Override
            public void onResponse(Void result) {
                if(settingsView != null){
                    // No data and a failed request both reach the view as null, so it cannot tell
                    // them apart.
                    if (settingsRepository.hasSettingData()){
                        settingsView.showSettingData(settingsRepository.getSettingData());
                    }else{
                        settingsView.showSettingData(null);
                    }
                }
            }

            @Override
            public void onFailure(int errorCode, String message, JsonObject result) {
                if(settingsView != null){
                    settingsView.showSettingData(null);
                }
            }
        });
    }


}
