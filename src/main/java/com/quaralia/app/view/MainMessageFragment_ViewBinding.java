/*
 * Connects MainMessageFragment's bound fields to views found by id under the given root and wires
 * two row clicks to its methods. The constructor sets every field, and each required lookup throws
 * if the id is absent or of the wrong type. The desktop-login row calls goLogOutPc and the IM row
 * calls reLoginIM through debouncing listeners. unbind nulls the same fields and detaches both
 * listeners, and a second call throws.
 */
package com.quaralia.app.view;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quaralia.ui.widget.refresh.CustomRefreshLayout;
import com.quaralia.workplatform.dzjy.ytggzy.R;

public class MainMessageFragment_ViewBinding implements Unbinder {
    /**
     * Cleared first in unbind, which is how a repeated unbind is detected.
     */
    public MainMessageFragment target;

    /**
     * The two clickable rows are kept so unbind can remove their listeners after the fragment's
     * fields are nulled.
     */
    public View pcStateView;
    public View imStateView;

    public MainMessageFragment_ViewBinding(final MainMessageFragment target, View source) {
        this.target = target;

        target.tvPcState =
                Utils.findRequiredViewAsType(source, R.id.tv_PcState, "field 'tvPcState'", TextView.class);
        target.llPcTip =
                Utils.findRequiredViewAsType(source, R.id.ll_pc_tip, "field 'llPcTip'", LinearLayout.class);
        // Looked up once and then cast, because this view serves both a field and a click method;
        // the message names both for the failure case.
        View pcView = Utils.findRequiredView(source, R.id.ll_pcState, "field 'llPcState' and method 'goLogOutPc'");
        target.llPcState =
                Utils.castView(pcView, R.id.ll_pcState, "field 'llPcState'", LinearLayout.class);
        pcStateView = pcView;
        // The debouncing listener drops a second tap that arrives while the first is still being
        // handled.
        pcView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.goLogOutPc();
            }
        });
        target.linePcState =
                Utils.findRequiredView(source, R.id.line_pcState, "field 'linePcState'");
        target.ivIMState =
                Utils.findRequiredViewAsType(source, R.id.iv_IMState, "field 'ivIMState'", ImageView.class);
        target.tvIMState =
                Utils.findRequiredViewAsType(source, R.id.tv_IMState, "field 'tvIMState'", TextView.class);
        View imView = Utils.findRequiredView(source, R.id.ll_IMState, "field 'llIMState' and method 'reLoginIM'");
        target.llIMState =
                Utils.castView(imView, R.id.ll_IMState, "field 'llIMState'", LinearLayout.class);
        imStateView = imView;
        imView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.reLoginIM();
            }
        });
        target.lineIMState =
                Utils.findRequiredView(source, R.id.line_IMState, "field 'lineIMState'");
        target.tvTopTip =
                Utils.findRequiredViewAsType(source, R.id.tv_top_tip, "field 'tvTopTip'", TextView.class);
        target.rvTop =
                Utils.findRequiredViewAsType(source, R.id.rv_top, "field 'rvTop'", RecyclerView.class);
        target.rvModule =
                Utils.findRequiredViewAsType(source, R.id.rv_module, "field 'rvModule'", RecyclerView.class);
        target.customRefreshLayout =
                Utils.findRequiredViewAsType(source, R.id.customRefreshLayout, "field 'customRefreshLayout'", CustomRefreshLayout.class);
        target.llMainContent =
                Utils.findRequiredViewAsType(source, R.id.ll_main_content, "field 'llMainContent'", LinearLayout.class);
        target.flStatus =
                Utils.findRequiredViewAsType(source, R.id.fl_status, "field 'flStatus'", FrameLayout.class);
        target.rvMessageType =
                Utils.findRequiredViewAsType(source, R.id.rv_message_type, "field 'rvMessageType'", RecyclerView.class);
        target.cvMessageType =
                Utils.findRequiredViewAsType(source, R.id.cv_message_type, "field 'cvMessageType'", CardView.class);
        target.flMessageType =
                Utils.findRequiredViewAsType(source, R.id.fl_message_type, "field 'flMessageType'", FrameLayout.class);
    }

    @Override
    public void unbind() {
        // A local copy keeps the fragment reachable for nulling fields after the binding lets go
        // of it.
        MainMessageFragment target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.tvPcState = null;
        target.llPcTip = null;
        target.llPcState = null;
        target.linePcState = null;
        target.ivIMState = null;
        target.tvIMState = null;
        target.llIMState = null;
        target.lineIMState = null;
        target.tvTopTip = null;
        target.rvTop = null;
        target.rvModule = null;
        target.customRefreshLayout = null;
        target.llMainContent = null;
        target.flStatus = null;
        target.rvMessageType = null;
        target.cvMessageType = null;
        target.flMessageType = null;

        // Listeners are removed so the rows stop holding the fragment through their click
        // handlers.
        pcStateView.setOnClickListener(null);
        pcStateView = null;
        imStateView.setOnClickListener(null);
        imStateView = null;
    }
}
