/*
 * Binds ContactDetailActivity's fields to views inside a source view and routes taps on the avatar
 * to the activity's click method; unbind undoes all of it. Every lookup is required and names its
 * field in the failure message. unbind works only once: a second call finds target null and throws
 * IllegalStateException.
 */
package com.quaralia.app.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quaralia.ui.widget.DrawableText;
import com.quaralia.ui.widget.FrmFrameLayout;
import com.quaralia.workplatform.dzjy.ytggzy.R;

public class ContactDetailActivity_ViewBinding implements Unbinder
{
    public ContactDetailActivity target;
    /**
     * Keeps the avatar view separately so that unbind can detach its listener after the target's
     * fields are cleared.
     */
    public View ivHeadView;

    public ContactDetailActivity_ViewBinding(ContactDetailActivity target, View source) {
        this.target = target;

        target.llInfocontainer = Utils.findRequiredViewAsType(source, R.id.ll_infocontainer, "field 'llInfocontainer'", LinearLayout.class);
        target.llMenucontainer = Utils.findRequiredViewAsType(source, R.id.ll_menucontainer, "field 'llMenucontainer'", LinearLayout.class);
        View view;
        // The avatar view is looked up once. It is cast to ImageView for ivHead and also used as
        // the click source, and its debouncing listener forwards each tap to target.click.
        view = Utils.findRequiredView(source, com.quaralia.arcface.R.id.iv_head, "field 'ivHead' and method 'click'");
        target.ivHead = Utils.castView(view, com.quaralia.arcface.R.id.iv_head, "field 'ivHead'", ImageView.class);
        ivHeadView = view;
        view.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override
            public void doClick(View v) {
                target.click(v);
            }
        });
        target.tvHead = Utils.findRequiredViewAsType(source, com.quaralia.arcface.R.id.tv_head, "field 'tvHead'", TextView.class);
        target.tvName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tvName'", DrawableText.class);
        target.tvJob = Utils.findRequiredViewAsType(source, R.id.tv_oujob, "field 'tvJob'", DrawableText.class);
        target.infoWater = Utils.findRequiredViewAsType(source, R.id.infoWater, "field 'infoWater'", FrmFrameLayout.class);
    }

    @Override
    public void unbind() {
        ContactDetailActivity target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // target is cleared before the fields, which is what makes a repeated unbind fail at the
        // check above.
        this.target = null;

        target.llInfocontainer = null;
        target.llMenucontainer = null;
        target.ivHead = null;
        target.tvHead = null;
        target.tvName = null;
        target.tvJob = null;
        target.infoWater = null;

        // Detaching the listener drops the anonymous listener's reference to the activity through
        // target.
        ivHeadView.setOnClickListener(null);
        ivHeadView = null;
    }
}
