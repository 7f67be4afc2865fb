/*
 * Runs a login screen offering account and password, phone plus SMS code, and face-feature login,
 * plus a QR flow handed to an external app and a login started by an EventBus message. onCreate
 * sets the layout, registers with EventBus, sets up views through initView, then creates and
 * starts the presenter and requests audio permissions. Click handlers switch the mode flags
 * isPhoneLogin, isOtherLogin and loginType, which choose the branch onClickLogin takes. Every
 * login branch records dzjyLoginType, dzjyLoginId and dzjyLoginPwd before calling
 * presenter.startLogin, because onLoginSuccess saves those fields to AppConfig. The EventBus
 * registration made in onCreate is undone in onDestroy.
 */
package com.quaralia.app.project.view;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.OnClick;

import com.quaralia.app.project.bean.BYTMessageEvent;
import com.quaralia.app.project.impl.IBYTLogin;
import com.quaralia.app.project.presenter.BYTLoginPresenter;
import com.quaralia.app.project.restapi.BYTApiCall;
import com.quaralia.app.restapi.SystemApiCall;
import com.quaralia.app.view.LoginPasswordActivity;
import com.quaralia.core.net.SimpleRequest;
import com.quaralia.pagerouter.core.PageRouter;
import com.quaralia.ui.baseactivity.FrmBaseActivity;
import com.quaralia.ui.widget.NbEditText;
import com.quaralia.workplatform.dzjy.ytggzy.R;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import app.update.UrlOpener;
import platform.mobile.core.application.AppContext;
import core.config.AppConfig;
import core.net.ResponseCallback;
import core.event.EventMessage;
import platform.mobile.core.net.transformer.RxSchedulers;
import platform.mobile.core.net.subscriber.ApiSubscriber;
import core.util.common.PhoneValidator;
import core.util.common.UserSession;
import frame.platform.core.util.device.InputMethodUtils;
import im.bridge.CcimBridge;
import core.util.common.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;

import org.greenrobot.eventbus.ThreadMode;

/**
 * 登录界面
 */
public class BYTLoginActivity extends FrmBaseActivity implements IBYTLogin.IView, View.OnClickListener {

    /**
     * Created in onCreate only after initView, so view setup must not use it; the password and
     * code paths check isLogining on it before starting, the face and event paths do not.
     */
    public IBYTLogin.IPresenter presenter;

    /**
     * Request code passed to requestPermissions in setPermission.
     */
    public static final int MY_PERMISSIONS_REQUEST_CALL_CAMERA = 2;

    @BindView(R.id.btn_login_go)
    public ImageButton btnLoginGo;
    @BindView(R.id.btn_getcode)
    public Button btnGetCode;
    /**
     * Sixty-second countdown for the code button, started by sendCode and cancelled in onDestroy.
     */
    public CountDownTimer timer;
    public CountDownTimer timer1;
    @BindView(R.id.progressbar)
    public ProgressBar progressBar;
    @BindView(R.id.iv_login_go)
    public ImageView ivLoginGo;
    @BindView(R.id.iv_clear)
    public ImageView ivClear;
    @BindView(R.id.et_login_account)
    public NbEditText etLoginAccount;
    @BindView(R.id.et_code_account)
    public NbEditText etCodeAccount;
    @BindView(R.id.et_pwd_account)
    public NbEditText etPwdAccount;

    @BindView(R.id.group_pwd)
    public Group groupPwd;
    @BindView(R.id.group_code)
    public Group groupCode;
    @BindView(R.id.group_other)
    public Group groupOther;
    @BindView(R.id.ll_phone)
    public LinearLayout llPhone;
    @BindView(R.id.ll_smbd)
    public LinearLayout llSmbd;
    @BindView(R.id.ll_scan)
    public LinearLayout llScan;
    @BindView(R.id.btn_bzt_login)
    public ImageButton btnBztLogin;
    @BindView(R.id.iv_show_pwd)
    public ImageView ivShowPwd;
    @BindView(R.id.v_pwd_line_account)
    public View vPwdLineAccount;

    /**
     * Raw four-character flag read from the bidlogin_show_flag config in setLoginTypeVisibility.
     */
    public String isShow;// 界面控制
    public boolean isBztShow = false; //bzt登陆
    public boolean isPhoneShow = false;//验证码登陆
    public boolean isScanShow = false;//人证机核身
    public boolean isScanBindShow = false;//扫码注册绑定
    /**
     * Set by the ll_scan and ll_smbd clicks and cleared by ll_phone; together with loginType "2"
     * it routes onClickLogin to face login.
     */
    public boolean isOtherLogin = false;
    /**
     * Starts at "0"; only the ll_scan click changes it, to "2", and face login needs both this and
     * isOtherLogin.
     */
    public String loginType = "0";
    /**
     * Toggled by the ll_phone click; chooses between the password and SMS-code branches of
     * onClickLogin.
     */
    public boolean isPhoneLogin = false;
    /**
     * Filled from the getInformation response on an ll_smbd click and kept between clicks, so a
     * response without isbind reuses the previous value.
     */
    public int isBind = 0; //是否绑定bid 0：未绑定  1：已绑定
    public String mobilephone = "";
    public String danweiname = "";
    /**
     * Type, id and secret of the login in flight, written just before each presenter.startLogin
     * call and saved to AppConfig by onLoginSuccess. Types set here: "0" password, "1" SMS code,
     * "2" face feature, "3" event login.
     */
    public String dzjyLoginId = "";
    public String dzjyLoginType = "";
    public String dzjyLoginPwd = "";
    public Handler handler;
    @BindView(R.id.tv_loginid_or_phone)
    public TextView tvLoginidOrPhone;
    @BindView(R.id.iv_loginid_or_phone)
    public ImageView ivLoginidOrPhone;
    @BindView(R.id.tv_login_id)
    public TextView tvLoginId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Order matters: setLayout must run before initView reads the bound views, and the
        // presenter is only built after the views are ready.
        super.onCreate(savedInstanceState);
        pageControl.getNavBar().hide();
        setLayout(R.layout.dzjy_login_activity);
        EventBus.getDefault().register(this);
        this.initView();
        presenter = new BYTLoginPresenter(pageControl, this);
        presenter.start();
        setPermission();
    }

    /**
     * Hides the soft keyboard of the focused view; the isActive, focus and token checks skip the
     * call when nothing holds focus or the token is null.
     */
    private void hintKbTwo() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive() && getCurrentFocus() != null) {
            if (getCurrentFocus().getWindowToken() != null) {
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    @Override
    public void onLoginSuccess() {
        hideLoading();
        InputMethodUtils.hideSoftInput(etPwdAccount);
        InputMethodUtils.hideSoftInput(etCodeAccount);
        UserSession.getInstance().setLoggedIn(true);
        AppConfig.setConfigValue("login_id", dzjyLoginId);
        AppConfig.setConfigValue("login_type", dzjyLoginType);
        AppConfig.setConfigValue("Login_pwd", dzjyLoginPwd);
        if (TextUtils.equals("2", dzjyLoginType)) {
            AppConfig.setConfigValue("Login_face_picture", faceFeature);
        }
        PageRouter.getsInstance().build("/activity/mainActivity").withInt("fromlogin", 1).navigation();
        finish();
    }

    @Override
    public void onLoginFail(String msg) {
        hideLoading();
        btnLoginGo.setClickable(true);
        progressBar.setVisibility(View.INVISIBLE);
        ivLoginGo.setVisibility(View.VISIBLE);
        if (!isFinishing()) {
            toast(TextUtils.isEmpty(msg) ? getString(R.string.login_fail) : msg);
        }
    }

    /**
     * Face feature from the last successful bridge call; sent as the picture in face login and
     * saved by onLoginSuccess when the type is "2".
     */
    public String faceFeature = "";

    /**
     * 点击登录按钮
     */
    private void onClickLogin() {
        hintKbTwo();
        // Three branches: face login when ll_scan chose it (loginType "2" and isOtherLogin),
        // otherwise password or SMS code by isPhoneLogin. Account ids are trimmed and lowercased,
        // so " Admin " becomes "admin".
        if (TextUtils.equals(loginType, "2") && isOtherLogin) {
            String loginid = Objects.requireNonNull(etLoginAccount.getText()).toString().trim().toLowerCase();
            if (TextUtils.isEmpty(loginid)) {
                toast(getResources().getString(R.string.dzjy_please_input_userinfo));
            } else {
                // Two async steps run before startLogin: checkLoginId must report a face binding,
                // and only then is the face feature fetched from the bridge.
                SystemApiCall.checkLoginId(loginid).compose(RxSchedulers.defaultTransformer()).subscribe(new ApiSubscriber<JsonObject>() {
                    @Override
                    public void onError(int errorCode, String msgError, JsonObject data) {
                        toast(msgError);
                    }

                    @Override
                    public void onSuccess(JsonObject data) {
                        // A null body goes to onError with data_error; a body without facebinding
                        // ends with no message; a value of "0" stops with a toast.
                        if (data == null) {
                            onError(-1, AppContext.getContext().getString(R.string.data_error), data);
                        } else if (data.has("facebinding")) {
                            if (TextUtils.equals(data.get("facebinding").getAsString(), "0")) {
                                toast(getString(R.string.dzjy_cant_check_face_info));
                            } else {
                                // Records in config that a face exists, then asks the arcface
                                // provider through the bridge for the current face feature.
                                AppConfig.setConfigValue("Has_Face", "1");
                                HashMap<String, String> hashMap = new HashMap<>();
                                hashMap.put("method", "getFaceFeature");

                                CcimBridge.getInstance().invoke(getContext(), "arcface.provider.operation", hashMap, new ResponseCallback<JsonObject>() {
                                    @Override
                                    public void onFailure(int errorCode, String msgError, JsonObject data) {
                                        toast(msgError);
                                    }

                                    @Override
                                    public void onResponse(JsonObject data) {
                                        // Without a faceFeature field no login is attempted and
                                        // the stored feature keeps its previous value.
                                        if (data == null || !data.has("faceFeature")) {
                                            toast(getString(R.string.dzjy_cant_get_pic));
                                            return;
                                        } else {
                                            faceFeature = data.get("faceFeature").getAsString();
                                        }
                                        dzjyLoginType = "2";
                                        // For face login the id doubles as the password, both for
                                        // the presenter and in the saved config; extvalue carries
                                        // loadtype 99 and the face feature as picture.
                                        dzjyLoginId = dzjyLoginPwd = loginid;
                                        JsonObject extObject = new JsonObject();
                                        extObject.addProperty("loadtype", "99");
                                        extObject.addProperty("picture", faceFeature);
                                        HashMap<String, String> map = new HashMap<>();
                                        map.put("extvalue", String.valueOf(extObject));
                                        presenter.startLogin(loginid, loginid, map);
                                        ivLoginGo.setVisibility(View.INVISIBLE);
                                        progressBar.setVisibility(View.VISIBLE);
                                    }
                                });
                            }
                        }
                    }
                });
            }

        } else if (!isPhoneLogin) {
            String account = Objects.requireNonNull(etLoginAccount.getText()).toString().trim().toLowerCase();
            String pwd = Objects.requireNonNull(etPwdAccount.getText()).toString().trim();

            // Both fields must be nonempty; the isLogining guard drops taps while a login runs, so
            // a second tap does not start a duplicate request.
            if (TextUtils.isEmpty(account)) {
                toast(getString(R.string.login_account_empty));
                return;
            }
            if (TextUtils.isEmpty(pwd)) {
                toast(getString(R.string.login_pwd_empty));
                return;
            }
            if (!presenter.isLogining()) {
                dzjyLoginType = "0";
                dzjyLoginId = account;
                dzjyLoginPwd = pwd;
                ivLoginGo.setVisibility(View.INVISIBLE);
                progressBar.setVisibility(View.VISIBLE);
                // extvalue is a JSON string, here {"danweitype":""}, passed inside the map given
                // to startLogin.
                JsonObject extObject = new JsonObject();
                extObject.addProperty("danweitype", "");
                HashMap<String, String> map = new HashMap<>();
                map.put("extvalue", String.valueOf(extObject));
                presenter.startLogin(account, pwd, map);
            }
        } else if (isPhoneLogin) {
            String account = Objects.requireNonNull(etLoginAccount.getText()).toString().trim().toLowerCase();
            String code = Objects.requireNonNull(etCodeAccount.getText()).toString().trim();
            if (TextUtils.isEmpty(account)) {
                toast(getString(R.string.dzjy_phone_empty));
                return;
            }
            if (TextUtils.isEmpty(code)) {
                toast(getString(R.string.dzjy_code_empty));
                return;
            }
            // If a login is already running, the loading shown here is not hidden by this method
            // and no new request starts; otherwise it is hidden at once and the inline progress
            // bar takes over.
            showLoading();

            if (!presenter.isLogining()) {
                hideLoading();
                dzjyLoginType = "1";
                dzjyLoginId = account;
                dzjyLoginPwd = code;
                ivLoginGo.setVisibility(View.INVISIBLE);
                progressBar.setVisibility(View.VISIBLE);
                JsonObject extObject = new JsonObject();
                // For code 123456 extvalue becomes {"loadtype":"30","verificationcode":"123456"};
                // the code is also passed as the password argument.
                extObject.addProperty("loadtype", "30");
                extObject.addProperty("verificationcode", code);
                HashMap<String, String> map = new HashMap<>();
                map.put("extvalue", String.valueOf(extObject));
                presenter.startLogin(account, code, map);
            }
        }
    }

    /**
     * SMS-code login started from the code field's keyboard action, with no check of the current
     * mode. It matches the phone branch of onClickLogin but also adds danweitype from config when
     * set, so danwei_type "2" adds "danweitype":"2" to extvalue.
     */
    private void onPhoneClickLogin() {
        String account = etLoginAccount.getText().toString().trim().toLowerCase();
        String code = etCodeAccount.getText().toString().trim();
        if (TextUtils.isEmpty(account)) {
            toast(getString(R.string.dzjy_phone_empty));
            return;
        }
        if (TextUtils.isEmpty(code)) {
            toast(getString(R.string.dzjy_code_empty));
            return;
        }
        showLoading();

        if (!presenter.isLogining()) {
            hideLoading(); dzjyLoginType = "1"; dzjyLoginId = account; dzjyLoginPwd = code;
            ivLoginGo.setVisibility(View.INVISIBLE);
            progressBar.setVisibility(View.VISIBLE);
            JsonObject extObject = new JsonObject();
            extObject.addProperty("loadtype", "30");
            extObject.addProperty("verificationcode", code);
            String danweitype = AppConfig.getString("danwei_type");
            if (!TextUtils.isEmpty(danweitype)) {
                extObject.addProperty("danweitype", danweitype);
            }
            HashMap<String, String> map = new HashMap<>();
            map.put("extvalue", String.valueOf(extObject));
            presenter.startLogin(account, code, map);
        }
    }

    /**
     * 登陆类型判断
     */
    private void setLoginTypeVisibility() {
        // The assignment inside the condition stores the flag in isShow even when it is empty;
        // groupOther changes only for a nonempty flag, and "0000" hides it.
        if (!TextUtils.isEmpty(isShow = AppConfig.getString("bidlogin_show_flag"))) {
            if (TextUtils.equals(isShow, "0000")) {
                groupOther.setVisibility(View.INVISIBLE);
            } else {
                groupOther.setVisibility(View.VISIBLE);
            }
        }
        // Each of the four characters enables one entry when it is '1': phone, scan, scan-bind,
        // bzt. For "1010" the phone and scan-bind entries show while scan and bzt are gone. Any
        // other length leaves all four booleans false and the views as laid out.
        char[] isShows = TextUtils.isEmpty(isShow) ? new char[0] : isShow.toCharArray();
        if (isShows.length == 4) {
            isPhoneShow = isShows[0] == '1';
            isScanShow = isShows[1] == '1';
            isScanBindShow = isShows[2] == '1';
            isBztShow = isShows[3] == '1';

            if (isBztShow) {
                btnBztLogin.setVisibility(View.VISIBLE);
            } else {
                btnBztLogin.setVisibility(View.GONE);
            }

            if (isPhoneShow) {
                llPhone.setVisibility(View.VISIBLE);
            } else {
                llPhone.setVisibility(View.GONE);
            }

            if (isScanShow) {
                llScan.setVisibility(View.VISIBLE);
            } else {
                llScan.setVisibility(View.GONE);
            }

            if (isScanBindShow) {
                llSmbd.setVisibility(View.VISIBLE);
            } else {
                llSmbd.setVisibility(View.GONE);
            }
        }
    }

    /**
     * True when at least one installed activity can handle the intent; checked before
     * startActivity so a missing target app yields a message instead of an exception.
     */
    public boolean checkUrlScheme(Intent intent) {
        List<ResolveInfo> resolveInfo = getPackageManager().queryIntentActivities(intent, 0);
        return !resolveInfo.isEmpty();
    }

    /**
     * Runs on the main thread and logs in with the id carried by the message, which is also the
     * password, using loadtype 333 and type "3". No isLogining check is made; onReceiveMsg also
     * calls it directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleLogin(BYTMessageEvent msg) {
        String loginid = msg.getMessage();
        dzjyLoginType = "3";
        dzjyLoginId = dzjyLoginPwd = loginid;
        JsonObject extObject = new JsonObject();
        extObject.addProperty("loadtype", "333");
        HashMap<String, String> map = new HashMap<>();
        map.put("extvalue", String.valueOf(extObject));
        presenter.startLogin(loginid, loginid, map);
    }

    @Override
    public void initView() {
        //初始化界面
        setLoginTypeVisibility();

        // Password and code fields get no long-press, selection or copy menu.
        disableCopyAndPaste(etPwdAccount);
        disableCopyAndPaste(etCodeAccount);

        //初始化界面
        progressBar.setVisibility(View.INVISIBLE);
        ivLoginGo.setVisibility(View.VISIBLE);
        // Shows the clear icon only while the account field has text.
        etLoginAccount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (!TextUtils.isEmpty(charSequence)) {
                    ivClear.setVisibility(View.VISIBLE);
                } else {
                    ivClear.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // Starts in input type 129, the state onClickShowPwd restores along with the closed-eye
        // icon; its other state is 144.
        etPwdAccount.setInputType(129);
        etPwdAccount.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                // Fires on the GO action or on Enter key-down only, so the key-up of the same
                // press does not start a second login. Returning true consumes every action,
                // including ones that do nothing here.
                if (i == EditorInfo.IME_ACTION_GO || (keyEvent != null && KeyEvent.KEYCODE_ENTER == keyEvent.getKeyCode() && keyEvent.getAction() == KeyEvent.ACTION_DOWN)) {
                    onClickLogin();
                }
                return true;
            }
        });
        etCodeAccount.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                if (i == EditorInfo.IME_ACTION_GO || (keyEvent != null && KeyEvent.KEYCODE_ENTER == keyEvent.getKeyCode() && keyEvent.getAction() == KeyEvent.ACTION_DOWN)) {
                    // The code field uses onPhoneClickLogin, which attempts an SMS-code login
                    // whatever mode flags are set.
                    onPhoneClickLogin();
                }
                return true;
            }
        });
        //初始化切换界面
        ivLoginidOrPhone.setImageResource(R.mipmap.img_login_btn_phone);
        tvLoginidOrPhone.setText(R.string.dzjy_login_phone);
    }

    @Override
    public void onBztCreateQrSuccess(JsonObject jsonObject, String activityNo) {
        // Ends the loading shown by the bzt button, then hands the QR id and params to another app
        // through a URI. Component and selector are cleared so only the URI picks the target, and
        // checkUrlScheme guards the launch; otherwise the user is told to install that app.
        hideLoading();
        Uri uri = Uri.parse("epointbzt://platformapi/startapp?mobile=1&pageno=2&qrcodeid=" + activityNo + "&params=" + jsonObject.toString() + "&packagename=" + getPackageName() + "&sourceTitle=" + getString(com.quaralia.arcface.R.string.app_name));
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setComponent(null);
        intent.setSelector(null);

        if (checkUrlScheme(intent)) {
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        } else {
            ToastUtil.show(getContext(), getString(R.string.dzjy_please_install_bzt));
        }
    }

    public void disableCopyAndPaste(final EditText editText) {
        // A null field is ignored. Long press is consumed, selection is disabled, and the
        // action-mode callback returns false from onCreateActionMode so no cut, copy or paste
        // toolbar appears; failures are only printed.
        if (editText == null) {
            return;
        }
        try {
            editText.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    return true;
                }
            });
            editText.setLongClickable(false);
            editText.setTextIsSelectable(false);
            editText.setCustomSelectionActionModeCallback(new ActionMode.Callback() {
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


    @OnClick({R.id.btn_login_go, R.id.iv_clear, R.id.iv_show_pwd, R.id.btn_getcode, R.id.btn_bzt_login,
            R.id.ll_phone, R.id.ll_smbd, R.id.ll_scan,R.id.tv_forget_pwd})
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_login_go:
                onClickLogin();
                break;
            case com.quaralia.arcface.R.id.iv_clear:
                onClearInput();
                break;
            case R.id.iv_show_pwd:
                onClickShowPwd();
                break;
            case R.id.btn_getcode:
                // A code is requested only for a nonempty account that PhoneValidator accepts as a
                // mobile number; otherwise the matching message is shown.
                if (TextUtils.isEmpty(etLoginAccount.getText().toString())) {
                    ToastUtil.show(getContext(), getResources().getString(R.string.dzjy_input_phone));
                } else if (PhoneValidator.isMobile(etLoginAccount.getText().toString())) {
                    sendCode(etLoginAccount.getText().toString());
                } else {
                    ToastUtil.show(getContext(), getResources().getString(R.string.user_mobile_format_error));
                }
                break;
            case R.id.btn_bzt_login:
                // The loading shown here is hidden in onBztCreateQrSuccess; the isLogining guard
                // stops duplicate QR requests.
                if (!presenter.isLogining()) {
                    showLoading();
                    presenter.startBztCreateQr();
                }
                break;
            case R.id.ll_phone:
                // Toggles between password and SMS-code modes, clearing all three fields so text
                // from one mode is not submitted in the other; clearing isOtherLogin also leaves
                // face mode.
                etLoginAccount.setText("");
                etPwdAccount.setText("");
                etCodeAccount.setText("");
                vPwdLineAccount.setVisibility(View.VISIBLE);
                isOtherLogin = false;
                if (!isPhoneLogin) {
                    isPhoneLogin = true;
                    ivLoginidOrPhone.setImageResource(R.mipmap.img_login_btn_zh);
                    tvLoginidOrPhone.setText(R.string.dzjy_login_password);
                    groupCode.setVisibility(View.VISIBLE);
                    groupPwd.setVisibility(View.INVISIBLE);
                } else {
                    isPhoneLogin = false;
                    ivLoginidOrPhone.setImageResource(R.mipmap.img_login_btn_phone);
                    tvLoginidOrPhone.setText(R.string.dzjy_login_phone);
                    groupPwd.setVisibility(View.VISIBLE);
                    groupCode.setVisibility(View.GONE);
                }
                break;
            case R.id.ll_scan:
                // Face mode: hides both secret inputs and the password line, so only the account
                // id is entered before onClickLogin.
                isOtherLogin = true;
                loginType = "2";
                groupPwd.setVisibility(View.INVISIBLE);
                groupCode.setVisibility(View.INVISIBLE);
                tvLoginId.setVisibility(View.VISIBLE);
                vPwdLineAccount.setVisibility(View.INVISIBLE);
                break;
            case R.id.ll_smbd:
                isOtherLogin = true;
                // Fetches binding info and opens a page under the bidbind_login_url base: isbind 0
                // opens device.html?isbind=0, otherwise binding.html with the mobile phone and
                // unit name added to the query.
                SimpleRequest simpleRequest = new SimpleRequest(BYTApiCall.getInformation(), new ResponseCallback<JsonObject>() {
                    @Override
                    public void onResponse(JsonObject data) {
                        if (data != null) {
                            if (data.has("isbind")) {
                                isBind = data.get("isbind").getAsInt();
                            }
                            if (data.has("mobilephone")) {
                                mobilephone = data.get("mobilephone").getAsString();
                            }
                            if (data.has("danweiname")) {
                                danweiname = data.get("danweiname").getAsString();
                            }
                            if (isBind == 0) {
                                UrlOpener.getInstance().openUrl(getActivity(), AppConfig.getString("bidbind_login_url") + "device.html?isbind=0", false);
                            } else {
                                UrlOpener.getInstance().openUrl(getActivity(), AppConfig.getString("bidbind_login_url") + "binding.html?isbind=1&mobilephone=" + mobilephone + "&danweiname=" + danweiname, false);
                            }
                        }
                    }

                    @Override
                    public void onFailure(int errorCode, String msgError, JsonObject data) {
                        toast(msgError);
                    }
                });
                simpleRequest.call();
                break;
            case R.id.tv_forget_pwd:
                // Opens the forgot-password URL taken from config.
                UrlOpener.getInstance().openUrl(this, AppConfig.getString("ejs_forget_pwd_url"), false);
                break;
            default:
                break;
        }
    }

    //清除输入框
    public void onClearInput() {
        // Hides the clear icon and empties all three inputs.
        ivClear.setVisibility(View.GONE);
        etLoginAccount.setText("");
        etCodeAccount.setText("");
        etPwdAccount.setText("");
    }

    //显示密码
    public void onClickShowPwd() {
        // Any input type other than 144 switches to 144 with the open-eye icon; 144 switches back
        // to 129. The selection is then set to the end of the text, so for 8 characters the cursor
        // lands at 8.
        if (etPwdAccount.getInputType() != 144) {
            etPwdAccount.setInputType(144);
            ivShowPwd.setImageResource(R.mipmap.img_login_btn_open);
        } else {
            etPwdAccount.setInputType(129);
            ivShowPwd.setImageResource(R.mipmap.img_login_btn_closed_eyes);
        }
        CharSequence charSequence = etPwdAccount.getText();
        //切换之后强制调用光标到文本最后
        Selection.setSelection((Spannable) charSequence, charSequence.length());

    }

    public void sendCode(String phone) {
        // Sends the code request, then starts the countdown whether or not a request was made,
        // since sendMessage may return null; focus then moves to the code field.
        Call<ResponseBody> call = BYTApiCall.sendMessage(phone);
        if (call != null) {
            SimpleRequest simpleRequest = new SimpleRequest(call, new ResponseCallback<JsonElement>() {
                @Override
                public void onResponse(JsonElement data) {
                    ToastUtil.show(getContext(), getResources().getString(R.string.dzjy_code_had_sent_to_phone));
                }

                @Override
                public void onFailure(int errorCode, String msgError, JsonObject data) {
                    ToastUtil.show(getActivity(), msgError);
                }
            });
            simpleRequest.call();
        }
        // Counts down 60 seconds in 1-second ticks: the button stays disabled and grey, showing
        // the seconds left, e.g. 42 at 42,700 ms; onFinish restores white text, enabled state and
        // the original label.
        timer = new CountDownTimer(60000, 1000) {
            @Override
            @SuppressLint("NewApi")
            public void onFinish() {
                btnGetCode.setTextColor(getColor(com.quaralia.arcface.R.color.white));
                btnGetCode.setEnabled(true);
                btnGetCode.setText(getResources().getString(R.string.dzjy_getcode));
            }

            @Override
            public void onTick(long millisUntilFinished) {
                btnGetCode.setTextColor(getResources().getColor(R.color.text_color_d7d7d7));
                btnGetCode.setEnabled(false);
                String text = getResources().getString(R.string.dzjy_get_again1) + millisUntilFinished / 1000 + getResources().getString(R.string.dzjy_get_again2);
                btnGetCode.setText(text);
            }
        }.start();
        etCodeAccount.setFocusable(true);
        etCodeAccount.setFocusableInTouchMode(true);
        etCodeAccount.requestFocus();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveMsg(EventMessage msg) {
        // loginChangeCode clears the account field; type 130001 logs in through handleLogin with
        // the loginid taken from the message data.
        if (msg.type == LoginPasswordActivity.loginChangeCode) {
            etLoginAccount.setText("");
        } else if (msg.type == 130001) {
            handleLogin(new BYTMessageEvent(msg.data.get("loginid").toString()));
        }
    }

    @Override
    public void onDestroy() {
        // Releases handler messages, the EventBus registration, the presenter and the timer.
        // onFinish is called by hand after cancel, because cancel does not run it, to reset the
        // code button.
        super.onDestroy();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        EventBus.getDefault().unregister(this);
        if (presenter != null) {
            presenter.onDestroy();
        }
        if (timer != null) {
            timer.cancel();
            timer.onFinish();
        }
    }

    /**
     * Permissions checked at startup by setPermission.
     */
    public String[] permissions = {
            Manifest.permission.MODIFY_AUDIO_SETTINGS,
            Manifest.permission.RECORD_AUDIO,
    };
    public List<String> mPermissionList = new ArrayList<>();

    /**
     * Collects the permissions not yet granted and requests them in one call, only when at least
     * one is missing, with request code MY_PERMISSIONS_REQUEST_CALL_CAMERA.
     */
    public void setPermission() {
        for (int i = 0; i < permissions.length; i++) {
            if (ContextCompat.checkSelfPermission(this, permissions[i]) != PackageManager.PERMISSION_GRANTED) {
                mPermissionList.add(permissions[i]);
            }
        }
        String[] stringArray = new String[mPermissionList.size()];
        if (mPermissionList.size() > 0) {//有权限没有通过，需要申请
            String[] strings = mPermissionList.toArray(stringArray);
            ActivityCompat.requestPermissions(this, strings, MY_PERMISSIONS_REQUEST_CALL_CAMERA);
        }
    }

}
