/*
 * Binds the security settings layout into SecuritySettingActivity's public view fields and sends
 * clicks from eight views to its onViewClick. The constructor looks up each view in source and
 * casts it where the field has a concrete type. It keeps each clickable view in its own field so
 * that unbind can remove the listener, after which unbind nulls every activity field. The ids here
 * must match the @BindView and @OnClick annotations on the activity, and unbind can run only once.
 */
package com.quaralia.app.view;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quaralia.ui.widget.SwitchButton;
import com.quaralia.workplatform.dzjy.ytggzy.R;
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton;

public class SecuritySettingActivity_ViewBinding implements Unbinder {
    /**
     * Set to null by unbind; a second unbind finds null and throws IllegalStateException.
     */
    public SecuritySettingActivity target;

    /**
     * Held only so unbind can remove each click listener. The activity has no field for rl_device,
     * so viewRlDevice is the only reference to that view.
     */
    public View viewRlPwd;
    public View viewRlResetLockpattern;
    public View viewLockpatternBtn;
    public View viewLockfingerBtn;
    public View viewRlPhone;
    public View viewRlFace;
    public View viewBtnGetDeviceCode;
    public View viewRlDevice;

    public SecuritySettingActivity_ViewBinding(final SecuritySettingActivity target, View source) {
        this.target = target;

        View view;
        // findRequiredView throws if source lacks the id, with the description string in the
        // message. A layout missing any of these ids therefore fails at bind time rather than
        // leaving a null field.
        view = Utils.findRequiredView(source, R.id.rl_pwd, "field 'rlPwd' and method 'onViewClick'");
        target.rlPwd = Utils.castView(view, R.id.rl_pwd, "field 'rlPwd'", RelativeLayout.class);
        viewRlPwd = view;
        // DebouncingOnClickListener ignores clicks on any debounced view until its posted
        // re-enable runs on the main thread, so a quick double tap reaches onViewClick once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.rl_resetlockpattern, "field 'rlResetLockpattern' and method 'onViewClick'");
        target.rlResetLockpattern = Utils.castView(view, R.id.rl_resetlockpattern, "field 'rlResetLockpattern'", RelativeLayout.class);
        viewRlResetLockpattern = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClick(v);
            }
        });
        // findRequiredViewAsType finds and casts in one call; it is used for views that need a
        // field but no click listener.
        target.tbLockpattern = Utils.findRequiredViewAsType(source, R.id.tb_lockpattern, "field 'tbLockpattern'", SwitchButton.class);
        view = Utils.findRequiredView(source, R.id.tb_lockpattern_btn, "field 'lockpatternBtn' and method 'onViewClick'");
        // The field is a plain View, so it is assigned without a cast.
        target.lockpatternBtn = view;
        viewLockpatternBtn = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClick(v);
            }
        });
        target.llLockfinger = Utils.findRequiredViewAsType(source, R.id.ll_lockfinger, "field 'llLockfinger'", LinearLayout.class);
        view = Utils.findRequiredView(source, R.id.tb_lockfinger_btn, "field 'lockfingerBtn' and method 'onViewClick'");
        target.lockfingerBtn = view;
        viewLockfingerBtn = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClick(v);
            }
        });
        target.tbLockfinger = Utils.findRequiredViewAsType(source, R.id.tb_lockfinger, "field 'tbLockfinger'", SwitchButton.class);
        target.tvLoginid = Utils.findRequiredViewAsType(source, R.id.tv_loginid, "field 'tvLoginid'", TextView.class);
        view = Utils.findRequiredView(source, R.id.rl_phone, "field 'rlPhone' and method 'onViewClick'");
        target.rlPhone = Utils.castView(view, R.id.rl_phone, "field 'rlPhone'", RelativeLayout.class);
        viewRlPhone = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.rl_face, "field 'rlFace' and method 'onViewClick'");
        target.rlFace = Utils.castView(view, R.id.rl_face, "field 'rlFace'", RelativeLayout.class);
        viewRlFace = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClick(v);
            }
        });
        target.tvPhone = Utils.findRequiredViewAsType(source, R.id.tv_phone, "field 'tvPhone'", TextView.class);
        target.tvFace = Utils.findRequiredViewAsType(source, R.id.tv_face, "field 'tvFace'", TextView.class);
        target.rlDeviceCode = Utils.findRequiredViewAsType(source, R.id.rl_device_code, "field 'rlDeviceCode'", RelativeLayout.class);
        target.tvDeviceCode = Utils.findRequiredViewAsType(source, R.id.tv_device_code, "field 'tvDeviceCode'", TextView.class);
        view = Utils.findRequiredView(source, R.id.btn_get_device_code, "field 'btnGetDeviceCode' and method 'onViewClick'");
        target.btnGetDeviceCode = Utils.castView(view, R.id.btn_get_device_code, "field 'btnGetDeviceCode'", QMUIRoundButton.class);
        viewBtnGetDeviceCode = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClick(v);
            }
        });
        target.rlLockpattern = Utils.findRequiredViewAsType(source, R.id.rl_lockpattern, "field 'rlLockpattern'", RelativeLayout.class);
        target.tvRlLockpattern = Utils.findRequiredViewAsType(source, R.id.tv_rl_lockpattern, "field 'tvRlLockpattern'", TextView.class);
        // Click-only binding: only the listener is attached and no activity field is set.
        view = Utils.findRequiredView(source, R.id.rl_device, "method 'onViewClick'");
        viewRlDevice = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClick(v);
            }
        });
    }

    /**
     * Copies target to a local first so the instance field can be cleared before the activity's
     * view fields are set to null.
     */
    @Override
    public void unbind() {
        SecuritySettingActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.rlPwd = null;
        target.rlResetLockpattern = null;
        target.tbLockpattern = null;
        target.lockpatternBtn = null;
        target.llLockfinger = null;
        target.lockfingerBtn = null;
        target.tbLockfinger = null;
        target.tvLoginid = null;
        target.rlPhone = null;
        target.rlFace = null;
        target.tvPhone = null;
        target.tvFace = null;
        target.rlDeviceCode = null;
        target.tvDeviceCode = null;
        target.btnGetDeviceCode = null;
        target.rlLockpattern = null;
        target.tvRlLockpattern = null;

        // Removing each listener also drops that anonymous listener's captured reference to the
        // activity.
        viewRlPwd.setOnClickListener(null);
        viewRlPwd = null;
        viewRlResetLockpattern.setOnClickListener(null);
        viewRlResetLockpattern = null;
        viewLockpatternBtn.setOnClickListener(null);
        viewLockpatternBtn = null;
        viewLockfingerBtn.setOnClickListener(null);
        viewLockfingerBtn = null;
        viewRlPhone.setOnClickListener(null);
        viewRlPhone = null;
        viewRlFace.setOnClickListener(null);
        viewRlFace = null;
        viewBtnGetDeviceCode.setOnClickListener(null);
        viewBtnGetDeviceCode = null;
        viewRlDevice.setOnClickListener(null);
        viewRlDevice = null;
    }
}
