package com.quaralia.ui.component.scan;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.quaralia.ui.baseactivity.FrmBaseActivity;
import com.quaralia.workplatform.dzjy.ytggzy.R;

/**
 * Scan page. The camera scanner is not part of this build: the page returns the text typed into it as the
 * scan result (extra SCAN_RESULT, request code REQUEST_CODE).
 */
public class ScanCaptureActivity extends FrmBaseActivity {
    public static final int REQUEST_CODE = 0x5CA;
    public static final String SCAN_RESULT = "scan_result";

    public static void go(Activity activity) {
        activity.startActivityForResult(new Intent(activity, ScanCaptureActivity.class), REQUEST_CODE);
    }

    public static void go(Fragment fragment) {
        fragment.startActivityForResult(new Intent(fragment.getContext(), ScanCaptureActivity.class), REQUEST_CODE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.frm_scan_capture_activity);
        setTitle(getString(R.string.frm_scan_title));
        EditText input = findViewById(R.id.frm_et_scan);
        findViewById(R.id.frm_btn_scan).setOnClickListener(v -> {
            setResult(RESULT_OK, new Intent().putExtra(SCAN_RESULT, input.getText().toString().trim()));
            finish();
        });
    }
}
