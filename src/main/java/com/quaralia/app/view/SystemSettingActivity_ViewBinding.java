/*
 * Binds views of the settings screen's layout into fields of SystemSettingActivity and routes
 * clicks from seven views to its single onViewClicked(View) handler. The constructor looks up each
 * required view by id under the given root view. Where the activity has a field for the view, the
 * constructor casts the view into it. It also keeps every clickable view in its own field of this
 * class, so unbind() can later detach that view's listener. unbind() is meant to run once after
 * construction: it clears the activity's fields and the listeners, and a second call throws.
 */
package com.quaralia.app.view;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quaralia.workplatform.dzjy.ytggzy.R;
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton;

public class SystemSettingActivity_ViewBinding implements Unbinder {
    public SystemSettingActivity target;
    /**
     * Clickable views held only so unbind() can remove their listeners. The activity has no field
     * for the phone, llv_phone, clear-cache or face-load views, so these fields are the only
     * references this binding keeps to them.
     */
    public View msgView;
    public View logoutView;
    public View noticeView;
    public View phoneView;
    public View llvPhoneView;
    public View clearCacheView;
    public View faceLoadView;

    public SystemSettingActivity_ViewBinding(SystemSettingActivity systemSettingActivity, View view) {
        this.target = systemSettingActivity;
        // findRequiredView throws if the id is absent under the root view; the description string
        // names the field and method in that error message.
        View msg = Utils.findRequiredView(view, R.id.ll_msg, "field 'llMsg' and method 'onViewClicked'");
        systemSettingActivity.llMsg = Utils.castView(msg, R.id.ll_msg, "field 'llMsg'", LinearLayout.class);
        this.msgView = msg;
        // ButterKnife's DebouncingOnClickListener ignores further clicks until the earlier click's
        // frame has been handled, so rapid taps on any bound view reach onViewClicked once.
        msg.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view2) {
                // All seven listeners forward only the clicked view, so onViewClicked has to tell
                // the sources apart by that view, for example by its id.
                systemSettingActivity.onViewClicked(view2);
            }
        });
        // Checked against TextView but given no listener; the clickable row for clearing the cache
        // is ll_clear_cache further down.
        systemSettingActivity.tvClearCache = Utils.findRequiredViewAsType(view, R.id.tv_clear_cache, "field 'tvClearCache'", TextView.class);
        View logout = Utils.findRequiredView(view, R.id.btn_logout, "field 'btnLogout' and method 'onViewClicked'");
        systemSettingActivity.btnLogout = Utils.castView(logout, R.id.btn_logout, "field 'btnLogout'", QMUIRoundButton.class);
        this.logoutView = logout;
        logout.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view2) {
                systemSettingActivity.onViewClicked(view2);
            }
        });
        systemSettingActivity.tvCache = Utils.findRequiredViewAsType(view, R.id.tv_cache, "field 'tvCache'", TextView.class);
        View notice = Utils.findRequiredView(view, R.id.ll_notice, "field 'llNotice' and method 'onViewClicked'");
        systemSettingActivity.llNotice = Utils.castView(notice, R.id.ll_notice, "field 'llNotice'", LinearLayout.class);
        this.noticeView = notice;
        notice.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view2) {
                systemSettingActivity.onViewClicked(view2);
            }
        });
        // Bound for its click only: the description names just the method, and no cast is done
        // because no activity field receives it.
        View phone = Utils.findRequiredView(view, R.id.ll_phone, "method 'onViewClicked'");
        this.phoneView = phone;
        phone.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view2) {
                systemSettingActivity.onViewClicked(view2);
            }
        });
        View llvPhone = Utils.findRequiredView(view, R.id.llv_phone, "method 'onViewClicked'");
        this.llvPhoneView = llvPhone;
        llvPhone.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view2) {
                systemSettingActivity.onViewClicked(view2);
            }
        });
        View clearCache = Utils.findRequiredView(view, R.id.ll_clear_cache, "method 'onViewClicked'");
        this.clearCacheView = clearCache;
        clearCache.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view2) {
                systemSettingActivity.onViewClicked(view2);
            }
        });
        View faceLoad = Utils.findRequiredView(view, R.id.ll_face_load, "method 'onViewClicked'");
        this.faceLoadView = faceLoad;
        faceLoad.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view2) {
                systemSettingActivity.onViewClicked(view2);
            }
        });
    }

    @Override // butterknife.Unbinder
    public void unbind() {
        // The target is copied to a local before being nulled, so the null test doubles as a bound
        // flag: a second call finds it null and throws.
        SystemSettingActivity systemSettingActivity = this.target;
        if (systemSettingActivity != null) {
            this.target = null;
            systemSettingActivity.llMsg = null;
            systemSettingActivity.tvClearCache = null;
            systemSettingActivity.btnLogout = null;
            systemSettingActivity.tvCache = null;
            systemSettingActivity.llNotice = null;
            // Removing each listener breaks the link from the view back to the activity, which the
            // anonymous listener captures.
            this.msgView.setOnClickListener(null);
            this.msgView = null;
            this.logoutView.setOnClickListener(null);
            this.logoutView = null;
            this.noticeView.setOnClickListener(null);
            this.noticeView = null;
            this.phoneView.setOnClickListener(null);
            this.phoneView = null;
            this.llvPhoneView.setOnClickListener(null);
            this.llvPhoneView = null;
            this.clearCacheView.setOnClickListener(null);
            this.clearCacheView = null;
            this.faceLoadView.setOnClickListener(null);
            this.faceLoadView = null;
            return;
        }
        throw new IllegalStateException("Bindings already cleared.");
    }
}
