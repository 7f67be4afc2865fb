/*
 * Binds tv_mq into BJMMainFragment and sends its clicks to onClick. unbind clears the field and
 * the listener, and throws if called a second time.
 */
package com.quaralia.app.project.view;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quaralia.workplatform.dzjy.ytggzy.R;

public class BJMMainFragment_ViewBinding implements Unbinder {
    public BJMMainFragment target;

    public View tvMqView;

    public BJMMainFragment_ViewBinding(final BJMMainFragment target, View source) {
        this.target = target;

        View view;
        view = Utils.findRequiredView(source, R.id.tv_mq, "field 'tvMq' and method 'onClick'");
        target.tvMq = Utils.castView(view, R.id.tv_mq, "", TextView.class);
        tvMqView = view;
        // The debouncing listener merges rapid repeated taps into one onClick.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
    }

    @Override
    public void unbind() {
        BJMMainFragment target = this.target;
        // target is cleared first, so a repeated unbind ends here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tvMq = null;

        // Removing the listener drops the view's reference back to the fragment.
        tvMqView.setOnClickListener(null);
        tvMqView = null;
    }
}
