/*
 * Checks an SMS code either to log in or to reset a password, with LoginPresenter2 built around
 * the login ID. The resend button calls checkAccount, and onAccountChecked or onAccountCheckFailed
 * reports whether the code was sent. Submit sends the code to smsLogin when isphonelogin is set,
 * otherwise to verifySms. Success opens the main page or the new-password page; failures hide the
 * loading indicator and show a toast.
 */
package com.quaralia.app.view;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;

import com.quaralia.pagerouter.core.PageRouter;
import com.quaralia.ui.baseactivity.FrmBaseActivity;
import com.quaralia.workplatform.dzjy.ytggzy.R;

import app.message.presenter.LoginPresenter2;
import core.util.common.UserSession;
import mobile.frame.app.contract.LoginContract;
import mobile.frame.app.contract.LoginView;

/**
 * SMS validation page (route /activity/loginsmsvalidate), host of LoginPresenter2: the code is sent on
 * start. With extra isphonelogin the code logs in, else it is verified and the new-password page opens.
 */
public class LoginSmsValidateActivity extends FrmBaseActivity implements LoginView {
    public String loginId;
    public boolean isPhoneLogin;
    public EditText etCode;
    public LoginContract presenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.frm_login_sms_validate_activity);
        setTitle(getString(R.string.frm_sms_validate_title));
        loginId = getIntent().getStringExtra("loginid");
        isPhoneLogin = getIntent().getBooleanExtra("isphonelogin", false);
        etCode = findViewById(R.id.frm_et_sms_code);
        // presenter is assigned a few lines below. The lambda reads it only at click time, after
        // onCreate has finished.
        findViewById(R.id.frm_btn_sms_resend).setOnClickListener(v -> presenter.checkAccount());
        findViewById(R.id.frm_btn_sms_submit).setOnClickListener(v -> submit());
        // A missing loginid extra hands the presenter null.
        presenter = new LoginPresenter2(pageControl, this, loginId);
        presenter.start();
    }

    public void submit() {
        String code = etCode.getText().toString().trim();
        // An empty code is refused here, before any request is made.
        if (TextUtils.isEmpty(code)) {
            toast(getString(R.string.frm_sms_code_empty));
        } else if (isPhoneLogin) {
            showLoading();
            presenter.smsLogin(code);
        } else {
            showLoading();
            presenter.verifySms(code);
        }
    }

    @Override
    public void onAccountChecked() {
        toast(getString(R.string.frm_sms_sent));
    }

    @Override
    public void onAccountCheckFailed() {
        toast(getString(R.string.frm_sms_send_fail));
    }

    @Override
    public void onSmsVerified(String code) {
        hideLoading();
        // The verified code is passed on so the new-password page can prefill it. This page then
        // finishes, so back from that page does not return here.
        PageRouter.getsInstance().build("/activity/loginsetnewpwd")
                .withString("loginid", loginId)
                .withString("code", code)
                .navigation();
        finish();
    }

    @Override
    public void onSmsError() {
        hideLoading();
        toast(getString(R.string.frm_sms_code_wrong));
    }

    @Override
    public void onLoginSuccess() {
        hideLoading();
        // The session is marked logged in before the main page opens, and the main page receives
        // fromlogin 1.
        UserSession.getInstance().setLoggedIn(true);
        PageRouter.getsInstance().build("/activity/mainActivity").withInt("fromlogin", 1).navigation();
        finish();
    }

    @Override
    public void onLoginFailed() {
        hideLoading();
        toast(getString(R.string.frm_sms_login_fail));
    }
}
