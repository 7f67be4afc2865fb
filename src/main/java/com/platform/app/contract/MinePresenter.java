package com.platform.app.contract;

import com.quaralia.app.bean.SettingItemBean;

import java.util.List;

/**
 * Presenter of the "Me" page (MineFragment).
 */
public interface MinePresenter {

    void start();

    void onDestroy();

    List<SettingItemBean> getSettings();

    /** Selects the OU at this position of the OU list. */
    void updateSetting(int position);

    void notifySettingChanged();
}
