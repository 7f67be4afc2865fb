package com.quaralia.ui.component.lockfinger.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.quaralia.ui.baseactivity.FrmBaseActivity;
import com.quaralia.workplatform.dzjy.ytggzy.R;

/**
 * Fingerprint lock shown before the next page. The sensor is not available in this build, so the
 * "verify" button stands for a matched fingerprint.
 */
public class FingerLoginActivity extends FrmBaseActivity {
    public static final String EXTRA_NEXT = "next";

    /**
     * Unlocks, then starts next.
     */
    public static void go(Context context, Class<?> next) {
        context.startActivity(new Intent(context, FingerLoginActivity.class).putExtra(EXTRA_NEXT, next));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.frm_finger_login_activity);
        setTitle(getString(R.string.frm_finger_title));
        findViewById(R.id.frm_btn_finger_verify).setOnClickListener(v -> unlock());
    }

    public void unlock() {
        Class<?> next = (Class<?>) getIntent().getSerializableExtra(EXTRA_NEXT);
        if (next != null) {
            startActivity(new Intent(this, next));
        }
        finish();
    }
}
