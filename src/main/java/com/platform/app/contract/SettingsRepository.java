package com.platform.app.contract;

import com.quaralia.app.bean.SettingItemBean;

import core.net.ResponseCallback;

import java.util.List;
import java.util.Map;

/**
 * Model of the "Me" page: its setting rows and the user's OU list.
 */
public interface SettingsRepository {

    List<SettingItemBean> getSettingItems();

    /** Makes the OU at this position of the OU list the current one. */
    void changeSetting(int position, ResponseCallback<Void> callback);

    /** Loads the OU list. */
    void requestSettings(ResponseCallback<Void> callback);

    boolean hasSettingData();

    List<Map<String, String>> getSettingData();
}
