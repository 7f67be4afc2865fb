/*
 * Binds `MessageSetActivity`'s switches and rows from an inflated layout and wires the two
 * clickable rows to its `onClick`. Each click listener is debounced, so rapid repeat taps are
 * collapsed. The binder keeps its own references to the two clickable views so `unbind` can detach
 * their listeners. `unbind` then clears the activity fields.
 */
package com.quaralia.app.view;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quaralia.ui.widget.SwitchButton;
import com.quaralia.workplatform.dzjy.ytggzy.R;

public class MessageSetActivity_ViewBinding implements Unbinder {
    public MessageSetActivity target;

    /**
     * Held only so `unbind` can remove the listener; the same view is also stored in the activity
     * as `rlIngnoreAll`.
     */
    public View ignoreAllView;
    /**
     * The clear row has no activity field, so this reference is the only way to detach its
     * listener later.
     */
    public View messageClearView;

    public MessageSetActivity_ViewBinding(final MessageSetActivity target, View source) {
        this.target = target;

        target.tbTop = Utils.findRequiredViewAsType(source, R.id.tb_message_top, "field 'tbTop'", SwitchButton.class);
        target.tbNoDisturb = Utils.findRequiredViewAsType(source, R.id.tb_message_nodisturb, "field 'tbNoDisturb'", SwitchButton.class);
        target.tvMessageClear = Utils.findRequiredViewAsType(source, R.id.tv_message_clear, "field 'tvMessageClear'", TextView.class);


        View view;
        // One lookup serves both the field binding and the click binding, so the view is fetched
        // once and then cast.
        view = Utils.findRequiredView(source, R.id.rl_ingnore_all, "field 'rlIngnoreAll' and method 'onClick'");
        target.rlIngnoreAll = Utils.castView(view, R.id.rl_ingnore_all, "field 'rlIngnoreAll'", LinearLayout.class);
        ignoreAllView = view;
        // Clicks are forwarded with the tapped view, so `onClick` can switch on its id.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.rl_message_clear, "method 'onClick'");
        messageClearView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
    }

    @Override
    public void unbind() {
        MessageSetActivity target = this.target;
        // `unbind` may run once; a second call throws because the target was cleared.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tbTop = null;
        target.tbNoDisturb = null;
        target.tvMessageClear = null;
        target.rlIngnoreAll = null;

        // Removing the listeners stops the rows from keeping the activity reachable after
        // unbinding.
        ignoreAllView.setOnClickListener(null);
        ignoreAllView = null;
        messageClearView.setOnClickListener(null);
        messageClearView = null;
    }
}
