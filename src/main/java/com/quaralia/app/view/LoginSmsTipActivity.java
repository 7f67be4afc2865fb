package com.quaralia.app.view;

import android.os.Bundle;
import android.widget.TextView;

import com.quaralia.pagerouter.core.PageRouter;
import com.quaralia.ui.baseactivity.FrmBaseActivity;
import com.quaralia.workplatform.dzjy.ytggzy.R;

/**
 * SMS tip page (route /activity/loginsmstip): says where the code goes and leads to the SMS validation page,
 * which sends it. Extras: phone, loginid, isphonelogin (true: SMS login, false: new password).
 */
public class LoginSmsTipActivity extends FrmBaseActivity {
    public String phone;
    public String loginId;
    public boolean isPhoneLogin;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.frm_login_sms_tip_activity);
        phone = getIntent().getStringExtra("phone");
        loginId = getIntent().getStringExtra("loginid");
        isPhoneLogin = getIntent().getBooleanExtra("isphonelogin", false);
        setTitle(getString(isPhoneLogin ? R.string.frm_sms_tip_title_login : R.string.frm_sms_tip_title_reset));
        ((TextView) findViewById(R.id.frm_tv_sms_tip)).setText(getString(R.string.frm_sms_tip_text,
                loginId == null ? "" : loginId, phone == null ? "" : phone));
        findViewById(R.id.frm_btn_sms_tip_send).setOnClickListener(v -> PageRouter.getsInstance()
                .build("/activity/loginsmsvalidate")
                .withString("phone", phone)
                .withString("loginid", loginId)
                .withBoolean("isphonelogin", isPhoneLogin)
                .navigation());
    }
}
