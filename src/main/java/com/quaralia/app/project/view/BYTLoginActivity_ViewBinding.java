/*
 * Binds the login screen's views to fields of a BYTLoginActivity and sends clicks on nine of those
 * views to the activity's single onClick(View) handler. The two-argument constructor finds each
 * view by id under a root view and stores it on the target. For each clickable view it also keeps
 * a reference in one of the view7f... fields, so the listener can be detached later. unbind()
 * undoes the work: it nulls the target's view fields and removes every listener, and it can run
 * only once for each binding.
 */
package com.quaralia.app.project.view;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;

import butterknife.Unbinder;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quaralia.ui.widget.NbEditText;
import com.quaralia.workplatform.dzjy.ytggzy.R;

public class BYTLoginActivity_ViewBinding implements Unbinder {
    /**
     * The activity whose fields are filled in. unbind() sets it to null, and that null is how a
     * second unbind call is detected.
     */
    public BYTLoginActivity target;

    /**
     * Each view7f... field holds a clickable view so unbind() can clear its listener; the view
     * under tv_forget_pwd is kept only here and has no field on the target.
     */
    public View view7f0901fb;

    public View view7f090094;

    public View view7f09023a;

    public View view7f090098;

    public View view7f090089;

    public View view7f0902a4;

    public View view7f0902ab;

    public View view7f0902b3;

    public View view7f0904c6;

    /**
     * Uses the window's decor view as the search root, so call it only after the activity's layout
     * is set; otherwise the required lookups find nothing and throw.
     */
    public BYTLoginActivity_ViewBinding(BYTLoginActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    /**
     * Every lookup here is required: a missing id or a view of the wrong class throws, and the
     * quoted text names the field or method in that error.
     */
    public BYTLoginActivity_ViewBinding(final BYTLoginActivity target, View source) {
        this.target = target;

        // Reused for each clickable view between its lookup and the moment its listener is
        // attached.
        View view;
        target.etLoginAccount = Utils.findRequiredViewAsType(source, R.id.et_login_account, "field 'etLoginAccount'",
                NbEditText.class);
        target.etPwdAccount = Utils.findRequiredViewAsType(source, R.id.et_pwd_account, "field 'etPwdAccount'",
                NbEditText.class);
        target.etCodeAccount = Utils.findRequiredViewAsType(source, R.id.et_code_account, "field 'etCodeAccount'",
                NbEditText.class);
        // This id comes from com.quaralia.arcface.R, not the app's own R.
        view = Utils.findRequiredView(source, com.quaralia.arcface.R.id.iv_clear, "field 'ivClear' and method 'onClick'");
        target.ivClear = Utils.castView(view, com.quaralia.arcface.R.id.iv_clear, "field 'ivClear'", ImageView.class);
        view7f0901fb = view;
        // ButterKnife's debouncing listener drops a click that arrives before the previous one has
        // been handled, so a double tap runs onClick only once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                // The clicked view is passed on so the activity's one onClick can tell the sources
                // apart by id.
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_getcode, "field 'btnGetCode' and method 'onClick'");
        target.btnGetCode = Utils.castView(view, R.id.btn_getcode, "field 'btnGetCode'", Button.class);
        view7f090094 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.iv_show_pwd, "field 'ivShowPwd' and method 'onClick'");
        target.ivShowPwd = Utils.castView(view, R.id.iv_show_pwd, "field 'ivShowPwd'", ImageView.class);
        view7f09023a = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_login_go, "field 'btnLoginGo' and method 'onClick'");
        target.btnLoginGo = Utils.castView(view, R.id.btn_login_go, "field 'btnLoginGo'", ImageButton.class);
        view7f090098 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        // These views are only shown or changed by the activity, so they get no listener.
        target.ivLoginGo = Utils.findRequiredViewAsType(source, R.id.iv_login_go, "field 'ivLoginGo'", ImageView.class);
        target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressbar, "field 'progressBar'",
                ProgressBar.class);
        // ConstraintLayout groups switch the visibility of several views at once.
        target.groupPwd = Utils.findRequiredViewAsType(source, R.id.group_pwd, "field 'groupPwd'", Group.class);
        target.groupCode = Utils.findRequiredViewAsType(source, R.id.group_code, "field 'groupCode'", Group.class);
        target.groupOther = Utils.findRequiredViewAsType(source, R.id.group_other, "field 'groupOther'", Group.class);
        target.ivLoginidOrPhone = Utils.findRequiredViewAsType(source, R.id.iv_loginid_or_phone, "field 'ivLoginidOrPhone'", ImageView.class);
        target.tvLoginidOrPhone = Utils.findRequiredViewAsType(source, R.id.tv_loginid_or_phone, "field 'tvLoginidOrPhone'", TextView.class);
        view = Utils.findRequiredView(source, R.id.btn_bzt_login, "field 'btnBztLogin' and method 'onClick'");
        target.btnBztLogin = Utils.castView(view, R.id.btn_bzt_login, "field 'btnBztLogin'", ImageButton.class);
        view7f090089 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.ll_phone, "field 'llPhone' and method 'onClick'");
        target.llPhone = Utils.castView(view, R.id.ll_phone, "field 'llPhone'", LinearLayout.class);
        view7f0902a4 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.ll_scan, "field 'llScan' and method 'onClick'");
        target.llScan = Utils.castView(view, R.id.ll_scan, "field 'llScan'", LinearLayout.class);
        view7f0902ab = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.ll_smbd, "field 'llSmbd' and method 'onClick'");
        target.llSmbd = Utils.castView(view, R.id.ll_smbd, "field 'llSmbd'", LinearLayout.class);
        view7f0902b3 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        target.tvLoginId = Utils.findRequiredViewAsType(source, R.id.tv_login_id, "field 'tvLoginId'", TextView.class);
        // Kept as a plain View with no cast, because only View methods are needed on it.
        target.vPwdLineAccount = Utils.findRequiredView(source, R.id.v_pwd_line_account, "field 'vPwdLineAccount'");
        // This view only takes clicks; it is never assigned to the target.
        view = Utils.findRequiredView(source, R.id.tv_forget_pwd, "method 'onClick'");
        view7f0904c6 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
    }

    @Override
    public void unbind() {
        // The target is copied to a local and the field is cleared before any other work, so a
        // repeated call fails at the null check instead of clearing things twice.
        BYTLoginActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling these stops the activity from holding views after unbinding.
        target.etLoginAccount = null;
        target.etPwdAccount = null;
        target.etCodeAccount = null;
        target.ivClear = null;
        target.btnGetCode = null;
        target.ivShowPwd = null;
        target.btnLoginGo = null;
        target.ivLoginGo = null;
        target.progressBar = null;
        target.groupPwd = null;
        target.groupCode = null;
        target.groupOther = null;
        target.ivLoginidOrPhone = null;
        target.tvLoginidOrPhone = null;
        target.btnBztLogin = null;
        target.llPhone = null;
        target.llScan = null;
        target.llSmbd = null;
        target.tvLoginId = null;
        target.vPwdLineAccount = null;

        // Each listener is removed so a later click can no longer call into the activity, and the
        // reference is then dropped.
        view7f0901fb.setOnClickListener(null);
        view7f0901fb = null;
        view7f090094.setOnClickListener(null);
        view7f090094 = null;
        view7f09023a.setOnClickListener(null);
        view7f09023a = null;
        view7f090098.setOnClickListener(null);
        view7f090098 = null;
        view7f090089.setOnClickListener(null);
        view7f090089 = null;
        view7f0902a4.setOnClickListener(null);
        view7f0902a4 = null;
        view7f0902ab.setOnClickListener(null);
        view7f0902ab = null;
        view7f0902b3.setOnClickListener(null);
        view7f0902b3 = null;
        view7f0904c6.setOnClickListener(null);
        view7f0904c6 = null;
    }
}
