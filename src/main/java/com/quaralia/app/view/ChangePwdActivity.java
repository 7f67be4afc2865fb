/*
 * Changes the signed-in user's password with two chained REST calls. submit first checks the old
 * password, and only that call's success callback sends the login ID, SMS code and new password
 * for the change. The SMS button requests the code on its own; submit only reads whatever code was
 * typed. Every call on the page uses Result, whose failure path hides the loading indicator. A
 * failed check or change therefore ends the flow without touching the stored login.
 */
package com.quaralia.app.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.quaralia.app.restapi.SystemApiCall;
import com.quaralia.ui.baseactivity.FrmBaseActivity;
import com.quaralia.workplatform.dzjy.ytggzy.R;

import app.launch.SessionServiceImpl;
import core.config.AppConfig;
import core.net.ResponseCallback;
import core.util.common.UserSession;

/**
 * Password change: the old password is checked (REST checkPassword), then the new one is set with an SMS
 * code (REST sendSmsCode, changePasswordBySms). A forced change cannot be left before it succeeds.
 */
public class ChangePwdActivity extends FrmBaseActivity {
    public static final String EXTRA_FORCE = "force";

    public boolean force;
    public String loginId;
    public EditText etOld, etNew, etConfirm, etSms;

    public static void go(Context context, boolean force) {
        context.startActivity(new Intent(context, ChangePwdActivity.class).putExtra(EXTRA_FORCE, force));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.frm_change_pwd_activity);
        setTitle(getString(R.string.frm_change_pwd_title));
        // Defaults to false, so an intent without the extra leaves back navigation working.
        force = getIntent().getBooleanExtra(EXTRA_FORCE, false);
        // Read once here and reused by both the SMS request and the change call.
        loginId = UserSession.getInstance().getUserInfo().optString("loginid");
        etOld = findViewById(R.id.frm_et_pwd_old);
        etNew = findViewById(R.id.frm_et_pwd_new);
        etConfirm = findViewById(R.id.frm_et_pwd_confirm);
        etSms = findViewById(R.id.frm_et_pwd_sms);
        // Success only shows a toast. A failure goes through Result, which calls hideLoading even
        // though this button never showed the indicator.
        findViewById(R.id.frm_btn_pwd_sms).setOnClickListener(v ->
                SessionServiceImpl.call(SystemApiCall.sendSmsCode(loginId), new Result() {
                    @Override
                    public void onResponse(JsonObject data) {
                        toast(getString(R.string.frm_change_pwd_sms_sent));
                    }
                }));
        findViewById(R.id.frm_btn_pwd_submit).setOnClickListener(v -> submit());
    }

    public void submit() {
        // Unlike the SMS code, the new password is not trimmed, so leading or trailing spaces
        // become part of it and must match the confirmation exactly.
        final String newPwd = etNew.getText().toString();
        final String sms = etSms.getText().toString().trim();
        // The old password, new password and code must all be non-empty. The confirmation is
        // compared only after that, by exact string equality.
        if (TextUtils.isEmpty(etOld.getText()) || TextUtils.isEmpty(newPwd) || TextUtils.isEmpty(sms)) {
            toast(getString(R.string.frm_change_pwd_empty));
        } else if (!newPwd.equals(etConfirm.getText().toString())) {
            toast(getString(R.string.frm_change_pwd_mismatch));
        } else {
            // The indicator stays up across both calls. It is hidden by the change's success or by
            // Result.onFailure of whichever call fails.
            showLoading();
            SessionServiceImpl.call(SystemApiCall.checkPassword(etOld.getText().toString()), new Result() {
                @Override
                public void onResponse(JsonObject data) {
                    // Runs only after the server accepts the old password. The change itself is
                    // sent with the login ID, SMS code and new password, not the old one.
                    SessionServiceImpl.call(SystemApiCall.changePasswordBySms(loginId, sms, newPwd), new Result() {
                        @Override
                        public void onResponse(JsonObject data) {
                            hideLoading();
                            // A saved login password is overwritten with the new one; if none was
                            // saved, nothing is stored.
                            if (!TextUtils.isEmpty(AppConfig.getString("Login_pwd"))) {
                                AppConfig.setConfigValue("Login_pwd", newPwd);
                            }
                            toast(getString(R.string.frm_change_pwd_success));
                            finish();
                        }
                    });
                }
            });
        }
    }

    @Override
    public void onNbBack() {
        // Sends the nav bar back button through the same force check as the system back key.
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // With force set, back is swallowed, so the page closes only through finish after a
        // successful change.
        if (!force) {
            super.onBackPressed();
        }
    }

    /**
     * A REST call of this page: failures hide the loading indicator and show the server's message.
     */
    public abstract class Result implements ResponseCallback<JsonObject> {
        @Override
        public void onFailure(int errorCode, String errorMsg, JsonObject data) {
            hideLoading();
            // A failure with an empty message hides the indicator without showing any toast.
            if (!TextUtils.isEmpty(errorMsg)) {
                toast(errorMsg);
            }
        }
    }
}
