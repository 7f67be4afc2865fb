/*
 * Shows one switch for the caller-ID service. Its state comes from the config value under
 * phoneServiceKey, where only "1" counts as on. Each toggle writes "1" or "0" back and turns
 * PhoneService on or off to match.
 */
package com.quaralia.app.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.quaralia.app.service.PhoneService;
import com.quaralia.ui.baseactivity.FrmBaseActivity;
import com.quaralia.ui.widget.SwitchButton;
import com.quaralia.workplatform.dzjy.ytggzy.R;

import core.config.AppConfig;
import platform.frame.core.storage.ConfigKeys;

/**
 * Caller-ID setting: the switch stores "1"/"0" under ConfigKeys.phoneServiceKey() and starts or stops PhoneService,
 * which shows the caller's name and department while the phone rings.
 */
public class ComingCallSettingActivity extends FrmBaseActivity {

    public static void go(Context context) {
        context.startActivity(new Intent(context, ComingCallSettingActivity.class));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.frm_coming_call_setting_activity);
        setTitle(getString(R.string.frm_coming_call_title));
        SwitchButton switchButton = findViewById(R.id.frm_sb_coming_call);
        // Any other stored value, or no value at all, shows the switch off.
        switchButton.setChecked(TextUtils.equals(AppConfig.getString(ConfigKeys.phoneServiceKey()), "1"));
        switchButton.setOnCheckedChangeListener((button, checked) -> {
            // The config is written before the service is toggled, so both follow the same checked
            // flag.
            AppConfig.setConfigValue(ConfigKeys.phoneServiceKey(), checked ? "1" : "0");
            PhoneService.setEnabled(getApplicationContext(), checked);
        });
    }
}
