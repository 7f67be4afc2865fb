/*
 * Declares the generated binder that sets MainActivity's tab bar container, pager and big card
 * view by id from a source view, and nulls them on unbind. Utils.findRequiredViewAsType fails at
 * binding time if a view is missing or of the wrong type, so the layout has to contain all three
 * ids.
 */
package com.quaralia.app.view;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quaralia.app.widget.card.BigCardView;
import com.quaralia.ui.widget.viewpager.EpointViewPager;
import com.quaralia.workplatform.dzjy.ytggzy.R;

public class MainActivity_ViewBinding implements Unbinder {
    public MainActivity target;

    public MainActivity_ViewBinding(MainActivity target, View source) {
        this.target = target;

        target.llTabParent = Utils.findRequiredViewAsType(source, R.id.ll_bottom, "field 'llTabParent'", LinearLayout.class);
        // The pager's id comes from another module's R class, so the layout must use that module's
        // vp id.
        target.pagerContainer = Utils.findRequiredViewAsType(source, com.quaralia.arcface.R.id.vp, "field 'pagerContainer'", EpointViewPager.class);
        target.bcv = Utils.findRequiredViewAsType(source, R.id.card_view_big_card_container_root, "field 'bcv'", BigCardView.class);
    }

    @Override
    public void unbind() {
        MainActivity target = this.target;
        // Clearing the reference before the fields makes a second unbind throw rather than act on
        // a released activity.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.llTabParent = null;
        target.pagerContainer = null;
        target.bcv = null;
    }
}
