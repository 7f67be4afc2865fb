/*
 * Connects the settings screen to a SettingsRepository. start shows the user's name, organisation
 * and avatar from UserSession, then loadSettings fetches the settings and passes the data, or
 * null, to MineView. updateSetting changes one setting by position, refreshes the organisation
 * display and posts event 4113 on EventBus. onDestroy drops both view references, so later
 * callbacks check for null before using them.
 */
package app.message.presenter;

import android.text.TextUtils;

import app.launch.SettingRepositoryImpl;

import com.quaralia.app.bean.SettingItemBean;
import com.google.gson.JsonObject;

import com.platform.app.contract.MinePresenter;
import app.main.MineView;
import com.platform.app.contract.SettingsRepository;
import core.net.ResponseCallback;
import core.event.EventMessage;
import core.util.common.ToastUtil;
import core.util.common.UserSession;
import ui.base.page.BaseView;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class SettingsPresenter implements MinePresenter {
    public BaseView view;
    public MineView settingsView;
    public final SettingsRepository settingsRepository;

    public SettingsPresenter(BaseView view, final MineView settingsView) {
        this.settingsView = settingsView;
        // The repository is built from the view's context, so view must not be null when the
        // presenter is created.
        this.settingsRepository = new SettingRepositoryImpl(view.getContext());
        this.view =view;
    }


    @Override
    public void notifySettingChanged() {
        EventBus.getDefault().post(new EventMessage(4113));
    }

    @Override
    public List<SettingItemBean> getSettings() {
        return settingsRepository.getSettingItems();
    }

    @Override
    public void updateSetting(int pos) {
        view.showLoading();
        // On success the steps run in order: refresh the organisation display, post the change
        // event, then hide loading. On failure only a non-empty message is shown as a toast.
        settingsRepository.changeSetting(pos, new ResponseCallback<Void>() {
            @Override
            public void onResponse(Void result) {
                if (settingsView != null) {
                    settingsView.refreshUserOu();
                }
                notifySettingChanged();
                if (view != null) {
                    view.hideLoading();
                }
            }

            @Override
            public void onFailure(int errorCode, String message, JsonObject result) {
                if(!TextUtils.isEmpty(message)){
                    ToastUtil.show(message);
                }
                if (view != null) {
                    view.hideLoading();
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        if(settingsView != null){
            settingsView = null;
        }
        if(view!=null){
            view = null;
        }
    }

    @Override
    public void start(){
        String displayname = UserSession.getInstance().getUserInfo().optString("displayname");
        String ouName = UserSession.getInstance().getUserInfo().optString("ouname");
        String avatar = UserSession.getInstance().getAvatarUrl();

        if (settingsView != null) {
            settingsView.showUserInfo(displayname, ouName, avatar);
        }
        loadSettings();
    }

    /**
     * 设置页面的界面加载
     */
    public void loadSettings() {
        // A failure and a response without setting data both pass null to showSettingData. Only a
        // response that has data passes it on.
        settingsRepository.requestSettings(new ResponseCallback<Void>() {
            @Override
            public void onResponse(Void result) {
                if(settingsView != null){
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
