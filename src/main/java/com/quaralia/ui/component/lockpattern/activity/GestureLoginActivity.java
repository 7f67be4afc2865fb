package com.quaralia.ui.component.lockpattern.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import com.quaralia.ui.baseactivity.FrmBaseActivity;
import com.quaralia.workplatform.dzjy.ytggzy.R;

import e.framework.ui.lock.pattern.util.GestureHelper;

/**
 * Gesture lock. The pattern is entered as the digits 1-9 of the 3x3 grid it passes (e.g. "14789").
 * Unlock mode (go) checks it and starts the next page; set mode (goSet, or unlock mode without a stored
 * pattern) takes a new pattern twice and stores it.
 */
public class GestureLoginActivity extends FrmBaseActivity {
    public static final String EXTRA_NEXT = "next";
    public static final String EXTRA_SET = "set";

    public boolean setMode;
    /** The first entry of a new pattern, waiting for its confirmation. */
    public String firstEntry;
    public TextView tip;
    public EditText input;

    /**
     * Unlocks, then starts next.
     */
    public static void go(Context context, Class<?> next) {
        context.startActivity(new Intent(context, GestureLoginActivity.class).putExtra(EXTRA_NEXT, next));
    }

    /**
     * Sets a new pattern; the result is RESULT_OK once it is stored.
     */
    public static void goSet(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, GestureLoginActivity.class).putExtra(EXTRA_SET, true), requestCode);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.frm_gesture_login_activity);
        setTitle(getString(R.string.frm_gesture_title));
        setMode = getIntent().getBooleanExtra(EXTRA_SET, false) || !GestureHelper.hasPassword();
        tip = findViewById(R.id.frm_tv_gesture_tip);
        input = findViewById(R.id.frm_et_gesture);
        tip.setText(setMode ? R.string.frm_gesture_set_tip : R.string.frm_gesture_tip);
        findViewById(R.id.frm_btn_gesture).setOnClickListener(v -> onEntered(input.getText().toString().trim()));
    }

    public void onEntered(String pattern) {
        input.setText("");
        if (!setMode) {
            if (GestureHelper.checkPassword(pattern)) {
                next();
            } else {
                toast(getString(R.string.frm_gesture_wrong));
            }
        } else if (!pattern.matches("[1-9]{4,9}")) {
            toast(getString(R.string.frm_gesture_hint));
        } else if (firstEntry == null) {
            firstEntry = pattern;
            tip.setText(R.string.frm_gesture_confirm_tip);
        } else if (!firstEntry.equals(pattern)) {
            firstEntry = null;
            tip.setText(R.string.frm_gesture_set_tip);
            toast(getString(R.string.frm_gesture_mismatch));
        } else {
            GestureHelper.savePassword(pattern);
            setResult(RESULT_OK);
            next();
        }
    }

    public void next() {
        Class<?> next = (Class<?>) getIntent().getSerializableExtra(EXTRA_NEXT);
        if (next != null) {
            startActivity(new Intent(this, next));
        }
        finish();
    }
}
