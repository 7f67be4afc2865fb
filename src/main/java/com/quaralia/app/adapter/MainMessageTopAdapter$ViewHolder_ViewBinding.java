/*
 * Binds the three views of a message top-area row holder: the constructor finds each one by id in
 * the row view and stores it in the holder, and Butter Knife's required lookup fails when a view
 * is missing or of the wrong type. unbind clears those fields again.
 */
package com.quaralia.app.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

import butterknife.internal.Utils;

import com.quaralia.arcface.R;
import com.makeramen.roundedimageview.RoundedImageView;

public class MainMessageTopAdapter$ViewHolder_ViewBinding implements Unbinder {
    public MainMessageTopAdapter.ViewHolder holder;

    public MainMessageTopAdapter$ViewHolder_ViewBinding(MainMessageTopAdapter.ViewHolder holder, View view) {
        this.holder = holder;
        holder.ivHead = Utils.findRequiredViewAsType(view, R.id.iv_head, "field 'ivHead'", RoundedImageView.class);
        holder.tvHead = Utils.findRequiredViewAsType(view, R.id.tv_head, "field 'tvHead'", TextView.class);
        holder.tvName = Utils.findRequiredViewAsType(view, com.quaralia.workplatform.dzjy.ytggzy.R.id.tv_name, "field 'tvName'", TextView.class);
    }

    @Override
    public void unbind() {
        MainMessageTopAdapter.ViewHolder holder = this.holder;
        // A second unbind finds holder already null and throws, so each binding can be unbound
        // only once.
        if (holder == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.holder = null;

        holder.ivHead = null;
        holder.tvHead = null;
        holder.tvName = null;
    }
}
