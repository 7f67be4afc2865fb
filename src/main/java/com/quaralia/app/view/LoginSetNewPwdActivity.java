/*
 * Sets a new password after SMS validation. The login ID and code arrive prefilled from the
 * validation page, and the user types the new password. submit hands all three to
 * ThirdPartyLoginPresenter.login. The presenter answers through onLoginSuccess, which closes the
 * page, or onLoginFail, which keeps it open for another try.
 */
package com.quaralia.app.view;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;

import com.quaralia.ui.baseactivity.FrmBaseActivity;
import com.quaralia.workplatform.dzjy.ytggzy.R;

import app.contract.ThirdPartyLoginContract;
import app.contract.ThirdPartyLoginView;
import app.message.presenter.ThirdPartyLoginPresenter;

/**
 * New password by SMS (route /activity/loginsetnewpwd), host of ThirdPartyLoginPresenter. Extras loginid and
 * code (from the SMS validation page) fill the first two fields.
 */
public class LoginSetNewPwdActivity extends FrmBaseActivity implements ThirdPartyLoginView {
    public EditText etLoginId, etCode, etPassword;
    public ThirdPartyLoginContract presenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.frm_login_set_new_pwd_activity);
        setTitle(getString(R.string.frm_new_pwd_title));
        etLoginId = findViewById(R.id.frm_et_new_pwd_loginid);
        etCode = findViewById(R.id.frm_et_new_pwd_code);
        etPassword = findViewById(R.id.frm_et_new_pwd_password);
        // A missing extra gives null, which leaves the field empty for typing.
        etLoginId.setText(getIntent().getStringExtra("loginid"));
        etCode.setText(getIntent().getStringExtra("code"));
        findViewById(R.id.frm_btn_new_pwd_submit).setOnClickListener(v -> submit());
        presenter = new ThirdPartyLoginPresenter(pageControl, this);
        presenter.start();
    }

    public void submit() {
        String loginId = etLoginId.getText().toString().trim();
        String code = etCode.getText().toString().trim();
        // The login ID and code are trimmed but the password is not, so spaces count as part of
        // the password.
        String password = etPassword.getText().toString();
        if (TextUtils.isEmpty(loginId) || TextUtils.isEmpty(code) || TextUtils.isEmpty(password)) {
            toast(getString(R.string.frm_new_pwd_empty));
        } else {
            // The indicator is hidden again in both presenter callbacks.
            showLoading();
            presenter.login(loginId, code, password);
        }
    }

    @Override
    public void onLoginSuccess() {
        hideLoading();
        toast(getString(R.string.frm_new_pwd_success));
        finish();
    }

    @Override
    public void onLoginFail() {
        hideLoading();
        toast(getString(R.string.frm_new_pwd_fail));
    }
}
