/*
 * Connects `MessageHistoryActivity`'s five view fields to the views of an inflated layout and
 * later clears them. The constructor looks up each view by id and fails if one is missing or has
 * the wrong type. `unbind` releases the references once.
 */
package com.quaralia.app.view;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quaralia.arcface.R;

public class MessageHistoryActivity_ViewBinding implements Unbinder {
    public MessageHistoryActivity target;

    public MessageHistoryActivity_ViewBinding(MessageHistoryActivity target, View source) {
        this.target = target;

        // The slider is bound as a plain `View` because the activity only animates its
        // translation.
        target.viewSlide = Utils.findRequiredView(source, R.id.view_slide, "field 'viewSlide'");
        target.llSlide = Utils.findRequiredViewAsType(source, com.quaralia.workplatform.dzjy.ytggzy.R.id.ll_slide, "field 'llSlide'", LinearLayout.class);
        target.tvUnreadMsg = Utils.findRequiredViewAsType(source, com.quaralia.workplatform.dzjy.ytggzy.R.id.tv_unread_msg, "field 'tvUnreadMsg'", TextView.class);
        target.tvAllMessage = Utils.findRequiredViewAsType(source, com.quaralia.workplatform.dzjy.ytggzy.R.id.tv_all_message, "field 'tvAllMessage'", TextView.class);
        target.pagerContainer = Utils.findRequiredViewAsType(source, com.quaralia.workplatform.dzjy.ytggzy.R.id.msg_vp, "field 'pagerContainer'", ViewPager.class);
    }

    @Override
    public void unbind() {
        MessageHistoryActivity target = this.target;
        // A second `unbind` throws because the target reference was already set to null by the
        // first.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling the fields drops the activity's references to the view tree.
        target.viewSlide = null;
        target.llSlide = null;
        target.tvUnreadMsg = null;
        target.tvAllMessage = null;
        target.pagerContainer = null;
    }
}
