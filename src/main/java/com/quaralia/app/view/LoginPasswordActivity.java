/*
 * Handles the password step of login: shows the avatar and login id, takes the password, hands it
 * to AccountLoginPresenter, and offers face, SMS, forgot-password and change-login entries. The
 * screen runs in one of two modes. When the intent carries "loginid", the available login types
 * come from its extras and hasLoginInfo is true at once. Without it, the id comes from
 * UserSession, the back arrow is hidden and presenter.checkBinding is called, with the answer
 * arriving later through onCheckBindingDone and onLoginTypesLoaded. A 500 ms delayed intro
 * animation fades the views in, and hasLoginInfo together with animatePending decides when the
 * face and phone entries appear. The presenter reports back through onLoginSuccess, onLoginFail,
 * onDeviceCheckRequired and updateDisplayInfo.
 */
package com.quaralia.app.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import app.message.presenter.AccountLoginPresenter;
import com.quaralia.pagerouter.core.PageRouter;
import com.quaralia.ui.baseactivity.FrmBaseActivity;
import com.quaralia.ui.widget.NbEditText;
import com.quaralia.workplatform.dzjy.ytggzy.R;
import com.makeramen.roundedimageview.RoundedImageView;
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;
import app.contract.AccountLoginContract;
import com.frame.app.contract.AccountLoginView;
import core.config.AppConfig;
import core.event.EventMessage;
import core.util.common.UserSession;
import frame.platform.core.util.device.InputMethodUtils;
import org.greenrobot.eventbus.EventBus;

/**
 * Title: 输入密码界面
 */
public class LoginPasswordActivity extends FrmBaseActivity implements AccountLoginView {

    @BindView(R.id.iv_back)
    public ImageView ivBack;
    @BindView(R.id.iv_header)
    public RoundedImageView ivHeader;
    @BindView(R.id.tv_loginid)
    public TextView tvLoginId;
    @BindView(R.id.et_login_password)
    public NbEditText etLoginPassword;
    @BindView(R.id.tv_face_login)
    public TextView tvFaceLogin;
    @BindView(R.id.tv_phone_login)
    public TextView tvPhoneLogin;
    @BindView(R.id.iv_showpwd)
    public ImageView ivShowPwd;
    @BindView(R.id.btn_login)
    public QMUIRoundButton btnLogin;
    @BindView(R.id.tv_login_pwd)
    public TextView tvLoginPwd;
    @BindView(R.id.v_line_password)
    public View vLinePassword;
    @BindView(R.id.tv_change_login)
    public TextView tvChangeLogin;
    @BindView(R.id.tv_forget_password)
    public TextView tvForgetPwd;
    @BindView(R.id.v_line_vertical)
    public View vLineVertical;

    public AccountLoginContract presenter;

    public boolean phoneLoginEnabled = false;// 是否支持短信登录
    public boolean faceLoginEnabled = false;// 是否支持人脸登录
    /**
     * Comes either from the intent extra or from the session's user info, and is handed to the
     * presenter at construction and to the SMS and device-check routes.
     */
    public String loginId = "";
    /**
     * Filled from the intent or from onLoginTypesLoaded, and forwarded to the SMS tip and
     * device-check screens.
     */
    public String phone = "";
    /**
     * Event code posted on EventBus when the user switches login method on a screen that was
     * opened with a login id.
     */
    public static int loginChangeCode = 0x100001;
    /**
     * True when the intent has no "loginid" extra. In that case the id comes from the session, the
     * back arrow is hidden, and change-login opens the account screen instead of posting an event.
     */
    public boolean needAccountInput = false;
    /**
     * Becomes true once the login types are known: immediately in initData when the intent carries
     * a login id, otherwise in onCheckBindingDone. It decides whether the face and phone entries
     * fade in as part of the intro.
     */
    public boolean hasLoginInfo = false;
    /**
     * Set when the intro ends before the login info is known; onLoginTypesLoaded then starts the
     * deferred fade-in for the face and phone entries.
     */
    public boolean animatePending = false;

    // Handler用于处理延迟的动画
    public Handler handler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(com.quaralia.arcface.R.anim.frm_slide_in_from_right,
                com.quaralia.arcface.R.anim.frm_slide_out_to_left);
        pageControl.getNavBar().hide();
        setLayout(R.layout.wpl_login_password_activity);

        initData();
        initView();
        // Built after initData so it receives the resolved loginId. In the intent mode, initData
        // has already called onLoginTypesLoaded, which works before the presenter exists because
        // it touches only fields and views.
        presenter = new AccountLoginPresenter(pageControl, this, loginId);
        presenter.start();
        // Must follow presenter creation, because hideBackIfNew calls presenter.checkBinding.
        hideBackIfNew();

    }

    /**
     * Acts only in the mode without a login id: it asks the presenter to check the binding, whose
     * result arrives through onCheckBindingDone, and removes the back arrow.
     */
    public void hideBackIfNew() {
        if (needAccountInput) {
            presenter.checkBinding();
            ivBack.setVisibility(View.GONE);
        }
    }

    /**
     * faceLoginEnabled stores showFaceLogin alone, while the face entry becomes visible only when
     * the device is also reliable. phoneLoginEnabled is only ever raised here, never cleared. If
     * the intro has already ended and set animatePending, the deferred fade-in starts from this
     * method.
     */
    @Override
    public void onLoginTypesLoaded(boolean showFaceLogin, boolean showPhoneLogin, String phone, boolean isReliableDevice) {
        this.faceLoginEnabled = showFaceLogin;
        if (showFaceLogin && isReliableDevice) {
            tvFaceLogin.setVisibility(View.VISIBLE);
        }

        if (showPhoneLogin) {
            this.phoneLoginEnabled = showPhoneLogin;
            tvPhoneLogin.setVisibility(View.VISIBLE);
        }

        this.phone = phone;
        if (animatePending) {
            startFaceAndPhoneAnimation();
        }
    }

    /**
     * Builds an unstarted pair that runs together for the given duration: alpha goes 0 to 0.5 to 1
     * and translationY goes 20 to 0. The view therefore rises 20 px while it fades in, and the
     * caller can nest the pair in larger sets.
     */
    public final AnimatorSet createFadeInAnimator(View view, int duration) {
        AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(view, "alpha", 0f, 0.5f, 1.0f).setDuration(duration);
        ObjectAnimator translationYAnimator = ObjectAnimator.ofFloat(view, "translationY", 20f, 0).setDuration(duration);
        animatorSet.playTogether(alphaAnimator, translationYAnimator);
        return animatorSet;
    }

    /**
     * Plays the header, content and footer groups one after another, each group animating its own
     * views together over 500 ms. The whole intro therefore lasts about 1500 ms, and because of
     * the 500 ms post in initView the footer settles about 2 s after initView runs.
     */
    public final void startIntroAnimation() {

        AnimatorSet mainAnimatorSet = new AnimatorSet();

        // 动画持续时间500毫秒
        int animDuration = 500;

        // 头部动画
        AnimatorSet headerAnimatorSet = new AnimatorSet();
        headerAnimatorSet.playTogether(createFadeInAnimator(ivHeader, animDuration), createFadeInAnimator(tvLoginId, animDuration));

        // 底部动画
        AnimatorSet footerAnimatorSet = new AnimatorSet();
        footerAnimatorSet.playTogether(createFadeInAnimator(tvChangeLogin, animDuration), createFadeInAnimator(vLineVertical, animDuration), createFadeInAnimator(tvForgetPwd, animDuration));

        //中部密码框动画
        AnimatorSet contentAnimatorSet = new AnimatorSet();
        // When the login info is already known, the face and phone entries join the content group.
        // Their visibility was set earlier in onLoginTypesLoaded, so an entry that stays hidden
        // animates without being seen.
        if (hasLoginInfo) {
            contentAnimatorSet.playTogether(
                    createFadeInAnimator(tvLoginPwd, animDuration),
                    createFadeInAnimator(etLoginPassword, animDuration),
                    createFadeInAnimator(ivShowPwd, animDuration),
                    createFadeInAnimator(vLinePassword, animDuration),
                    createFadeInAnimator(btnLogin, animDuration),
                    createFadeInAnimator(tvFaceLogin, animDuration),
                    createFadeInAnimator(tvPhoneLogin, animDuration));
        } else {
            contentAnimatorSet.playTogether(
                    createFadeInAnimator(tvLoginPwd, animDuration),
                    createFadeInAnimator(etLoginPassword, animDuration),
                    createFadeInAnimator(ivShowPwd, animDuration),
                    createFadeInAnimator(vLinePassword, animDuration),
                    createFadeInAnimator(btnLogin, animDuration));

            // The listener is attached only when login info was missing at start. It re-checks
            // hasLoginInfo because onCheckBindingDone may set it while the intro plays.
            mainAnimatorSet.addListener(new Animator.AnimatorListener() {//当主动画执行完毕触发

                @Override
                public void onAnimationStart(Animator animator) {
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    if (hasLoginInfo) {//主动画执行完毕后，如果hasLoginInfo为true，执行人脸和短信登录入口动画
                        startFaceAndPhoneAnimation();
                    } else {
                        // The info is still unknown, so the fade-in is left to onLoginTypesLoaded
                        // through this flag.
                        animatePending = true;
                    }
                }

                @Override
                public void onAnimationCancel(Animator animator) {
                }

                @Override
                public void onAnimationRepeat(Animator animator) {
                }
            });
        }

        // 主动画
        mainAnimatorSet.playSequentially(headerAnimatorSet, contentAnimatorSet, footerAnimatorSet);
        mainAnimatorSet.start();
    }

    /**
     * Does nothing when neither flag is set. Otherwise both entries fade in together over 500 ms;
     * the outer sequential set wraps this single group.
     */
    public final void startFaceAndPhoneAnimation() {
        if (faceLoginEnabled || phoneLoginEnabled) {
            AnimatorSet animatorSet = new AnimatorSet();
            AnimatorSet set1 = new AnimatorSet();
            set1.playTogether(
                    createFadeInAnimator(tvFaceLogin, 500), createFadeInAnimator(tvPhoneLogin, 500));
            animatorSet.playSequentially(set1);

            animatorSet.start();
        }
    }

    @Override
    public void onDeviceCheckRequired() {
        // Clears the loading state shown by onClickLogin or the face login before routing to the
        // device-check screen with the id, both login-type flags and the phone.
        hideLoading();
        PageRouter.getsInstance()
                .build("/activity/logindevicecheck")
                .withString("loginid", loginId)
                .withBoolean("isphone", phoneLoginEnabled)
                .withBoolean("isface", faceLoginEnabled)
                .withString("phone", phone)
                .navigation();
    }

    @Override
    public void onCheckBindingDone() {
        // Affects the intro only if its end listener has not run yet. Once that listener has run,
        // the deferred fade-in depends on animatePending and onLoginTypesLoaded instead.
        hasLoginInfo = true;
    }

    /**
     * A null field is a no-op. The long-click listener consumes the press, and an action-mode
     * callback that returns false from onCreateActionMode stops the cut/copy/paste menu from
     * opening. Any exception is printed and swallowed, so initView carries on.
     */
    public void disableCopyAndPaste(EditText mEditText) {
        if (null == mEditText) {
            return;
        }
        try {
            mEditText.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    return true;
                }
            });
            mEditText.setLongClickable(false);
            mEditText.setTextIsSelectable(false);
            mEditText.setCustomSelectionActionModeCallback(new ActionMode.Callback() {
                @Override
                public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                    return false;
                }

                @Override
                public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                    return false;
                }

                @Override
                public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                    return false;
                }

                @Override
                public void onDestroyActionMode(ActionMode mode) {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void initData() {
        if (pageControl.getActivity().getIntent() != null) {
            // needAccountInput is true exactly when the "loginid" extra is absent; the value of
            // the extra is not consulted.
            needAccountInput = !pageControl.getActivity().getIntent().hasExtra("loginid");
            if (needAccountInput) {
                loginId = UserSession.getInstance().getUserInfo().optString("loginid");
            } else {
                hasLoginInfo = true;
                loginId = pageControl.getActivity().getIntent().getStringExtra("loginid");
                phone = pageControl.getActivity().getIntent().getStringExtra("phone");
                // Face login needs all three conditions: the isFace extra, the "hasface" config
                // equal to "1", and the session having the arcface module. For example, an extra
                // of true with hasface "0" gives false.
                faceLoginEnabled = pageControl.getActivity().getIntent().getBooleanExtra("isFace", false) && TextUtils.equals(AppConfig.getString("hasface"), "1") && UserSession.getInstance().hasModule("arcface");
                // Phone login needs both the isPhone extra and the "hassms" config equal to "1".
                phoneLoginEnabled = pageControl.getActivity().getIntent().getBooleanExtra("isPhone", false) && TextUtils.equals(AppConfig.getString("hassms"), "1");
                boolean isReliableDevice = pageControl.getActivity().getIntent().getBooleanExtra("isReliableDevice", false);
                onLoginTypesLoaded(faceLoginEnabled, phoneLoginEnabled, phone, isReliableDevice);
            }
            // With a null intent this is skipped, so the label keeps its layout text and loginId
            // stays empty.
            tvLoginId.setText(loginId);
        }
    }

    public void initView() {
        // The button starts fully transparent so it stays hidden until the intro's content group
        // fades it in.
        btnLogin.setAlpha(0);

        btnLogin.setChangeAlphaWhenPress(true);
        disableCopyAndPaste(etLoginPassword);
        // The field starts as a hidden password. Setting a password input type can change the
        // typeface, so it is set back to bold on the next line and again in onClickShowPwd.
        etLoginPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        etLoginPassword.setTypeface(Typeface.DEFAULT_BOLD);
        etLoginPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                // Submits on the keyboard's Go action or on a hardware Enter key-down. Because it
                // always returns true, every editor action is consumed, including an Enter key-up
                // that does not submit.
                if (i == EditorInfo.IME_ACTION_GO || (keyEvent != null && KeyEvent.KEYCODE_ENTER == keyEvent
                        .getKeyCode() && KeyEvent.ACTION_DOWN == keyEvent.getAction())) {
                    onClickLogin();
                }
                return true;
            }
        });
        // The intro waits 500 ms; onDestroy removes this runnable if the screen closes first.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startIntroAnimation();
            }
        }, 500);

        etLoginPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // The show-password icon is visible only while the field holds text.
                if (etLoginPassword.getText() != null) {
                    if (!TextUtils.isEmpty(etLoginPassword.getText().toString())) {
                        ivShowPwd.setVisibility(View.VISIBLE);
                    } else {
                        ivShowPwd.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

    }

    @OnClick({R.id.iv_back, R.id.iv_showpwd, R.id.tv_face_login, R.id.tv_phone_login, R.id.tv_change_login, R.id.btn_login, R.id.tv_forget_password})
    public void onClick(View view) {
        switch (view.getId()) {
            case com.quaralia.arcface.R.id.iv_back:
                finish();
                break;
            case R.id.iv_showpwd:
                onClickShowPwd();
                break;
            case R.id.btn_login:
                onClickLogin();
                break;
            case R.id.tv_change_login:
                // Without a login id, this opens the account screen in a new task with update
                // checking off; with one, it posts loginChangeCode instead. The screen finishes in
                // both cases.
                if (needAccountInput) {
                    PageRouter.getsInstance()
                            .build("/activity/loginaccount")
                            .withFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            .withBoolean("needCheckUpdate", false)
                            .navigation();
                } else {
                    EventBus.getDefault().post(new EventMessage(loginChangeCode));//切换登录事件
                }
                finish();
                break;
            case R.id.tv_face_login:// 人脸登录
                // The loading shown here is cleared by the presenter's callbacks, for example
                // hideLoading in onLoginSuccess or onLoginFail.
                showLoading(getString(R.string.login_ing));
                presenter.loginWithFace();
                break;
            case R.id.tv_phone_login://短信验证
                PageRouter.getsInstance()
                        .build("/activity/loginsmstip")
                        .withString("phone", phone)
                        .withString("loginid", loginId)
                        .withBoolean("isphonelogin", true)
                        .navigation();
                break;
            case R.id.tv_forget_password:
                // Forgot-password uses the same SMS route as phone login, but with isphonelogin
                // false, and only when SMS login is enabled; otherwise it shows the login-ways
                // tip.
                if (phoneLoginEnabled) {
                    PageRouter.getsInstance()
                            .build("/activity/loginsmstip")
                            .withString("phone", phone)
                            .withString("loginid", loginId)
                            .withBoolean("isphonelogin", false)
                            .navigation();
                } else {
                    PageRouter.getsInstance().build("/activity/loginwaystip").navigation();
                }
                break;
            default:
                break;
        }
    }

    /**
     * The password is trimmed, so whitespace-only input counts as empty. Loading is shown before
     * isLogining is checked, so a repeat tap during a running request shows the loading state
     * without sending a second request.
     */
    public final void onClickLogin() {
        String pwd = etLoginPassword.getText().toString().trim();
        if (TextUtils.isEmpty(pwd)) {
            toast(getString(R.string.login_pwd_empty));
        } else {
            showLoading();
            if (!presenter.isLogining()) {
                presenter.login(pwd, null);
            }
        }
    }

    /**
     * Toggles by comparing against 144, so any other type, including the one set in initView,
     * switches to 144 on the first tap. The cursor is then moved to the end of the text.
     */
    public void onClickShowPwd() {
        if (etLoginPassword.getInputType() != 144) {
            etLoginPassword.setInputType(144);// 显示密码
            ivShowPwd.setImageResource(R.mipmap.login_btn_open);
        } else {
            etLoginPassword.setInputType(129);// 隐藏密码
            ivShowPwd.setImageResource(R.mipmap.login_btn_closed);
        }
        etLoginPassword.setTypeface(Typeface.DEFAULT_BOLD);
        Editable mEditable = etLoginPassword.getText();
        Selection.setSelection(mEditable, mEditable.length());
    }

    @Override
    public void onLoginSuccess() {
        hideLoading();
        InputMethodUtils.hideSoftInput(etLoginPassword);
        UserSession.getInstance().setLoggedIn(true);
        PageRouter
                .getsInstance()
                .build("/activity/mainActivity")
                .withInt("fromlogin", 1)
                .navigation();
    }

    @Override
    public void onLoginFail(String exception) {
        hideLoading();
        // Makes the button clickable again and skips the toast while the activity is finishing. A
        // null or empty message falls back to the generic failure text.
        btnLogin.setClickable(true);
        if (!isFinishing()) {
            if (TextUtils.isEmpty(exception)) {
                exception = getString(R.string.login_fail);
            }
            toast(exception);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // 移除Handler中未执行的回调
        if (handler != null) {
            // Drops the pending intro runnable so it cannot run against a destroyed screen; the
            // presenter is then told to shut down.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        if (presenter != null) {
            presenter.onDestroy();
        }
    }

    /**
     * An empty headUrl keeps the current avatar. Otherwise Glide loads the session-resolved URL as
     * a circle-cropped bitmap, showing the default head image while loading and on error. The
     * loginId parameter shadows the field, so only the label changes and the loginId field keeps
     * its value.
     */
    @Override
    public void updateDisplayInfo(String headUrl, String loginId) {
        if (!TextUtils.isEmpty(headUrl)) {
            RequestBuilder<Bitmap> builder = Glide.with(pageControl.getContext()).asBitmap();
            builder.apply(
                    RequestOptions.circleCropTransform()
                            .error(com.quaralia.arcface.R.mipmap.img_head_default_bg)
                            .placeholder(com.quaralia.arcface.R.mipmap.img_head_default_bg)
            );
            builder.load(UserSession.getInstance().resolvePhotoUrl(headUrl)).into(ivHeader);
        }
        if (!TextUtils.isEmpty(loginId)) {
            tvLoginId.setText(loginId);
        }
    }
}
