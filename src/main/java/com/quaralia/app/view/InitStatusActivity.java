/*
 * Status screen shown when start-up loading needs a retry. It hosts a MainStatusFragment built
 * through the page router, whose retry button shows loading and restarts the RetryLoadPresenter.
 * With a network present the presenter starts at once; otherwise a connectivity receiver is
 * registered and, once a network appears, re-enables retry and loads data. Back or home ends the
 * whole process, and openLogin leaves for the login screen.
 */
package com.quaralia.app.view;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.KeyEvent;

import androidx.fragment.app.FragmentTransaction;

import com.quaralia.core.receiver.FrmBroadcastReceiver;
import com.quaralia.pagerouter.core.PageRouter;
import com.quaralia.ui.baseactivity.FrmBaseActivity;
import com.quaralia.workplatform.dzjy.ytggzy.R;

import app.contract.RetryPresenterContract;
import e.framework.app.contract.StatusView;
import platform.frame.app.home.MainStatusFragment;
import app.message.presenter.RetryLoadPresenter;
import e.framework.core.util.device.WindowUtils;
import app.ui.base.control.NavBarControl;

public class InitStatusActivity extends FrmBaseActivity implements StatusView,
        FrmBroadcastReceiver.OnReceiveListener {

    public RetryPresenterContract presenter;
    public FrmBroadcastReceiver netChangeReceiver;
    public MainStatusFragment mainStatusFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.wpl_status_main_activity);

        presenter = new RetryLoadPresenter(pageControl, this);
        initView();
    }

    public void initView() {
        NavBarControl nbc = pageControl.getNavBar();
        if (nbc != null) {
            nbc.hideLeftButton();
            nbc.hideRightButton();
        }
        mainStatusFragment = (MainStatusFragment) PageRouter.getsInstance().build("/fragment/mainstatus")
                .withInt("status", 3).withString("str1", " ")
                .navigation();
        mainStatusFragment.setOnRetryClickListener(v -> {
            showLoading();
            presenter.start();
        });

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.fl_container, mainStatusFragment);
        transaction.commit();

        // getNetworkType above -1 means a network is present; -1 or below registers for
        // connectivity changes instead of starting.
        int connected = WindowUtils.getNetworkType(InitStatusActivity.this);
        if (connected > -1) {
            presenter.start();
        } else {
            //注册广播接收者
            registerNetChangeReceiver();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            presenter.onDestroy();
        }
        // The receiver exists only when there was no network at start, so it is unregistered only
        // in that case.
        if (netChangeReceiver != null) {
            unregisterReceiver(netChangeReceiver);
        }
    }


    /**
     * 监听按键,监听到按home键或返回键,关闭应用
     */
    @Override
    public boolean onKeyDown(int keycode, KeyEvent event) {
        // Ends the process on key down rather than just closing this screen.
        if ((keycode == KeyEvent.KEYCODE_BACK || keycode == KeyEvent.KEYCODE_HOME)
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            System.exit(0);
            return true;
        }
        return super.onKeyDown(keycode, event);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Broadcasts without an action are ignored.
        if (action == null) {
            return;
        }
        switch (action) {
            case ConnectivityManager.CONNECTIVITY_ACTION:
                int connected = WindowUtils.getNetworkType(InitStatusActivity.this);
                if (connected > -1) {
                    presenter.enableRetry();
                    presenter.loadData();
                }
                break;
            default:
                break;
        }

    }

    /**
     * 注册网络状态变化接收者
     */
    public void registerNetChangeReceiver() {
        // Creating and registering only once keeps repeated calls from registering a second
        // receiver.
        if (netChangeReceiver == null) {
            netChangeReceiver = new FrmBroadcastReceiver(this);

            IntentFilter filter = new IntentFilter();
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            registerReceiver(netChangeReceiver, filter);
        }
    }

    @Override
    public void openLogin() {
        PageRouter.getsInstance().build("/activity/login")
                .withBoolean("needCheckUpdate", true).navigation();
        finish();
    }
}
