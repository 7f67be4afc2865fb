/*
 * Declares the generated binder that fills a MainActivity.DrawerViewHolder with its drawer layout
 * and left drawer container, found by id under the given root view, and clears them again on
 * unbind; ButterKnife.bind in the holder's constructor uses it, and a missing view or one of the
 * wrong type fails binding.
 */
package com.quaralia.app.view;

import android.view.View;
import android.widget.FrameLayout;

import androidx.drawerlayout.widget.DrawerLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quaralia.workplatform.dzjy.ytggzy.R;

public class MainActivity$DrawerViewHolder_ViewBinding implements Unbinder {
    public MainActivity.DrawerViewHolder target;

    public MainActivity$DrawerViewHolder_ViewBinding(MainActivity.DrawerViewHolder target, View source) {
        this.target = target;

        target.dlContainer = Utils.findRequiredViewAsType(source, R.id.dl_container, "field 'dlContainer'", DrawerLayout.class);
        target.flLeftDrawerContainer = Utils.findRequiredViewAsType(source, R.id.fl_left_drawer_container, "field 'flLeftDrawerContainer'", FrameLayout.class);
    }

    @Override
    public void unbind() {
        MainActivity.DrawerViewHolder target = this.target;
        // A binder can be cleared once only: target is nulled first, so a second unbind throws
        // instead of silently touching a released holder.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.dlContainer = null;
        target.flLeftDrawerContainer = null;
    }
}
