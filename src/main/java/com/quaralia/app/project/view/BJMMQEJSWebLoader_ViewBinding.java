/*
 * Binds BJMMQEJSWebLoader's annotated view fields, using its window decor view by default, and
 * sends tv_mq clicks to its onClick. unbind reverses this and may be called only once.
 */
package com.quaralia.app.project.view;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Unbinder;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quaralia.app.project.widget.move.DragView;
import com.quaralia.workplatform.dzjy.ytggzy.R;

public class BJMMQEJSWebLoader_ViewBinding implements Unbinder {
    public BJMMQEJSWebLoader target;

    public View tvMqView;

    public BJMMQEJSWebLoader_ViewBinding(BJMMQEJSWebLoader target) {
        // With no source given, the activity's decor view is searched.
        this(target, target.getWindow().getDecorView());
    }

    public BJMMQEJSWebLoader_ViewBinding(final BJMMQEJSWebLoader target, View source) {
        this.target = target;

        View view;
        target.frmLayout = Utils.findRequiredViewAsType(source, R.id.frm_layout, "field 'frmLayout'", FrameLayout.class);
        // activity_play is resolved through the rtspplayer module's R class instead of the app's.
        target.rlActivityPlay = Utils.findRequiredViewAsType(source, com.quaralia.rtspplayer.R.id.activity_play, "field 'rlActivityPlay'", RelativeLayout.class);
        target.sp = Utils.findRequiredViewAsType(source, R.id.sp, "field 'sp'", Spinner.class);
        view = Utils.findRequiredView(source, R.id.tv_mq, "field 'tvMq' and method 'onClick'");
        target.tvMq = Utils.castView(view, R.id.tv_mq, "", TextView.class);
        tvMqView = view;
        // The debouncing listener merges rapid repeated taps so onClick does not run twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        target.mDragView = Utils.findRequiredViewAsType(source, R.id.dragview, "field 'mDragView'", DragView.class);
    }

    @Override
    public void unbind() {
        BJMMQEJSWebLoader target = this.target;
        // target is cleared first, so a second unbind throws here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.frmLayout = null;
        target.rlActivityPlay = null;
        target.sp = null;
        target.tvMq = null;
        target.mDragView = null;

        // Removing the listener drops the view's reference back to the activity.
        tvMqView.setOnClickListener(null);
        tvMqView = null;
    }
}
