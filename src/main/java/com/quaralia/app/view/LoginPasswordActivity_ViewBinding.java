/*
 * Connects the password screen's thirteen views to the activity's fields by id and sends clicks on
 * seven of them to the activity's single onClick. Each click goes through
 * DebouncingOnClickListener. The binding keeps its own references to those seven views, so unbind
 * can detach their listeners after the activity's fields are nulled. unbind may run only once.
 */
package com.quaralia.app.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quaralia.arcface.R;
import com.quaralia.ui.widget.NbEditText;
import com.makeramen.roundedimageview.RoundedImageView;
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton;

public class LoginPasswordActivity_ViewBinding implements Unbinder {
    /**
     * Set in the constructor and nulled in unbind; the null marks the bindings as cleared.
     */
    public LoginPasswordActivity target;

    /**
     * These references to the click-wired views are needed because unbind clears the activity's
     * fields before it detaches the listeners.
     */
    public View ivBackView;
    public View tvFaceLoginView;
    public View tvPhoneLoginView;
    public View ivShowPwdView;
    public View btnLoginView;
    public View tvChangeLoginView;
    public View tvForgetPwdView;

    public LoginPasswordActivity_ViewBinding(LoginPasswordActivity target, View source) {
        this.target = target;

        // Reused for each clickable view: the view is found, cast to its field type, stored here,
        // and then given its listener.
        View view;
        // The description string names the field and method and is used in the error Butter Knife
        // raises when the view is missing or has the wrong type.
        view = Utils.findRequiredView(source, R.id.iv_back, "field 'ivBack' and method 'onClick'");
        target.ivBack = Utils.castView(view, R.id.iv_back, "field 'ivBack'", ImageView.class);
        ivBackView = view;
        // The debouncing listener ignores further clicks until it is re-enabled on the main
        // thread, so a quick double tap reaches onClick once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                // Every wired view calls the same onClick, which tells the views apart by their
                // id.
                target.onClick(v);
            }
        });
        // Views without click handling are found and cast in one call and get no listener.
        target.ivHeader = Utils.findRequiredViewAsType(source, com.quaralia.workplatform.dzjy.ytggzy.R.id.iv_header, "field 'ivHeader'", RoundedImageView.class);
        target.tvLoginId = Utils.findRequiredViewAsType(source, com.quaralia.workplatform.dzjy.ytggzy.R.id.tv_loginid, "field 'tvLoginId'", TextView.class);
        target.etLoginPassword = Utils.findRequiredViewAsType(source, com.quaralia.workplatform.dzjy.ytggzy.R.id.et_login_password, "field 'etLoginPassword'", NbEditText.class);
        view = Utils.findRequiredView(source, com.quaralia.workplatform.dzjy.ytggzy.R.id.tv_face_login, "field 'tvFaceLogin' and method 'onClick'");
        target.tvFaceLogin = Utils.castView(view, com.quaralia.workplatform.dzjy.ytggzy.R.id.tv_face_login, "field 'tvFaceLogin'", TextView.class);
        tvFaceLoginView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, com.quaralia.workplatform.dzjy.ytggzy.R.id.tv_phone_login, "field 'tvPhoneLogin' and method 'onClick'");
        target.tvPhoneLogin = Utils.castView(view, com.quaralia.workplatform.dzjy.ytggzy.R.id.tv_phone_login, "field 'tvPhoneLogin'", TextView.class);
        tvPhoneLoginView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, com.quaralia.workplatform.dzjy.ytggzy.R.id.iv_showpwd, "field 'ivShowPwd' and method 'onClick'");
        target.ivShowPwd = Utils.castView(view, com.quaralia.workplatform.dzjy.ytggzy.R.id.iv_showpwd, "field 'ivShowPwd'", ImageView.class);
        ivShowPwdView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, com.quaralia.workplatform.dzjy.ytggzy.R.id.btn_login, "field 'btnLogin' and method 'onClick'");
        target.btnLogin = Utils.castView(view, com.quaralia.workplatform.dzjy.ytggzy.R.id.btn_login, "field 'btnLogin'", QMUIRoundButton.class);
        btnLoginView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        target.tvLoginPwd = Utils.findRequiredViewAsType(source, com.quaralia.workplatform.dzjy.ytggzy.R.id.tv_login_pwd, "field 'tvLoginPwd'", TextView.class);
        // vLinePassword and vLineVertical are typed as plain View, so no cast is needed.
        target.vLinePassword = Utils.findRequiredView(source, com.quaralia.workplatform.dzjy.ytggzy.R.id.v_line_password, "field 'vLinePassword'");
        view = Utils.findRequiredView(source, com.quaralia.workplatform.dzjy.ytggzy.R.id.tv_change_login, "field 'tvChangeLogin' and method 'onClick'");
        target.tvChangeLogin = Utils.castView(view, com.quaralia.workplatform.dzjy.ytggzy.R.id.tv_change_login, "field 'tvChangeLogin'", TextView.class);
        tvChangeLoginView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, com.quaralia.workplatform.dzjy.ytggzy.R.id.tv_forget_password, "field 'tvForgetPwd' and method 'onClick'");
        target.tvForgetPwd = Utils.castView(view, com.quaralia.workplatform.dzjy.ytggzy.R.id.tv_forget_password, "field 'tvForgetPwd'", TextView.class);
        tvForgetPwdView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        target.vLineVertical = Utils.findRequiredView(source, com.quaralia.workplatform.dzjy.ytggzy.R.id.v_line_vertical, "field 'vLineVertical'");
    }

    @Override
    public void unbind() {
        LoginPasswordActivity target = this.target;
        // A second call throws because the first call nulled target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulls the activity's view fields so the activity no longer holds on to the view tree.
        target.ivBack = null;
        target.ivHeader = null;
        target.tvLoginId = null;
        target.etLoginPassword = null;
        target.tvFaceLogin = null;
        target.tvPhoneLogin = null;
        target.ivShowPwd = null;
        target.btnLogin = null;
        target.tvLoginPwd = null;
        target.vLinePassword = null;
        target.tvChangeLogin = null;
        target.tvForgetPwd = null;
        target.vLineVertical = null;

        // Removing the listeners drops the anonymous listeners' captured reference to the
        // activity; the stored views are then released as well.
        ivBackView.setOnClickListener(null);
        ivBackView = null;
        tvFaceLoginView.setOnClickListener(null);
        tvFaceLoginView = null;
        tvPhoneLoginView.setOnClickListener(null);
        tvPhoneLoginView = null;
        ivShowPwdView.setOnClickListener(null);
        ivShowPwdView = null;
        btnLoginView.setOnClickListener(null);
        btnLoginView = null;
        tvChangeLoginView.setOnClickListener(null);
        tvChangeLoginView = null;
        tvForgetPwdView.setOnClickListener(null);
        tvForgetPwdView = null;
    }
}
