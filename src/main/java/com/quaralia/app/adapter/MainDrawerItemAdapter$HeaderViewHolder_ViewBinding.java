/*
 * Binds the header holder's icon and title views from an inflated row and releases them on unbind.
 * Unbind clears target before nulling the fields, so a second unbind throws IllegalStateException
 * instead of touching a released holder.
 */
package com.quaralia.app.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quaralia.workplatform.dzjy.ytggzy.R;

public class MainDrawerItemAdapter$HeaderViewHolder_ViewBinding implements Unbinder {
  public MainDrawerItemAdapter.HeaderViewHolder target;

  public MainDrawerItemAdapter$HeaderViewHolder_ViewBinding(MainDrawerItemAdapter.HeaderViewHolder target,
                                                            View source) {
    this.target = target;

    target.ivIcon = Utils.findRequiredViewAsType(source, R.id.iv_icon, "field 'ivIcon'", ImageView.class);
    target.tvText = Utils.findRequiredViewAsType(source, com.quaralia.arcface.R.id.tv_text, "field 'tvText'", TextView.class);
  }

  @Override
  public void unbind() {
    MainDrawerItemAdapter.HeaderViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivIcon = null;
    target.tvText = null;
  }
}
