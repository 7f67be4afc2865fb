package com.quaralia.ejs.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;

import com.quaralia.ejs.bean.EJSBean;
import com.quaralia.ui.baseactivity.FrmBaseActivity;
import com.quaralia.workplatform.dzjy.ytggzy.R;

import app.ejs.fragment.EjsFragment;

/**
 * The web-container screen: one EjsFragment showing {@code bean.pageUrl}. The page's own nav bar
 * (the fragment's) replaces the activity's; back goes through the page's history first.
 */
public class EJSWebLoader extends FrmBaseActivity {
    public static final String EXTRA_BEAN = "bean";
    public EjsFragment fragment;
    public EJSBean bean;

    public static void go(Context context, EJSBean bean) {
        Intent intent = new Intent(context, EJSWebLoader.class).putExtra(EXTRA_BEAN, bean);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bean = (EJSBean) getIntent().getSerializableExtra(EXTRA_BEAN);
        if (bean == null) {
            bean = new EJSBean("");
        }
        pageControl.getNavBar().hide();
        // inflated without ButterKnife: a subclass binds its own views when it sets its own layout
        getLayoutInflater().inflate(R.layout.frm_web_loader, (ViewGroup) pageControl.getContentView(), true);
        if (savedInstanceState == null) {
            addFragment(R.id.frm_web_container);
        } else {
            fragment = (EjsFragment) getSupportFragmentManager().findFragmentById(R.id.frm_web_container);
        }
    }

    /**
     * Puts the page's fragment into containerId.
     */
    public void addFragment(int containerId) {
        fragment = EjsFragment.newInstance(bean);
        getSupportFragmentManager().beginTransaction().replace(containerId, fragment).commit();
    }

    /**
     * Back: the page's rules (its OnClickNbBack handler, then its history); closes without a page.
     */
    @Override
    public void onNbBack() {
        if (fragment != null && fragment.getWebloaderControl() != null) {
            fragment.onNbBack();
        } else {
            super.onNbBack();
        }
    }

    @Override
    public void onBackPressed() {
        onNbBack();
    }
}
