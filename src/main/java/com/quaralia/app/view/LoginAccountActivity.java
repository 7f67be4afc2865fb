/*
 * Runs the first login step, where the user enters an account id. onCreate hides the nav bar,
 * inflates the layout, registers with EventBus and calls initView, which wires the listeners and
 * loads saved accounts; only then does it start a LoginPresenter. A submit from the button, the
 * keyboard GO action or Enter stores the trimmed id in loginId and passes it to
 * presenter.checkLoginId. The presenter answers through navigateToPassword or
 * navigateToPasswordWithoutPhone, which open the password page with loginId. Saved accounts fill a
 * drop-down list, and opening it pushes the next button down by an amount sized to fit above the
 * bottom label. A delayed entrance animation fades the controls in, and onDestroy cancels pending
 * callbacks, unregisters from EventBus and notifies the presenter.
 */
package com.quaralia.app.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.quaralia.app.adapter.AccountAdapter;
import app.contract.LoginContract2;
import com.quaralia.app.contract.LoginView2;
import app.message.presenter.LoginPresenter;
import app.update.PreferenceUtil;
import platform.mobile.core.application.AppContext;
import core.event.EventMessage;
import frame.platform.core.util.device.InputMethodUtils;
import com.quaralia.core.util.reflect.ResManager;
import com.quaralia.pagerouter.core.PageRouter;
import com.quaralia.ui.baseactivity.FrmBaseActivity;
import com.quaralia.ui.widget.NbEditText;
import ui.view.listener.OnItemChildClickListener;
import com.quaralia.workplatform.dzjy.ytggzy.R;
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton;

import java.util.ArrayList;
import java.util.List;

import kotlin.collections.CollectionsKt;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 登录页面 - 账号输入 - Activity
 */
public class LoginAccountActivity extends FrmBaseActivity implements LoginView2, View.OnClickListener, OnItemChildClickListener {
    @BindView(R.id.tv_login_title)
    public TextView tvLoginTitle;
    @BindView(R.id.tv_login_welcome)
    public TextView tvLoginWelcome;
    @BindView(R.id.iv_login_red)
    public ImageView ivLoginRed;
    @BindView(R.id.tv_login_account)
    public TextView tvLoginAccount;
    @BindView(com.quaralia.arcface.R.id.iv_clear)
    public ImageView ivClear;
    @BindView(R.id.iv_pull_down)
    public ImageView ivPullDown;
    @BindView(R.id.et_login_account)
    public NbEditText etLoginAccount;
    @BindView(R.id.v_line_account)
    public View vLineAccount;
    @BindView(R.id.btn_next)
    public QMUIRoundButton btnNext;
    @BindView(R.id.rv_account)
    public RecyclerView rvAccount;
    @BindView(R.id.tv_platform_config)
    public TextView tvPlatformConfig;
    @BindView(R.id.tv_app_version)
    public TextView tvAppVersion;

    /**
     * Created only when saved accounts exist, so it stays null on a device with no history.
     */
    public AccountAdapter accountAdapter;
    public LoginContract2 presenter;
    public Handler handler;
    /**
     * Saved account ids from PreferenceUtil, possibly null or empty; in that case the pull-down
     * arrow is never shown and the list gets no adapter. Row positions in the list are indexes
     * into this array, as onItemClick relies on.
     */
    public String[] accountHistory;
    /**
     * The id last submitted. The navigate callbacks read it when the presenter reports back; it
     * starts empty.
     */
    public String loginId = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pageControl.getNavBar().hide();

        setLayout(R.layout.wpl_login_account_activity);
        // Must stay paired with the unregister in onDestroy, and onReceiveMsg only receives events
        // while registered.
        EventBus.getDefault().register(this);

        initView();

        // The presenter gets this activity as its LoginView2, and its results come back through
        // the navigate methods below.
        presenter = new LoginPresenter(pageControl, this);
        presenter.start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dropping callbacks cancels the entrance animation if the activity dies within its 200 ms
        // delay, so it never runs against destroyed views.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        EventBus.getDefault().unregister(this);
        if (presenter != null) {
            presenter.onDestroy();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveMsg(EventMessage eventMessage) {
        // A loginChangeCode event from the password page resets this page for another account: it
        // clears the field and re-shows the arrow when history exists. ThreadMode.MAIN keeps these
        // view updates on the main thread.
        if (eventMessage.type == LoginPasswordActivity.loginChangeCode) {
            etLoginAccount.setText("");
            if (accountHistory != null && accountHistory.length != 0) {
                ivPullDown.setVisibility(View.VISIBLE);
            }
        }
    }


    public void initView() {
        // The button starts fully transparent, and the entrance animation later fades it in to
        // alpha 1.
        btnNext.setAlpha(0f);
        btnNext.setChangeAlphaWhenPress(true);
        btnNext.setOnClickListener(this);
        ivClear.setOnClickListener(this);
        ivPullDown.setOnClickListener(this);
        tvPlatformConfig.setOnClickListener(this);

        accountHistory = PreferenceUtil.getSavedAccounts();
        if (accountHistory != null && accountHistory.length != 0) {
            ivPullDown.setVisibility(View.VISIBLE);
            // The anonymous subclass only makes each row's text bold after the base adapter has
            // built the holder.
            accountAdapter = new AccountAdapter(this, accountHistory) {
                @Override
                public AccountAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
                    AccountAdapter.ViewHolder holder = super.onCreateViewHolder(viewGroup, type);
                    holder.textView.setTypeface(Typeface.DEFAULT_BOLD);
                    return holder;
                }
            };
            rvAccount.setLayoutManager(new LinearLayoutManager(this));
            accountAdapter.setOnItemClickListener(this);
            rvAccount.setAdapter(accountAdapter);
        }


        etLoginAccount.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // GO from the soft keyboard or a hardware Enter key-down submits the id. Enter
                // key-up is ignored, so one press never submits twice. Returning true consumes
                // every editor action, including those that don't submit.
                if (actionId == EditorInfo.IME_ACTION_GO ||
                        (event != null && KeyEvent.KEYCODE_ENTER == event.getKeyCode() &&
                                event.getAction() == KeyEvent.ACTION_DOWN)) {
                    submitAccount();
                }
                return true;
            }
        });


        etLoginAccount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear icon is visible only while the field holds text.
                if (!TextUtils.isEmpty(s)) {
                    ivClear.setVisibility(View.VISIBLE);
                } else {
                    ivClear.setVisibility(View.GONE);
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Created during onCreate on the main thread, so the animation posted 200 ms later also
        // runs there.
        handler = new Handler();
        handler.postDelayed(this::playEntranceAnimation, 200);
        // The flag resource is looked up by name, and an id of 0 means it doesn't exist and counts
        // as empty. Only the value "1" shows the platform switch. Otherwise it becomes INVISIBLE,
        // which keeps its layout space. toggleAccountList checks this visibility to choose which
        // bottom view to measure.
        int resId = ResManager.getStringInt("show_change_platform");
        String strVal = (resId == 0) ? "" : AppContext.getContext().getString(resId);
        tvPlatformConfig.setVisibility(TextUtils.equals("1", strVal)?View.VISIBLE:View.INVISIBLE);

        tvAppVersion.setText(getString(com.quaralia.arcface.R.string.app_name) + " 1.0.1");
    }


    public void onClearInput() {
        ivClear.setVisibility(View.GONE);
        etLoginAccount.setText("");
    }

    @Override
    public void onClick(View v) {
        if (v == btnNext) {
            submitAccount();
        } else if (v == ivClear) {
            onClearInput();
            // Clearing re-shows the arrow when history exists, the same way the change-account
            // event does.
            if (accountHistory != null && accountHistory.length != 0) {
                ivPullDown.setVisibility(View.VISIBLE);
            }
        } else if (v == ivPullDown) {
            toggleAccountList();
        } else if (v == tvPlatformConfig) {
            PageRouter.getsInstance().build("/activity/changeenv").navigation();
        }
    }

    public void submitAccount() {
        // The text is trimmed, so input of only spaces counts as empty: it shows a toast and the
        // presenter is never called.
        String account = etLoginAccount.getText().toString().trim();
        if (TextUtils.isEmpty(account)) {
            toast(getString(R.string.login_account_empty));
            return;
        }
        // loginId is set before the check so the navigate callbacks send exactly the id that was
        // checked.
        loginId = account;
        InputMethodUtils.hideSoftInput(etLoginAccount);
        presenter.checkLoginId(account);
    }

    public void toggleAccountList() {
        // The button's resting top margin. The translations below are offsets from this baseline.
        int nextBtnTopMargin = getResources().getDimensionPixelSize(R.dimen.login_btn_top_normal_margin);
        // Both views are reset to their rest state first, so an animation cut off by a quick
        // second tap leaves no stray offset or alpha. When the list closes, the button snaps back
        // because its translation is already 0.
        rvAccount.clearAnimation();
        rvAccount.setTranslationY(0);
        rvAccount.setAlpha(1f);


        btnNext.clearAnimation();
        btnNext.setTranslationY(0);
        if (rvAccount.getVisibility() == View.VISIBLE) {
            rvAccount.setVisibility(View.GONE);
            ivPullDown.setImageResource(com.quaralia.arcface.R.mipmap.img_arrow_black_down);
        } else {
            rvAccount.setVisibility(View.VISIBLE);
            ivPullDown.setImageResource(com.quaralia.arcface.R.mipmap.img_arrow_black_up);
            // 列表动画
            ObjectAnimator btnNextUp = null;

            // Full list height is item height times account count, and maxHeight adds the minimum
            // gap above the button. For example, 3 accounts of 50 px plus a 20 px gap give 150 and
            // 170.
            int singleAccountHeight = getResources().getDimensionPixelSize(R.dimen.login_account_item_height);
            int accountListHeight = singleAccountHeight * (null == accountHistory ? 0 : accountHistory.length);
            int minMarginTop = getResources().getDimensionPixelSize(R.dimen.login_btn_top_min_margin);
            int maxHeight = accountListHeight + minMarginTop;

            // The button moves only when the list plus the gap exceeds its resting margin.
            // Otherwise btnNextUp stays null and only the list animates.
            if (maxHeight > nextBtnTopMargin) {
                int minMarginBottom = getResources().getDimensionPixelSize(R.dimen.login_btn_bottom_min_margin);


                // 列表最大高度计算规则如下：
                // 底部控件位置 - 账号下划线位置 - 下面安全边际 - btnNext高度 - 上面安全边际
                int maxMarginTop;
                // The bottom reference is the platform label when it is visible, otherwise the
                // version label. Only the window y coordinate, index 1, is used.
                int[] location = new int[2];
                if (tvPlatformConfig.getVisibility() == View.VISIBLE) {
                    tvPlatformConfig.getLocationInWindow(location);
                } else {
                    tvAppVersion.getLocationInWindow(location);
                }
                int[] locationAc = new int[2];
                vLineAccount.getLocationInWindow(locationAc);

                // This is the room left for the list. For example, with the bottom view at y 1500,
                // the underline at 600, a 40 px bottom gap, a 120 px button and a 20 px top gap:
                // 1500-600-40-120-20 = 720.
                maxMarginTop = location[1] - locationAc[1] - minMarginBottom - btnNext.getHeight() - minMarginTop;
                // A list at least that tall is capped at maxMarginTop px and scrolls inside it.
                // The button moves by maxMarginTop + minMarginTop - nextBtnTopMargin, for example
                // 720+20-200 = 540.
                if (accountListHeight >= maxMarginTop) {
                    // 用户名列表需要滑动的情况，算出最大的marginTop距离
                    btnNextUp = ObjectAnimator.ofFloat(btnNext, "translationY", 0, maxMarginTop + minMarginTop - nextBtnTopMargin).setDuration(500);

                    ViewGroup.LayoutParams params = rvAccount.getLayoutParams();
                    // Layout params can be null before the view is laid out, so fresh ones are
                    // made just to carry the height.
                    if (params == null) {
                        params = new ViewGroup.LayoutParams(0, 0);
                    }
                    params.height = maxMarginTop;
                    rvAccount.setLayoutParams(params);
                    rvAccount.setHasFixedSize(true);
                } else {
                    // A shorter list moves the button by maxHeight - nextBtnTopMargin, for example
                    // 170-100 = 70 px.
                    btnNextUp = ObjectAnimator.ofFloat(btnNext, "translationY", 0, maxHeight - nextBtnTopMargin).setDuration(500);
                }
            }
            AnimatorSet set = new AnimatorSet();
            // The list fades in and slides down 15 px into place over the same 500 ms as the
            // button.
            ObjectAnimator fadeIn = ObjectAnimator.ofFloat(rvAccount, "alpha", 0f, 0.3f, 1f).setDuration(500);
            ObjectAnimator showUp = ObjectAnimator.ofFloat(rvAccount, "translationY", -15, 0).setDuration(500);

            List<Animator> animatorList = new ArrayList<>(4);
            animatorList.add(btnNextUp);
            animatorList.add(fadeIn);
            animatorList.add(showUp);

            // 列表不需要上移按钮时 btnNextUp 为 null，需过滤掉
            List<Animator> animators = CollectionsKt.filter(animatorList, item -> item != null);
            set.playTogether(animators);
            set.start();
        }

    }

    @Override
    public void onItemClick(RecyclerView.Adapter adapter, View v, int position) {
        // The position indexes accountHistory directly, because the adapter was built from that
        // same array. The cursor goes to the end, and the toggle closes the list that was open for
        // the tap.
        String loginId = accountHistory[position];
        etLoginAccount.setText(loginId);
        etLoginAccount.setSelection(loginId.length());
        toggleAccountList();
    }

    @Override
    public void navigateToPassword(boolean isFace, boolean isPhone, String phone, boolean isReliableDevice) {
        // Forwards the presenter's flags and phone together with the loginId stored by
        // submitAccount.
        PageRouter.getsInstance().build("/activity/loginpassword")
                .withString("loginid", loginId)
                .withString("phone", phone)
                .withBoolean("isFace", isFace)
                .withBoolean("isPhone", isPhone)
                .withBoolean("isReliableDevice", isReliableDevice)
                .navigation();
    }

    @Override
    public void navigateToPasswordWithoutPhone(String phone) {
        // Uses the same route but sends an empty phone and all three flags false, so the password
        // page gets only the id.
        PageRouter.getsInstance().build("/activity/loginpassword")
                .withString("loginid", loginId)
                .withString("phone", "")
                .withBoolean("isFace", false)
                .withBoolean("isPhone", false)
                .withBoolean("isReliableDevice", false)
                .navigation();
    }

    /**
     * 入场动画：创建淡入动画
     */
    public final Animator createFadeInAnimator(View view, int duration) {
        // Builds an unstarted set that fades the view from 0 through 0.5 to 1 while it rises from
        // 20 px below. Both parts last for duration.
        AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator fadeIn = ObjectAnimator.ofFloat(view, "alpha", 0f, 0.5f, 1f).setDuration(duration);
        ObjectAnimator moveUp = ObjectAnimator.ofFloat(view, "translationY", 20, 0f).setDuration(duration);
        animatorSet.playTogether(fadeIn, moveUp);
        return animatorSet;
    }

    /**
     * 入场动画：播放整个入场动画序列
     */
    public final void playEntranceAnimation() {
        // 创建主动画集合
        AnimatorSet mainAnimatorSet = new AnimatorSet();

        // 创建控件动画列表
        List<Animator> animators = new ArrayList<>();

        // 添加账号输入区域的动画
        animators.add(createFadeInAnimator(tvLoginAccount, 500));
        animators.add(createFadeInAnimator(etLoginAccount, 500));
        animators.add(createFadeInAnimator(vLineAccount, 500));
        animators.add(createFadeInAnimator(ivPullDown, 500));

        // 播放动画组
        AnimatorSet accountAnimatorSet = new AnimatorSet();
        // The four account-area views animate together as one step of the sequence below.
        accountAnimatorSet.playTogether(animators);

        // 组合动画并启动
        mainAnimatorSet.playSequentially(
                createFadeInAnimator(tvLoginWelcome, 500),
                createFadeInAnimator(tvLoginTitle, 500),
                accountAnimatorSet,
                createFadeInAnimator(btnNext, 500),
                createFadeInAnimator(tvPlatformConfig, 500)
        );

        // The steps run one after another: welcome, title, account group, next button, platform
        // label. At 500 ms each, the whole sequence takes 2500 ms. Fading the platform label
        // changes only its alpha, so an INVISIBLE label stays hidden.
        mainAnimatorSet.start();
    }

    @Override
    public boolean enableSlidClose() {
        return false;
    }
}
