/*
 * Shows a crash report over a transparent window. onCreate sets an empty transparent layout and
 * builds the report from the version name, current time, device info and the extra_errors intent
 * extra. It then shows a dialog with three buttons. The look button reuses the same builder to
 * show a second dialog whose message is the report; commit shows a toast and finishes, and cancel
 * just finishes.
 */
package com.quaralia.app.crash;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.RelativeLayout;

import com.quaralia.workplatform.dzjy.ytggzy.R;

import e.frame.app.dialog.DialogHelper;
import com.quaralia.core.util.common.DateUtils;
import core.util.common.ClipboardUtil;
import frame.platform.core.util.device.InputMethodUtils;
import core.util.common.ToastUtil;

public final class CrashActivity extends Activity {
    /**
     * Filled by buildErrorReport and read through getErrorReport when the look button is pressed.
     */
    public String errorReport;
    /**
     * Kept as a field so the look button's listener can change and reuse the same builder.
     */
    public DialogHelper.Builder dialogBuilder;

    public CrashActivity() {
    }

    public final void initContentView() {
        RelativeLayout layout = new RelativeLayout(this);
        // Fully transparent, so only the dialog is visible over whatever lies beneath.
        layout.setBackgroundColor(Color.TRANSPARENT);
        this.setContentView(layout);
    }

    public final void buildErrorReport() {
        // If extra_errors is absent, getStringExtra returns null and the report ends with the text
        // "null".
        this.errorReport = "Build version: " + ClipboardUtil.getVersionName(this) + " \nCurrent date: " + DateUtils.getCurrentTime() + " \nDevice: " + InputMethodUtils.getDeviceInfo() + " \n \nStack trace:  \n" + this.getIntent().getStringExtra("extra_errors");
    }

    public final void showErrorDialog() {
        this.dialogBuilder = new DialogHelper.Builder(this);
        // error_title is a format string whose placeholder receives the app name from the arcface
        // module's resources.
        this.dialogBuilder.setTitle(String.format(this.getString(R.string.error_title), this.getString(com.quaralia.arcface.R.string.app_name)));
        this.dialogBuilder.setMessage(this.getString(com.quaralia.arcface.R.string.error_message));
        this.dialogBuilder.setPositiveButton(this.getString(R.string.error_look), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Re-show the dialog with the full report and without the "look" button
                CrashActivity.getDialogBuilder(CrashActivity.this).setPositiveButton((String) null, (DialogInterface.OnClickListener) null);
                CrashActivity.getDialogBuilder(CrashActivity.this).setMessage(CrashActivity.getErrorReport(CrashActivity.this));
                // The builder still holds the title and the neutral and negative buttons, so the
                // second dialog keeps commit and cancel.
                CrashActivity.getDialogBuilder(CrashActivity.this).create().show();
            }
        });
        this.dialogBuilder.setNeutralButton(this.getString(R.string.error_commit), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ToastUtil.show(CrashActivity.this, CrashActivity.this.getString(R.string.error_toast));
                CrashActivity.this.finish();
            }
        });
        this.dialogBuilder.setNegativeButton(this.getString(com.quaralia.arcface.R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                CrashActivity.this.finish();
            }
        });
        this.dialogBuilder.create().show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // buildErrorReport runs before showErrorDialog, so errorReport is set before any button
        // can read it.
        this.initContentView();
        this.buildErrorReport();
        this.showErrorDialog();
    }

    /**
     * These static accessors let the anonymous listeners reach the activity's fields.
     */
    public static DialogHelper.Builder getDialogBuilder(CrashActivity activity) {
        return activity.dialogBuilder;
    }

    public static String getErrorReport(CrashActivity activity) {
        return activity.errorReport;
    }
}
