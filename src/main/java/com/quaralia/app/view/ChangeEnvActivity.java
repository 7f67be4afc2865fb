/*
 * Edits the platform URL and app key through PlatformLoginPresenter. The default button asks the
 * presenter for the platform info, which comes back through showPlatformInfo. Save passes both
 * trimmed values to saveConfig, and the page closes once onPlatformLoaded reports that the new
 * platform has loaded. Errors come back through showError.
 */
package com.quaralia.app.view;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;

import com.quaralia.ui.baseactivity.FrmBaseActivity;
import com.quaralia.workplatform.dzjy.ytggzy.R;

import app.kit.main.contract.PlatformLoginCallback;
import app.kit.main.contract.PlatformLoginContract;
import app.message.presenter.PlatformLoginPresenter;

/**
 * Platform settings (route /activity/changeenv), host of PlatformLoginPresenter: platform URL and app key,
 * saved once the new platform's start parameters load.
 */
public class ChangeEnvActivity extends FrmBaseActivity implements PlatformLoginCallback {
    public EditText etUrl, etAppKey;
    public PlatformLoginContract presenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.frm_change_env_activity);
        setTitle(getString(R.string.frm_env_title));
        etUrl = findViewById(R.id.frm_et_env_url);
        etAppKey = findViewById(R.id.frm_et_env_app_key);
        // The click handlers read presenter only when tapped, and it is assigned below before any
        // tap can arrive.
        findViewById(R.id.frm_btn_env_default).setOnClickListener(v -> presenter.loadPlatformInfo());
        findViewById(R.id.frm_btn_env_save).setOnClickListener(v -> save());
        presenter = new PlatformLoginPresenter(pageControl, this);
        presenter.start();
    }

    public void save() {
        String url = etUrl.getText().toString().trim();
        String appKey = etAppKey.getText().toString().trim();
        // Both values are trimmed first, so whitespace alone counts as empty and nothing reaches
        // the presenter.
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(appKey)) {
            toast(getString(R.string.frm_env_empty));
        } else {
            presenter.saveConfig(url, appKey);
        }
    }

    @Override
    public void showPlatformInfo(String url, String appKey) {
        etUrl.setText(url);
        etAppKey.setText(appKey);
    }

    @Override
    public void onPlatformLoaded() {
        hideLoading();
        toast(getString(R.string.frm_env_saved));
        // The page closes only after a successful load; a failure keeps it open with the entered
        // values.
        finish();
    }

    @Override
    public void showError(String msg) {
        hideLoading();
        toast(msg);
    }

    @Override
    public void onDestroy() {
        // The presenter is released before the activity's own teardown.
        presenter.onDestroy();
        super.onDestroy();
    }
}
