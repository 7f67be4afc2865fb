/*
 * Fingerprint gate: go stores the next activity's Class in the intent, and the verify button
 * starts a FingerprintManager authentication. On success that authentication calls unlock, which
 * opens the stored class and finishes this page. Each tap starts a new attempt and keeps its
 * CancellationSignal, which onDestroy cancels so the sensor stops listening when the page goes
 * away.
 */
package com.quaralia.ui.component.lockfinger.activity;

import android.content.Context;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Bundle;
import android.os.CancellationSignal;

import com.quaralia.ui.baseactivity.FrmBaseActivity;
import com.quaralia.workplatform.dzjy.ytggzy.R;

/**
 * Fingerprint lock shown before the next page. The "verify" button asks FingerprintManager for a
 * finger: a match opens the next page, a finger that does not match is told and stays.
 */
public class FingerLoginActivity extends FrmBaseActivity {
    public static final String EXTRA_NEXT = "next";

    private CancellationSignal cancelSignal;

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
        // No CryptoObject and flags 0 make this a plain identity check. Errors and help messages
        // have no override, so nothing shows for them, and the null handler delivers callbacks on
        // the main thread.
        findViewById(R.id.frm_btn_finger_verify).setOnClickListener(v -> ((FingerprintManager) getSystemService(FINGERPRINT_SERVICE)).authenticate(null, cancelSignal = new CancellationSignal(), 0, new FingerprintManager.AuthenticationCallback() {
            @Override
            public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                unlock();
            }

            @Override
            public void onAuthenticationFailed() {
                toast(getString(R.string.frm_finger_wrong));
            }
        }, null));
    }

    @Override
    public void onDestroy() {
        if (cancelSignal != null) {
            cancelSignal.cancel();
        }
        super.onDestroy();
    }

    public void unlock() {
        // Class is Serializable, so it can travel as an extra; without one the lock just closes.
        Class<?> next = (Class<?>) getIntent().getSerializableExtra(EXTRA_NEXT);
        if (next != null) {
            startActivity(new Intent(this, next));
        }
        finish();
    }
}
