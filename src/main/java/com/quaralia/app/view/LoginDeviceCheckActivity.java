/*
 * Lets a user whose device needs checking pick a verification way. onCreate calls initData before
 * initView, and this order matters: the intent flags read first decide which way items get built
 * into the container. Choosing the code or SMS way routes to another page carrying the login id.
 * Choosing face asks FaceLoginPresenter to add the device, and its outcome comes back through
 * onVerifySuccess or onLoginFailed.
 */
package com.quaralia.app.view;

import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import app.contract.FaceLoginContract;
import com.quaralia.app.contract.FaceLoginView;
import app.message.presenter.FaceLoginPresenter;
import com.quaralia.app.widget.view.OtherLoginWayItemView;
import core.util.common.UserSession;
import com.framework.core.util.display.DensityUtils;
import com.quaralia.pagerouter.core.PageRouter;
import com.quaralia.ui.baseactivity.FrmBaseActivity;
import com.quaralia.workplatform.dzjy.ytggzy.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 登录设备校验方式选择页面
 * 允许用户选择使用验证码、短信验证码或面部识别进行设备校验
 */
public class LoginDeviceCheckActivity extends FrmBaseActivity implements FaceLoginView {

    @BindView(com.quaralia.arcface.R.id.iv_back)
    public ImageView ivBack;
    @BindView(R.id.iv_title_icon)
    public ImageView ivTitleIcon;
    @BindView(R.id.tv_tip_title)
    public TextView tvTipTitle;
    @BindView(R.id.ll_other_ways_container)
    public LinearLayout llOtherWaysContainer;

    public String loginId = "";
    public FaceLoginContract presenter;
    public String phone = "";

    public boolean faceEnabled = false;
    public boolean phoneEnabled = false;

    /**
     * 初始化数据，从intent中获取登录相关信息
     */
    public void initData() {
        // getStringExtra yields null for a missing extra, which replaces the "" defaults. The
        // booleans fall back to false.
        if (pageControl.getActivity().getIntent() != null) {
            loginId = pageControl.getActivity().getIntent().getStringExtra("loginid");
            phone = pageControl.getActivity().getIntent().getStringExtra("phone");
            phoneEnabled = pageControl.getActivity().getIntent().getBooleanExtra("isphone", false);
            faceEnabled = pageControl.getActivity().getIntent().getBooleanExtra("isface", false);
        }

    }

    /**
     * 初始化界面视图和事件监听器
     */
    public void initView() {
        // ways and colors are filled in step, so index i in each refers to the same way. The code
        // way appears only when neither SMS nor face is enabled. For example, isphone true with
        // isface false gives a single SMS item.
        List<Integer> colors = new ArrayList<>(3);
        List<Pair<Integer, String>> ways = new ArrayList<>();

        if (!phoneEnabled && !faceEnabled) {
            ways.add(new Pair(R.mipmap.img_verify_icon_code, getString(R.string.old_device_code)));
            colors.add(ContextCompat.getColor(this, R.color.item_background_E3E9FE));
        }
        if (phoneEnabled) {
            ways.add(new Pair(R.mipmap.img_verify_icon_sms, getString(R.string.sms_verification_code)));
            colors.add(ContextCompat.getColor(this, R.color.item_background_FFF0E4));
        }

        if (faceEnabled) {
            ways.add(new Pair(R.mipmap.img_verify_icon_face, getString(R.string.face_verification)));
            colors.add(ContextCompat.getColor(this, R.color.item_background_E1EDFE));
        }

        for (int i = 0; i < ways.size(); i++) {
            OtherLoginWayItemView loginWayItemView = new OtherLoginWayItemView(this);
            ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(ViewGroup.MarginLayoutParams.WRAP_CONTENT, ViewGroup.MarginLayoutParams.WRAP_CONTENT);
            // Each item gets a 20 dp gap below it.
            params.bottomMargin = DensityUtils.dp2px(this, 20f);
            Pair<Integer, String> item = ways.get(i);
            loginWayItemView.setText(item.second);
            loginWayItemView.setBackgroundColor(colors.get(i));
            Glide.with(this).load(item.first).into(loginWayItemView.getIvIcon());
            llOtherWaysContainer.addView(loginWayItemView, params);
            loginWayItemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The icon resource id doubles as the way's key. item is a fresh local on each
                    // pass, so every listener captures its own way.
                    onVerifyTypeSelected(item.first);
                }
            });
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.wpl_login_device_check_activity);
        overridePendingTransition(com.quaralia.arcface.R.anim.frm_slide_in_from_right, com.quaralia.arcface.R.anim.frm_slide_out_to_left);
        pageControl.getNavBar().hide();
        presenter = new FaceLoginPresenter(pageControl, this);

        initData();
        initView();
    }

    @OnClick({com.quaralia.arcface.R.id.iv_back, R.id.iv_title_icon})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            // Only the back button acts, closing the page. Other bound ids fall through to the
            // default.
            case com.quaralia.arcface.R.id.iv_back:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * bizType is the icon resource id set in initView, and ids that match no case do nothing.
     */
    public void onVerifyTypeSelected(int bizType) {
        switch (bizType) {
            case R.mipmap.img_verify_icon_code:
                PageRouter.getsInstance().build("/activity/logindevicecode").withString("loginid", loginId).navigation();
                break;

            case R.mipmap.img_verify_icon_sms:
                // The SMS page receives the phone number with isphonelogin set to true.
                PageRouter.getsInstance().build("/activity/loginsmstip").withString("loginid", loginId)
                        .withString("phone", phone)
                        .withBoolean("isphonelogin", true)
                        .navigation();
                break;

            case R.mipmap.img_verify_icon_face:
                presenter.addReliableByFace(loginId);
                break;

            default:
                break;
        }
    }

    @Override
    public void onVerifySuccess() {
        // The session is marked logged in before the main page opens with fromlogin=1.
        UserSession.getInstance().setLoggedIn(true);
        PageRouter.getsInstance().build("/activity/mainActivity").withInt("fromlogin", 1).navigation();
    }

    @Override
    public void onLoginFailed() {
        // The toast is skipped once the page is finishing.
        if (!this.isFinishing()) {
            toast(getString(R.string.face_verification_fail));
        }
    }
}
