/*
 * Security settings screen. onCreate sets the layout and initView fills in the login id, then
 * shows or hides rows from AppConfig flags and session modules. After that a
 * SecuritySettingPresenterImpl is built with this activity as its view and started. onViewClick
 * hands password, lock-pattern, fingerprint and device-code work to the presenter and handles the
 * face and phone rows itself. The presenter reports back through the overridden view methods,
 * which update the switches, the device-code text and the countdown button. faceBound and
 * phoneBound mirror per-user AppConfig keys and are rewritten when the face bridge call or the
 * phone edit page succeeds.
 */
package com.quaralia.app.view;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.util.Pair;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.OnClick;

import com.quaralia.pagerouter.core.PageRouter;
import com.quaralia.ui.baseactivity.FrmBaseActivity;
import com.quaralia.ui.widget.SwitchButton;
import com.quaralia.workplatform.dzjy.ytggzy.R;
import com.google.gson.JsonObject;
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton;

import lib.frame.app.contract.SecuritySettingPresenter;
import lib.frame.app.contract.SecuritySettingView;
import lib.frame.app.presenter.SecuritySettingPresenterImpl;
import lib.frame.app.widget.dialog.ConfirmDialog.DialogBuilder;
import core.config.AppConfig;
import core.net.ResponseCallback;
import core.util.common.ColorUtils;
import core.util.common.ToastUtil;
import core.util.common.UserSession;
import com.quaralia.app.mini.MiniAppUtil;
import im.bridge.CcimBridge;
import lib.frame.ui.util.ButtonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SecuritySettingActivity extends FrmBaseActivity implements SecuritySettingView {

    @BindView(R.id.rl_pwd)
    public RelativeLayout rlPwd;
    @BindView(R.id.rl_resetlockpattern)
    public RelativeLayout rlResetLockpattern;
    @BindView(R.id.tb_lockpattern)
    public SwitchButton tbLockpattern;
    @BindView(R.id.tb_lockpattern_btn)
    public View lockpatternBtn;
    @BindView(R.id.ll_lockfinger)
    public LinearLayout llLockfinger;
    @BindView(R.id.tb_lockfinger_btn)
    public View lockfingerBtn;
    @BindView(R.id.tb_lockfinger)
    public SwitchButton tbLockfinger;
    @BindView(R.id.tv_loginid)
    public TextView tvLoginid;
    @BindView(R.id.rl_phone)
    public RelativeLayout rlPhone;
    @BindView(R.id.rl_face)
    public RelativeLayout rlFace;
    @BindView(R.id.tv_phone)
    public TextView tvPhone;
    @BindView(R.id.tv_face)
    public TextView tvFace;
    @BindView(R.id.rl_device_code)
    public RelativeLayout rlDeviceCode;
    @BindView(R.id.tv_device_code)
    public TextView tvDeviceCode;
    @BindView(R.id.btn_get_device_code)
    public QMUIRoundButton btnGetDeviceCode;
    /**
     * initView seeds these from the AppConfig keys loginId + "_isFace" and loginId + "_isPhone",
     * matching the string "true". The face dialog and toggleFaceBinding both branch on faceBound.
     */
    public boolean faceBound = false;
    public boolean phoneBound = false;
    /**
     * Empty until initView reads it from the session user info. The phone flag key and the
     * stored-mobile lookups are built from it, so it must be set before they run.
     */
    public String loginId = "";
    @BindView(R.id.rl_lockpattern)
    public RelativeLayout rlLockpattern;
    @BindView(R.id.tv_rl_lockpattern)
    public TextView tvRlLockpattern;

    /**
     * Assigned in onCreate after initView, so it is still null while initView runs; onDestroy
     * checks for null before using it.
     */
    public SecuritySettingPresenter presenter;

    /**
     * Launches the screen with a plain explicit intent and no extras; everything the screen shows
     * is read from the session and AppConfig in initView.
     */
    public static void go(Context context) {
        Intent intent = new Intent(context, SecuritySettingActivity.class);
        context.startActivity(intent);
    }

    /**
     * Only swaps the label between the bound and unbound strings; the caller keeps phoneBound in
     * step, as onActivityResult does.
     */
    public final void updatePhoneStatus(boolean isBound) {
        tvPhone.setText(getString(isBound ? R.string.has_bind : R.string.not_bind));
    }

    /**
     * Surrounds each character with one space on each side and colours that three-character block,
     * with one uncoloured space before every block. Even places add the gap space; odd places add
     * the block for character place / 2. For "AB": gap at 0, block " A " over [1,4), gap at 4,
     * block " B " over [5,8), giving two spans over an 8-character string. An empty string gives
     * empty text; a null one throws on text.length().
     */
    public void setHighlightedText(TextView tv, String text) {
        SpannableStringBuilder span = new SpannableStringBuilder();
        List<Pair<Integer, Integer>> positions = new ArrayList<>(text.length());
        int span_bg_color = Color.parseColor("#DCE6FF");
        for (int place = 0; place < text.length() * 2; place++) {
            if (place % 2 == 0) {
                span.append(" "); //添加背景色空格
            } else {
                int start = span.length();
                span.append(" "); //添加当前空格
                span.append(text.charAt(place / 2)); //设置文字
                span.append(" "); //添加当前空格
                int end = span.length();
                positions.add(new Pair<>(start, end));
            }
        }
        //设置背景色
        for (Pair<Integer, Integer> pos : positions) {
            span.setSpan(new BackgroundColorSpan(span_bg_color), pos.first, pos.second, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        }
        tv.setText(span);
    }

    /**
     * Presenter callback that makes the fingerprint row visible even when initView hid it for
     * ejs_isCenter, and sets its switch to the given state.
     */
    @Override
    public void showLockfinger(boolean enable) {
        llLockfinger.setVisibility(View.VISIBLE);
        tbLockfinger.setChecked(enable);
    }

    /**
     * Must run after setLayout, because it reads the bound views. The phone and face labels are
     * only overwritten when bound; otherwise the layout's own text stays.
     */
    public void initView() {
        setTitle(getString(R.string.set_account_save));
        loginId = UserSession.getInstance().getUserInfo().optString("loginid");
        tvLoginid.setText(loginId);
        phoneBound = TextUtils.equals(AppConfig.getString(loginId + "_isPhone"), "true");
        faceBound = TextUtils.equals(AppConfig.getString(loginId + "_isFace"), "true");
        if (phoneBound) {
            tvPhone.setText(getString(R.string.has_bind));
        }
        if (faceBound) {
            tvFace.setText(getString(R.string.face_has_bind));
        }
        // 未开启 arcface 模块或 Has_Face 为 0 时，不显示【我的人脸】
        if (!UserSession.getInstance().hasModule("arcface") || TextUtils.equals(AppConfig.getString("Has_Face"), "0")) {
            rlFace.setVisibility(View.GONE);
        }

        // ejs_isCenter equal to "1" shows the phone, fingerprint and lock-pattern views together.
        // Any other value, including an unset one, hides all five.
        if (TextUtils.equals(AppConfig.getString("ejs_isCenter"), "1")) {
            rlPhone.setVisibility(View.VISIBLE);
            llLockfinger.setVisibility(View.VISIBLE);
            tvRlLockpattern.setVisibility(View.VISIBLE);
            rlResetLockpattern.setVisibility(View.VISIBLE);
            rlLockpattern.setVisibility(View.VISIBLE);
        } else {
            rlPhone.setVisibility(View.GONE);
            llLockfinger.setVisibility(View.GONE);
            tvRlLockpattern.setVisibility(View.GONE);
            rlResetLockpattern.setVisibility(View.GONE);
            rlLockpattern.setVisibility(View.GONE);
        }
    }

    /**
     * One handler for every clickable view; the ViewBinding class attaches it to each id listed
     * here. The face and phone rows are handled in this class, the others go to the presenter.
     */
    @OnClick({R.id.rl_pwd, R.id.rl_resetlockpattern, R.id.tb_lockpattern_btn, R.id.tb_lockfinger_btn, R.id.rl_phone,
            R.id.rl_face, R.id.btn_get_device_code, R.id.rl_device})
    public void onViewClick(View view) {
        switch (view.getId()) {
            case R.id.rl_pwd:
                presenter.changePassword();
                break;
            case R.id.rl_resetlockpattern:
                presenter.resetLockpattern();
                break;
            case R.id.tb_lockpattern_btn:
                // Passes the pattern switch's checked state as it stands when the separate
                // tb_lockpattern_btn view is clicked.
                presenter.setLockpatternEnabled(tbLockpattern.isChecked());
                break;
            case R.id.tb_lockfinger_btn:
                presenter.toggleLockfinger();
                break;
            case R.id.rl_face: {
                String title, btnStr;
                // The dialog wording follows faceBound now. The confirm action reads faceBound
                // again when it runs, so it withdraws when bound and registers otherwise.
                if (faceBound) {
                    title = getString(R.string.face_withdraw);
                    btnStr = getString(R.string.withdraw_face);
                } else {
                    title = getString(R.string.face_bind);
                    btnStr = getString(R.string.bind_face);
                }
                DialogBuilder builder = DialogBuilder.create();
                builder.setActivity(this);
                builder.setTitle(title);
                builder.setPositiveButton(btnStr, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        toggleFaceBinding();
                    }
                });
                builder.build().show();
                break;
            }
            case R.id.rl_phone: {
                DialogBuilder builder = DialogBuilder.create();
                builder.setActivity(this);
                builder.setTitle(getString(R.string.modify_phone));
                // On confirm, opens the edit page for key mobile with the stored number as its
                // initial text and request code 2; onActivityResult matches that code to refresh
                // the phone status.
                builder.setPositiveButton(null, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ToastUtil.show(getString(R.string.pwd_verify_success));
                        PageRouter.getsInstance().build("/activity/personalinfoedit").withString("pageTitle", "手机").withString("text", AppConfig.getString(loginId + "_mobile")).withString("key", "mobile").navigation(getContext(), 2);

                    }
                });
                builder.build().show();
                break;
            }
            case R.id.btn_get_device_code:
                presenter.requestDeviceCode();
                break;
            case R.id.rl_device:
                // Opens the mini app named by the mini_devicelist string resource, using the page
                // control's context.
                MiniAppUtil.openMiniApp(pageControl.getContext(), pageControl.getActivity().getString(R.string.mini_devicelist), false);
                break;
        }
    }

    /**
     * When bound, sends deleteface with the user guid; when unbound, sends registerface with the
     * guid and login id; both go to the arcface provider through the bridge. State changes only in
     * onResponse with a non-null response: it sets faceBound, saves it under loginid + "_isFace"
     * (the key initView reads) and updates the label. A null response or onFailure leaves
     * faceBound and the saved flag unchanged.
     */
    public void toggleFaceBinding() {
        if (faceBound) {
            Map<String, String> param = new HashMap<>();
            param.put("method", "deleteface");
            param.put("uuid", UserSession.getInstance().getUserInfo().optString("userguid"));
            CcimBridge.getInstance().invoke(pageControl.getContext(), "arcface.provider.operation", param, new ResponseCallback<JsonObject>() {
                @Override
                public void onResponse(JsonObject response) {
                    if (response != null) {
                        faceBound = false;
                        AppConfig.setConfigValue(UserSession.getInstance().getUserInfo().optString("loginid") + "_isFace", "false");
                        tvFace.setText(getString(R.string.face_not_bind));
                        ToastUtil.show(getString(R.string.withdraw_face_success));
                    }
                }

                @Override
                public void onFailure(int errorCode, String errorMsg, JsonObject obj) {
                    ToastUtil.show(getString(R.string.withdraw_face_fail));
                }
            });
        } else {
            Map<String, String> param = new HashMap<>(3);
            param.put("method", "registerface");
            param.put("uuid", UserSession.getInstance().getUserInfo().optString("userguid"));
            param.put("name", UserSession.getInstance().getUserInfo().optString("loginid"));
            CcimBridge.getInstance().invoke(pageControl.getContext(), "arcface.provider.operation", param, new ResponseCallback<JsonObject>() {
                @Override
                public void onResponse(JsonObject response) {
                    if (response != null) {
                        faceBound = true;
                        AppConfig.setConfigValue(UserSession.getInstance().getUserInfo().optString("loginid") + "_isFace", "true");
                        tvFace.setText(getString(R.string.face_has_bind));
                    }
                }

                @Override
                public void onFailure(int errorCode, String errorMsg, JsonObject obj) {
                    toast("注册人脸失败");
                }
            });
        }
    }

    /**
     * Shows the reset row only while the pattern switch is on.
     */
    @Override
    public void setLockpatternChecked(boolean checked) {
        tbLockpattern.setChecked(checked);
        rlResetLockpattern.setVisibility(checked ? View.VISIBLE : View.GONE);
    }

    /**
     * An empty or null code hides the text with INVISIBLE rather than GONE, so it keeps its space
     * in the layout; any other code is drawn through setHighlightedText.
     */
    @Override
    public void showDeviceCode(String deviceCode) {
        if (TextUtils.isEmpty(deviceCode)) {
            tvDeviceCode.setVisibility(View.INVISIBLE);
        } else {
            tvDeviceCode.setVisibility(View.VISIBLE);
            setHighlightedText(tvDeviceCode, deviceCode);
        }
    }

    /**
     * While timing, the button is disabled with a white background and blue text, and its label
     * gets an "s" suffix. When idle it is enabled with a blue background and white text, and text
     * is shown as given. The blue is resolved once and used as either text or background colour
     * depending on the state.
     */
    @Override
    public void setDeviceCodeCountdown(boolean timing, String text) {
        btnGetDeviceCode.setEnabled(!timing);
        int textColorId = ContextCompat.getColor(getContext(), R.color.blue_2E6CE5);
        if (timing) {
            // text is passed through ColorUtils.parseInt and ColorUtils.toText before "s" is
            // appended.
            btnGetDeviceCode.setText(ColorUtils.toText(ColorUtils.parseInt(text)) + "s");
            ButtonUtil.setBackgroundColor(btnGetDeviceCode, Color.WHITE);
            btnGetDeviceCode.setTextColor(textColorId);
        } else {
            btnGetDeviceCode.setText(text);
            btnGetDeviceCode.setTextColor(Color.WHITE);
            ButtonUtil.setBackgroundColor(btnGetDeviceCode, textColorId);
        }
    }

    /**
     * Results other than RESULT_OK stop here and never reach the presenter. For request 2 the
     * phone counts as bound when the stored mobile is not equal to the empty string. Every OK
     * result, request 2 included, is then passed on to the presenter.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (requestCode == 2) {
            phoneBound = !TextUtils.equals(AppConfig.getString(loginId + "_mobile"), "");
            updatePhoneStatus(phoneBound);
        }
        presenter.handleActivityResult(requestCode, data);
    }

    /**
     * Order matters: the layout is set before initView reads views, and the presenter is created
     * and started only after initView, so any callbacks it makes arrive on views that already hold
     * their initial state.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.wpl_securityset_activity);
        initView();
        presenter = new SecuritySettingPresenterImpl(pageControl, this);
        presenter.start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            presenter.onDestroy();
        }
    }
}
