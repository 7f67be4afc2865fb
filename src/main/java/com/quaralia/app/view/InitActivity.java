/*
 * Splash screen that decides where the app starts. onCreate drops duplicate launcher starts, then
 * builds the SplashPresenter, sizes the background, shows the ad image, and starts the presenter
 * once phone-state and storage permissions are held, asking for them first if not. The presenter
 * drives the rest through the InitView callbacks: a status or login screen, a warning dialog, or
 * showAd, which goes on to navigateNext. Each navigation method finishes this activity.
 */
package com.quaralia.app.view;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.quaralia.app.widget.sendto.SendToActivity;
import com.quaralia.arcface.R;
import com.quaralia.pagerouter.core.PageRouter;
import com.quaralia.ui.baseactivity.FrmBaseActivity;
import com.quaralia.ui.component.lockfinger.activity.FingerLoginActivity;
import com.quaralia.ui.component.lockpattern.activity.GestureLoginActivity;

import com.bumptech.glide.Glide;
import app.contract.SplashPresenterContract;
import e.framework.app.contract.InitView;
import app.message.presenter.SplashPresenter;
import app.sendto.SendFileHelper;
import platform.mobile.core.application.AppContext;
import core.util.common.UserSession;
import core.util.device.PermissionUtil;
import e.framework.core.util.device.WindowUtils;
import e.framework.ui.lock.finger.util.FingerprintHelper;
import e.framework.ui.lock.pattern.util.GestureHelper;
import ui.widget.dialog.DialogUtil;

import java.io.File;

/**
 * app初始化开始进入的界面
 */
public class InitActivity extends FrmBaseActivity implements InitView {

    public SplashPresenterContract initPresenter;
    /**
     * Pixel sizes read in initView; totalHeight is status bar plus navigation bar plus action bar.
     */
    public int statusBarHeight, actionBarHeight, navigationBarHeight, totalHeight, screenHeight;
    public ImageView bgImage;
    public ImageView fullBgImage;
    public Context context;

    @Override
    public void openMainStatus() {
        PageRouter.getsInstance().build("/activity/mainstatus").navigation();
        finish();
    }

    @Override
    public void showWarning(String message) {
        DialogUtil.showConfirm(this, getString(R.string.warn), message, false,
                new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
    }

    @Override
    public void openInitStatus() {
        PageRouter.getsInstance().build("/activity/initstatus").navigation();
        finish();
    }

    @Override
    public void openLogin() {
        PageRouter.getsInstance().build("/activity/login").withBoolean("needCheckUpdate", true).navigation();
        finish();
    }

    /**
     * Must run before initView, which asks the presenter for the ad file.
     */
    public void createPresenter() {
        initPresenter = new SplashPresenter(this, pageControl);
    }

    public void initView() {
        bgImage = findViewById(com.quaralia.workplatform.dzjy.ytggzy.R.id.iv_init_bg);
        fullBgImage = findViewById(com.quaralia.workplatform.dzjy.ytggzy.R.id.iv_init_full_bg);
        pageControl.setStatusBarVisible(false);
        pageControl.setTitleVisible(false);
        pageControl.setDividerVisible(false);
        pageControl.getNavBar().hide();
        pageControl.getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        statusBarHeight = WindowUtils.getStatusBarHeight(pageControl.getContext());
        actionBarHeight = WindowUtils.getActionBarHeight(pageControl.getActivity());
        navigationBarHeight = WindowUtils.getNavigationBarHeight(pageControl.getContext());
        screenHeight = WindowUtils.getScreenHeight(getWindowManager());
        totalHeight = statusBarHeight + navigationBarHeight + actionBarHeight;
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) fullBgImage.getLayoutParams();
        // Full background height: the screen height when known; otherwise, on API levels above 28,
        // the sum of the three bars, and below that only the status bar height.
        if (screenHeight != 0) {
            lp.height = screenHeight;
        } else {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                lp.height = totalHeight;
            } else {
                lp.height = statusBarHeight;
            }
        }
        // No ad file shows the bundled background; with one, the presenter's full-screen flag
        // picks which of the two image views is made visible and loaded by Glide.
        File adFile = initPresenter.getAdFile();
        boolean isFullScreenAd = initPresenter.isFullScreen();
        if (adFile == null) {
            fullBgImage.setImageResource(com.quaralia.workplatform.dzjy.ytggzy.R.mipmap.img_init_bg);
        } else {
            if (isFullScreenAd) {
                fullBgImage.setVisibility(View.VISIBLE);
                Glide.with(this).load(adFile).into(fullBgImage);
            } else {
                bgImage.setVisibility(View.VISIBLE);
                Glide.with(this).load(adFile).into(bgImage);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // 从桌面重复启动时直接关闭本界面
        boolean broughtToFront = (getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0;
        // A start that only brought the task forward, or a launcher MAIN start while this is not
        // the task root, counts as a duplicate.
        boolean duplicateLaunch = !isTaskRoot() && getIntent().hasCategory(Intent.CATEGORY_LAUNCHER)
                && Intent.ACTION_MAIN.equals(getIntent().getAction());
        boolean isLauncherLaunch = broughtToFront || duplicateLaunch;
        // A duplicate still runs the splash when AppContext reports the app has exited.
        isLauncherLaunch = isLauncherLaunch && !AppContext.getInstance().isExited();
        context = this;
        super.onCreate(savedInstanceState);
        setLayout(com.quaralia.workplatform.dzjy.ytggzy.R.layout.wpl_init_activity);
        // Duplicates finish right after the layout is set, so initPresenter stays null; onDestroy
        // checks for that.
        if (isLauncherLaunch) {
            finish();
            return;
        }
        createPresenter();
        initView();
        String[] permissions = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // Both permissions are needed before the presenter starts; otherwise starting waits for
        // onRequestPermissionsResult.
        if (!PermissionUtil.hasPermissions(context, permissions)) {
            PermissionUtil.requestPermissions(context, permissions, PermissionUtil.PERMISSION_REQUEST_CODE);
        } else {
            initPresenter.start();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (initPresenter != null) {
            initPresenter.onDestroy();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PermissionUtil.PERMISSION_REQUEST_CODE) {
            try {
                // Rechecks the requested permissions rather than reading grantResults; either
                // dialog choice closes the splash, the first after opening app settings.
                boolean flag = PermissionUtil.hasPermissions(context, permissions);
                if (flag) {
                    initPresenter.start();
                } else {
                    // 提示用户去应用设置界面手动开启权限
                    DialogUtil.showConfirmDialog(context, getString(R.string.permission_storage),
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // 跳转到应用设置界面
                                    PermissionUtil.openAppSettings(InitActivity.this);
                                    finish();
                                }
                            }, new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    finish();
                                }
                            }
                    );
                }
            } catch (IllegalArgumentException e) {
                // An IllegalArgumentException here is printed and the presenter is not started.
                e.printStackTrace();
            }
        }
    }

    /**
     * 跳转到下一页
     */
    @Override
    public void navigateNext() {
        // Fingerprint lock takes precedence over gesture lock; either unlock screen gets
        // SendToActivity as its target when a shared file is pending, MainActivity otherwise.
        if (FingerprintHelper.isEnabled()) {
            if (SendFileHelper.getInstance().hasSendFile()) {
                FingerLoginActivity.go(this, SendToActivity.class);
            } else {
                FingerLoginActivity.go(this, MainActivity.class);
            }
        } else if (GestureHelper.isEnabled()) {
            if (SendFileHelper.getInstance().hasSendFile()) {
                GestureLoginActivity.go(this, SendToActivity.class);
            } else {
                GestureLoginActivity.go(this, MainActivity.class);
            }
        } else {
            // Without a lock, a pending shared file wins, then a signed-out user goes to login,
            // else the main screen opens with fromlogin 0.
            if (SendFileHelper.getInstance().hasSendFile()) {
                SendToActivity.go(this);
            } else if (!UserSession.getInstance().isLogin()) {
                // signed out: the login screen instead of the main screen
                openLogin();
            } else {
                PageRouter.getsInstance().build("/activity/mainActivity")
                        .withInt("fromlogin", 0)
                        .navigation();
            }
        }
        finish();
    }

    /**
     * The ad image is already shown by initView, and the presenter calls this once the ad time
     * has passed, so the splash moves on.
     */
    @Override
    public void showAd() {
        navigateNext();
    }
}
