/*
 * Drives the security settings page through a SecuritySettingView for display and a BaseView for
 * context and activity. start pushes the stored lock states to the view. Turning the pattern lock
 * on launches setup with REQUEST_SET_PATTERN, and handleActivityResult completes it.
 * requestDeviceCode fetches a code and starts a 60-second CountDownTimer that updates the view
 * each second. onDestroy cancels that timer and drops both references, so late callbacks check
 * view for null.
 */
package lib.frame.app.presenter;

import android.content.Intent;
import android.os.CountDownTimer;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.quaralia.app.restapi.SystemApiCall;
import com.quaralia.app.view.ChangePwdActivity;
import com.quaralia.ui.component.lockpattern.activity.GestureLoginActivity;
import com.quaralia.workplatform.dzjy.ytggzy.R;

import app.launch.SessionServiceImpl;
import core.config.AppConfig;
import core.net.ResponseCallback;
import core.util.common.ToastUtil;
import e.framework.ui.lock.finger.util.FingerprintHelper;
import e.framework.ui.lock.pattern.util.GestureHelper;
import lib.frame.app.contract.SecuritySettingPresenter;
import lib.frame.app.contract.SecuritySettingView;
import ui.base.page.BaseView;

/**
 * Security settings: password change, lock pattern, fingerprint lock and the device code (REST getDeviceCode,
 * valid for the 60 s countdown).
 */
public class SecuritySettingPresenterImpl implements SecuritySettingPresenter {
    /**
     * Passed to the pattern-setup screen and matched again in handleActivityResult, so both sides
     * use this one constant.
     */
    public static final int REQUEST_SET_PATTERN = 3;

    public BaseView pageControl;
    public SecuritySettingView view;
    /**
     * Kept so a new request can replace a running countdown and onDestroy can cancel it.
     */
    public CountDownTimer countDown;

    public SecuritySettingPresenterImpl(BaseView pageControl, SecuritySettingView view) {
        this.pageControl = pageControl;
        this.view = view;
    }

    @Override
    public void start() {
        view.setLockpatternChecked(GestureHelper.isEnabled());
        // The fingerprint row is only part of the page when ejs_isCenter is "1".
        if (TextUtils.equals(AppConfig.getString("ejs_isCenter"), "1")) {
            view.showLockfinger(FingerprintHelper.isEnabled());
        }
    }

    @Override
    public void onDestroy() {
        // Cancelling stops further ticks; clearing view afterwards lets responses that arrive
        // later see that the page is gone.
        if (countDown != null) {
            countDown.cancel();
            countDown = null;
        }
        view = null;
        pageControl = null;
    }

    @Override
    public void changePassword() {
        ChangePwdActivity.go(pageControl.getContext(), false);
    }

    @Override
    public void resetLockpattern() {
        GestureLoginActivity.goSet(pageControl.getActivity(), REQUEST_SET_PATTERN);
    }

    @Override
    public void setLockpatternEnabled(boolean checked) {
        // Turning the lock off takes effect at once, but turning it on is left to
        // handleActivityResult after the setup screen returns.
        if (checked) {
            GestureHelper.setEnabled(false);
            view.setLockpatternChecked(false);
        } else {
            resetLockpattern();
        }
    }

    @Override
    public void toggleLockfinger() {
        // Flips the stored fingerprint setting and shows the new value, so the view always matches
        // the stored state.
        boolean enabled = !FingerprintHelper.isEnabled();
        FingerprintHelper.setEnabled(enabled);
        view.showLockfinger(enabled);
    }

    @Override
    public void requestDeviceCode() {
        SessionServiceImpl.call(SystemApiCall.getDeviceCode(), new ResponseCallback<JsonObject>() {
            @Override
            public void onResponse(JsonObject data) {
                // The response may arrive after onDestroy; the code is then neither shown nor
                // timed.
                if (view == null) {
                    return;
                }
                // Missing data or a missing devicecode field shows an empty code.
                view.showDeviceCode(data != null && data.has("devicecode") ? data.get("devicecode").getAsString() : "");
                startCountDown();
            }

            @Override
            public void onFailure(int errorCode, String errorMsg, JsonObject data) {
                // A failure with an empty message shows nothing.
                if (!TextUtils.isEmpty(errorMsg)) {
                    ToastUtil.show(errorMsg);
                }
            }
        });
    }

    public final void startCountDown() {
        if (countDown != null) {
            countDown.cancel();
        }
        // 60000 ms in total, with a tick every 1000 ms.
        countDown = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (view != null) {
                    // Whole seconds left by integer division, e.g. 59400 ms shows "59".
                    view.setDeviceCodeCountdown(true, String.valueOf(millisUntilFinished / 1000));
                }
            }

            @Override
            public void onFinish() {
                if (view != null) {
                    // At the end the code is cleared and the button gets back its text for
                    // requesting a code.
                    view.showDeviceCode("");
                    view.setDeviceCodeCountdown(false, pageControl.getContext().getString(R.string.frm_device_code_get));
                }
            }
        }.start();
    }

    /**
     * A new lock pattern was saved: the lock is on.
     */
    @Override
    public void handleActivityResult(int requestCode, Intent data) {
        // Only the pattern-setup request is handled, and data is not read.
        if (requestCode == REQUEST_SET_PATTERN) {
            GestureHelper.setEnabled(true);
            view.setLockpatternChecked(true);
        }
    }
}
