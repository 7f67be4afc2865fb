/*
 * Looks up the five views of a child row, stores them in the holder's public fields, and nulls
 * them again on unbind so the holder stops referencing the row's views.
 */
package com.quaralia.app.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quaralia.workplatform.dzjy.ytggzy.R;

public class MainDrawerItemAdapter$ItemViewHolder_ViewBinding implements Unbinder {
  public MainDrawerItemAdapter.ItemViewHolder target;

  public MainDrawerItemAdapter$ItemViewHolder_ViewBinding(MainDrawerItemAdapter.ItemViewHolder target,
                                                          View source) {
    this.target = target;

    // Each lookup throws IllegalStateException naming the field when the id is absent or the view
    // has another type. The ids come from two different R classes, so the inflated layout must
    // contain both sets.
    target.ivIcon = Utils.findRequiredViewAsType(source, R.id.iv_icon, "field 'ivIcon'", ImageView.class);
    target.tvText = Utils.findRequiredViewAsType(source, com.quaralia.arcface.R.id.tv_text, "field 'tvText'", TextView.class);
    target.ivRightIcon = Utils.findRequiredViewAsType(source, R.id.iv_right_icon, "field 'ivRightIcon'", ImageView.class);
    target.ivRight = Utils.findRequiredViewAsType(source, com.quaralia.arcface.R.id.iv_right, "field 'ivRight'", ImageView.class);
    target.clBg = Utils.findRequiredViewAsType(source, R.id.cl_bg, "field 'clBg'", ConstraintLayout.class);
  }

  @Override
  public void unbind() {
    MainDrawerItemAdapter.ItemViewHolder target = this.target;
    // A second unbind reaches this check with target already null and fails at once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivIcon = null;
    target.tvText = null;
    target.ivRightIcon = null;
    target.ivRight = null;
    target.clBg = null;
  }
}
