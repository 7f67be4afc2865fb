/*
 * System settings screen. onCreate reads the show_logout extra, sets row visibility in initView,
 * then starts a ClearCachePresenter that reports the cache size through showCacheSize.
 * onViewClicked handles each row: cache clearing goes to the presenter, call and notification
 * settings open their activities, message settings go through a bridge provider call, and logout
 * asks for confirmation first.
 */
package com.quaralia.app.view;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.quaralia.ui.baseactivity.FrmBaseActivity;
import com.quaralia.workplatform.dzjy.ytggzy.R;
import com.google.gson.JsonObject;
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton;

import lib.frame.app.callback.UnregisterPushCallback;
import app.update.ProviderConfig;
import lib.frame.app.contract.SystemSettingView;
import app.message.presenter.ClearCachePresenter;
import core.config.AppConfig;
import platform.mobile.core.application.AppContext;
import core.net.ResponseCallback;
import core.util.common.UserSession;
import im.bridge.CcimBridge;
import ui.widget.dialog.DialogUtil;

import java.util.HashMap;
import java.util.Map;

public class SystemSettingActivity extends FrmBaseActivity implements SystemSettingView {

    @BindView(R.id.ll_msg)
    public LinearLayout llMsg;
    @BindView(R.id.tv_clear_cache)
    public TextView tvClearCache;
    @BindView(R.id.tv_cache)
    public TextView tvCache;
    @BindView(R.id.btn_logout)
    public QMUIRoundButton btnLogout;
    @BindView(R.id.ll_notice)
    public LinearLayout llNotice;

    public ClearCachePresenter presenter;
    public boolean showLogout;// 取自 show_logout，为 true 时隐藏退出登录按钮

    @Override
    public void showCacheSize(String cacheSize) {
        tvCache.setText(cacheSize);
    }

    /**
     * The message row depends on the ccim session module, the notice row on ejs_isCenter being
     * "1", and the logout button on showLogout, which must therefore be read before this runs.
     */
    public void initView() {
        btnLogout.setChangeAlphaWhenPress(true);
        pageControl.getNavBar().hideBottomLine();
        setTitle(getString(R.string.system_setting));
        if (UserSession.getInstance().hasModule("ccim")) {
            llMsg.setVisibility(View.VISIBLE);
        } else {
            llMsg.setVisibility(View.GONE);
        }
        if (showLogout) {
            btnLogout.setVisibility(View.GONE);
        } else {
            btnLogout.setVisibility(View.VISIBLE);
        }

        if (TextUtils.equals(AppConfig.getString("ejs_isCenter"), "1")) {
            llNotice.setVisibility(View.VISIBLE);

        } else {
            llNotice.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.wpl_system_setting_activity);
        // Defaults to true, which hides the logout button unless the caller passes false.
        showLogout = getIntent().getBooleanExtra("show_logout", true);
        initView();
        // Created after initView, so the cache size reported through showCacheSize lands on a
        // screen that is already laid out.
        presenter = new ClearCachePresenter(pageControl, this);
        presenter.start();
    }

    @OnClick({R.id.ll_clear_cache, R.id.ll_face_load, R.id.ll_phone, R.id.ll_msg, R.id.btn_logout, R.id.ll_notice})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            // The clear-cache and face-load rows both run the same cache clearing.
            case R.id.ll_clear_cache:
            case R.id.ll_face_load:
                presenter.clearCache();
                break;
            case R.id.ll_phone:
                ComingCallSettingActivity.go(pageControl.getContext());
                break;
            case R.id.ll_msg:
                Map<String, String> parmaMap = new HashMap<>();
                parmaMap.put("method", "goSetting");
                // Success needs no handling here. A failure shows the bridge's error message as a
                // toast, but only while pageControl is still set.
                CcimBridge.getInstance().invokeProvider(pageControl.getContext(), ProviderConfig.getInstance().getProviderGuid(), "provider", "openNewPage", parmaMap, new ResponseCallback<JsonObject>() {
                    @Override
                    public void onResponse(JsonObject response) {
                    }

                    @Override
                    public void onFailure(int errorCode, String errorMsg, JsonObject obj) {
                        if (pageControl != null) {
                            pageControl.showToast(errorMsg);
                        }
                    }
                });
                break;
            case R.id.ll_notice:
                NotificationSettingActivity.go(pageControl.getContext());
                break;
            case R.id.btn_logout:
                // On confirm, when the push module is present, it sends unRegisterXG through the
                // bridge and leaves the rest to UnregisterPushCallback. Without push it finishes
                // all activities at once. The final null passes no listener for the cancel choice.
                DialogUtil.showConfirmDialog(pageControl.getContext(), getString(com.quaralia.arcface.R.string.prompt), getString(R.string.user_quit),
                        (dialog, which) -> {
                            if (UserSession.getInstance().hasModule("push")) {
                                HashMap<String, String> reMap = new HashMap<>();
                                reMap.put("method", "unRegisterXG");
                                CcimBridge.getInstance().invoke(pageControl.getContext(), "push.provider.operation", reMap, new UnregisterPushCallback(SystemSettingActivity.this));
                            } else {
                                AppContext.getInstance().finishAllActivities(pageControl.getContext());
                            }
                        }, null);
                break;
            default:
                break;
        }
    }
}
