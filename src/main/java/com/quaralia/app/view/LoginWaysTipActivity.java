package com.quaralia.app.view;

import android.os.Bundle;

import com.quaralia.ui.baseactivity.FrmBaseActivity;
import com.quaralia.workplatform.dzjy.ytggzy.R;

/**
 * "Other ways" tip page (route /activity/loginwaystip): how to get in without the password.
 */
public class LoginWaysTipActivity extends FrmBaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.frm_login_ways_tip_activity);
        setTitle(getString(R.string.frm_ways_tip_title));
    }
}
