/*
 * Binds the fragment's refresh layout, expandable list and status frame from an inflated layout,
 * failing if a view is missing. `unbind` may run once and clears those fields. It detaches no
 * listeners, because the fragment sets its own.
 */
package com.quaralia.app.view;

import android.view.View;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quaralia.ui.widget.refresh.CustomRefreshLayout;
import com.quaralia.workplatform.dzjy.ytggzy.R;

public class OfflineChatGroupFragment_ViewBinding implements Unbinder {
    /**
     * Holds the bound fragment until `unbind` clears it.
     */
    public OfflineChatGroupFragment fragment;

    public OfflineChatGroupFragment_ViewBinding(OfflineChatGroupFragment target, View source) {
        this.fragment = target;

        target.customRefreshLayout = Utils.findRequiredViewAsType(source, R.id.customRefreshLayout, "field 'customRefreshLayout'", CustomRefreshLayout.class);
        target.elv = Utils.findRequiredViewAsType(source, R.id.elv, "field 'elv'", ExpandableListView.class);
        target.flStatus = Utils.findRequiredViewAsType(source, R.id.fl_status, "field 'flStatus'", FrameLayout.class);
    }

    @Override
    public void unbind() {
        OfflineChatGroupFragment target = this.fragment;
        // A second `unbind` throws because the fragment reference was already nulled.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.fragment = null;

        target.customRefreshLayout = null;
        target.elv = null;
        target.flStatus = null;
    }
}
