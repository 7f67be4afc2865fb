/*
 * Connects MainModuleFragment to its inflated layout. The constructor looks up each required view
 * by id, stores it in the fragment's public fields and wires the edit-card button to
 * goEditCardActivity. unbind reverses this by clearing the fields and the click listener, and it
 * may run only once.
 */
package com.quaralia.app.view;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.core.widget.NestedScrollView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quaralia.ui.widget.refresh.CustomRefreshLayout;
import com.quaralia.workplatform.dzjy.ytggzy.R;

public class MainModuleFragment_ViewBinding implements Unbinder {
    public MainModuleFragment target;

    public View viewEditCard;

    public MainModuleFragment_ViewBinding(final MainModuleFragment target, View source) {
        this.target = target;

        View view;
        // Butter Knife's findRequiredViewAsType throws IllegalStateException when an id is missing
        // or has the wrong type, so the layout must contain all six views.
        target.llCardContainer = Utils.findRequiredViewAsType(source, R.id.ll_card_container, "field 'llCardContainer'", LinearLayout.class);
        target.llContainer = Utils.findRequiredViewAsType(source, com.quaralia.arcface.R.id.ll_container, "field 'llContainer'", LinearLayout.class);
        target.nsv = Utils.findRequiredViewAsType(source, R.id.nsv, "field 'nsv'", NestedScrollView.class);
        target.customRefreshLayout = Utils.findRequiredViewAsType(source, R.id.custom_refresh_layout, "field 'customRefreshLayout'", CustomRefreshLayout.class);
        target.llEditCard = Utils.findRequiredViewAsType(source, R.id.ll_edit_card, "field 'llEditCard'", LinearLayout.class);
        target.flStatus = Utils.findRequiredViewAsType(source, R.id.fl_status, "field 'flStatus'", FrameLayout.class);
        view = Utils.findRequiredView(source, R.id.qbtn_edit_card, "method 'goEditCardActivity'");
        viewEditCard = view;
        // DebouncingOnClickListener suppresses rapid repeated clicks, so one burst of taps starts
        // the editor once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.goEditCardActivity();
            }
        });
    }

    @Override
    public void unbind() {
        MainModuleFragment target = this.target;
        // The first unbind nulls target, so a second call throws here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.llCardContainer = null;
        target.llContainer = null;
        target.nsv = null;
        target.customRefreshLayout = null;
        target.llEditCard = null;
        target.flStatus = null;

        viewEditCard.setOnClickListener(null);
        viewEditCard = null;
    }
}
