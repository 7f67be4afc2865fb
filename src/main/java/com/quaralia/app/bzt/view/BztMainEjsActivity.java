/*
 * Opens a web page inside a fragment host. go() sets the config value isFirstOpenBzt to "1",
 * passes the url as an extra and starts the activity. onCreate hides the nav bar and sets the
 * layout, then builds an EJSBean from that url with pageStyle -1. initView then puts a
 * MobileshieldMainEJSFragment made from the bean into fl_ejsfragment.
 */
package com.quaralia.app.bzt.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import com.quaralia.ejs.bean.EJSBean;
import com.quaralia.ui.baseactivity.FrmBaseActivity;
import com.quaralia.workplatform.dzjy.ytggzy.R;

import core.config.AppConfig;

public class BztMainEjsActivity extends FrmBaseActivity {
    /**
     * Stays an empty bean when the intent carries no url extra, and that empty bean is what
     * initView hands to the fragment.
     */
    public EJSBean ejsBean = new EJSBean();

    public BztMainEjsActivity() {
    }

    public static void go(Context context, String url) {
        Intent intent = new Intent(context, BztMainEjsActivity.class);
        AppConfig.setConfigValue("isFirstOpenBzt", "1");
        intent.putExtra("url", url);
        context.startActivity(intent);
    }

    private void initView() {
        FragmentTransaction fragmentTransaction = this.getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.fl_ejsfragment, MobileshieldMainEJSFragment.newInstance(this.ejsBean));
        fragmentTransaction.commit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.pageControl.getNavBar().hide();
        this.setLayout(R.layout.bzt_ejs_activity);
        if (this.getIntent().hasExtra("url")) {
            this.ejsBean = new EJSBean(this.getIntent().getStringExtra("url"));
            this.ejsBean.pageStyle = -1;
        }
        this.initView();
    }
}
