/*
 * Lets the user authorize this device with a code read on a device already authorized for the same
 * account. onCreate reads the login id from the intent, builds the tip text and the code listener,
 * then creates DeviceLoginPresenter with that id and starts it. A completed code goes to
 * presenter.addReliableDevice. The presenter answers through onLoginFailed or onLoginSuccess.
 */
package com.quaralia.app.view;

import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.BindView;

import app.message.presenter.DeviceLoginPresenter;
import com.quaralia.app.widget.verifycode.VerifyCodeView;
import com.quaralia.pagerouter.core.PageRouter;
import com.quaralia.ui.baseactivity.FrmBaseActivity;
import com.quaralia.workplatform.dzjy.ytggzy.R;
import app.contract.DeviceCodePresenter;
import com.frame.app.contract.DeviceCodeView;
import platform.mobile.core.application.AppContext;
import core.util.common.UserSession;
import frame.platform.core.util.device.InputMethodUtils;

@SuppressWarnings("unused")
public class LoginDeviceCodeActivity extends FrmBaseActivity implements DeviceCodeView {

    @BindView(R.id.iv_back)
    public ImageView ivBack;

    @BindView(R.id.tv_device_code_title)
    public TextView tvDeviceCodeTitle;

    @BindView(R.id.tv_device_code_tip)
    public TextView tvDeviceCodeTip;

    @BindView(R.id.verifycode)
    public VerifyCodeView verifycode;

    public DeviceCodePresenter presenter;

    /**
     * Starts empty and is replaced in initData by the "loginid" extra, which is null when the
     * intent lacks that key.
     */
    public String loginId = "";

    /**
     * 授权新设备
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.wpl_login_device_code_activity);
        overridePendingTransition(com.quaralia.arcface.R.anim.frm_slide_in_from_right,
                com.quaralia.arcface.R.anim.frm_slide_out_to_left);
        pageControl.getNavBar().hide();
        initData();
        initView();
        // The presenter receives loginId when it is built, so initData must run before this line
        // or the presenter would get the empty default.
        presenter = new DeviceLoginPresenter(pageControl, this, loginId);
        presenter.start();
    }

    public void initData() {
        // With no intent, loginId keeps its empty default.
        if (pageControl.getActivity().getIntent() != null) {
            loginId = pageControl.getActivity().getIntent().getStringExtra("loginid");
        }
    }

    public void initView() {
        //设置tip
        SpannableStringBuilder spannableString = new SpannableStringBuilder("请在原设备\"");
        spannableString.append("我的-账号与安全");
        spannableString.append("\"获取设备验证码授权");
        // The prefix 请在原设备" is 6 characters and 我的-账号与安全 is 8, so the range 6 to 14 colours
        // exactly the menu path and leaves both quote marks plain; the offsets must be recounted
        // if either piece of text changes.
        spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(AppContext.getContext(), R.color.blue_408ff7)), 6, 14, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        tvDeviceCodeTip.setText(spannableString);

        //校验
        verifycode.setInputCompleteListener(new VerifyCodeView.InputCompleteListener() {
            @Override
            public void onInputComplete() {
                // The listener reads the presenter field when input completes rather than
                // capturing it now, so it does not matter that presenter is assigned in onCreate
                // only after initView returns.
                String code = verifycode.getEditContent();
                // Empty input is ignored, so no request goes out without a code.
                if (!TextUtils.isEmpty(code)) {
                    presenter.addReliableDevice(code);
                }
            }

            @Override
            public void onInputCleared() {
            }
        });

        //退回
        ivBack.setOnClickListener(view -> finish());
    }

    @Override
    public void onLoginFailed() {
        toast(getString(R.string.accredit_new_device_fail));
        // Resets the code view with an empty value after the failure toast, ready for another
        // entry.
        verifycode.reset(this, "");
    }

    @Override
    public void onLoginSuccess() {
        // Hides the keyboard and marks the session as logged in before routing, so the main screen
        // opens with the login state already set and receives fromlogin as 1.
        InputMethodUtils.hideSoftInput(verifycode);
        UserSession.getInstance().setLoggedIn(true);
        PageRouter.getsInstance().build("/activity/mainActivity").withInt("fromlogin", 1).navigation();
    }
}
