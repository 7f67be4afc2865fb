/*
 * Shows a full-screen status page with a retry button, using a routed MainStatusFragment with
 * status 3 inside fl_container. A retry asks StartupPresenter to init again. showInitError and
 * onRefreshSuccess are the view callbacks that end it: the first toasts a failure, while the
 * second marks the session logged in and routes to the main activity.
 */
package com.quaralia.app.view;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentTransaction;

import com.quaralia.pagerouter.core.PageRouter;
import com.quaralia.ui.baseactivity.FrmBaseActivity;
import com.quaralia.workplatform.dzjy.ytggzy.R;

import app.contract.StartupContract;
import platform.frame.app.contract.IMainStatusView;
import platform.frame.app.home.MainStatusFragment;
import app.message.presenter.StartupPresenter;
import core.util.common.UserSession;

/**
 * 类说明：主页状态页面
 */
public class MainStatusActivity extends FrmBaseActivity implements IMainStatusView {

    public StartupContract presenter;
    public MainStatusFragment statusFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.wpl_status_main_activity);
        // The presenter is created before initView, so the retry listener always finds it.
        presenter = new StartupPresenter(this);
        initView();
    }

    public void initView() {
        // The nav bar is hidden, leaving only the status fragment on screen.
        pageControl.getNavBar().hide();
        statusFragment = (MainStatusFragment) PageRouter.getsInstance()
                .build("/fragment/mainstatus").withInt("status", 3).navigation();
        statusFragment.setOnRetryClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Loading is shown before the retry. Both showInitError and onRefreshSuccess hide
                // it again.
                showLoading();
                presenter.init();
            }
        });
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.fl_container, statusFragment);
        transaction.commit();

    }

    @Override
    public void showInitError() {
        hideLoading();
        pageControl.showToast("刷新失败");

    }

    @Override
    public void onRefreshSuccess() {
        hideLoading();
        // The session is flagged as logged in before routing, so the main activity starts with it
        // set. fromlogin is passed as 0.
        UserSession.getInstance().setLoggedIn(true);
        PageRouter.getsInstance().build("/activity/mainActivity").withInt("fromlogin", 0).navigation();

    }
}
