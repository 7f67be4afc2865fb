/*
 * Shows the running version from AppUpdater.currentVersion in a formatted string and offers a
 * button that runs an update check. The updater is created with the page control in onCreate and
 * detached in onDestroy.
 */
package com.quaralia.app.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.quaralia.ui.baseactivity.FrmBaseActivity;
import com.quaralia.workplatform.dzjy.ytggzy.R;

import app.update.AppUpdater;

/**
 * About page: app name, version and an update check.
 */
public class AboutActivity extends FrmBaseActivity {
    public AppUpdater updater;

    public static void go(Context context) {
        context.startActivity(new Intent(context, AboutActivity.class));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.frm_about_activity);
        setTitle(getString(R.string.frm_about_title));
        // Created before the version text is set, because that text reads updater.currentVersion.
        updater = new AppUpdater(pageControl);
        ((TextView) findViewById(R.id.frm_tv_about_version)).setText(getString(R.string.frm_about_version, updater.currentVersion));
        findViewById(R.id.frm_btn_about_update).setOnClickListener(v -> updater.checkUpdate());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the updater created in onCreate, which always assigns it.
        updater.detach();
    }
}
