/*
 * Binds the fragment's annotated view fields by id from the inflated root view and sets them back
 * to null on unbind.
 */
package com.quaralia.app.view;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quaralia.arcface.R;

public class OfflineContactFragment_ViewBinding implements Unbinder {
  /**
   * Bound fragment; it stays set from construction until unbind, which clears it.
   */
  public OfflineContactFragment target;

  public OfflineContactFragment_ViewBinding(OfflineContactFragment target, View source) {
    this.target = target;

    // Utils.findRequiredView throws when an id is absent from source, quoting the field name, so a
    // layout missing any of these views fails at bind time instead of later.
    target.viewSlide = Utils.findRequiredView(source, R.id.view_slide, "field 'viewSlide'");
    target.llSlide = Utils.findRequiredViewAsType(source, com.quaralia.workplatform.dzjy.ytggzy.R.id.ll_slide, "field 'llSlide'", LinearLayout.class);
    target.tvOrg = Utils.findRequiredViewAsType(source, com.quaralia.workplatform.dzjy.ytggzy.R.id.tv_org, "field 'tvOrg'", TextView.class);
    target.tvMyOU = Utils.findRequiredViewAsType(source, com.quaralia.workplatform.dzjy.ytggzy.R.id.tv_myou, "field 'tvMyOU'", TextView.class);
    target.tvRecent = Utils.findRequiredViewAsType(source, com.quaralia.workplatform.dzjy.ytggzy.R.id.tv_recent, "field 'tvRecent'", TextView.class);
    target.tvGroup = Utils.findRequiredViewAsType(source, com.quaralia.workplatform.dzjy.ytggzy.R.id.tv_group, "field 'tvGroup'", TextView.class);
    target.tvDevice = Utils.findRequiredViewAsType(source, com.quaralia.workplatform.dzjy.ytggzy.R.id.tv_device, "field 'tvDevice'", TextView.class);
    target.pagerContainer = Utils.findRequiredViewAsType(source, com.quaralia.workplatform.dzjy.ytggzy.R.id.contact_vp, "field 'pagerContainer'", ViewPager.class);
  }

  @Override
  public void unbind() {
    OfflineContactFragment target = this.target;
    // A second call finds target null and throws, so bindings are cleared only once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After these lines the fragment's view fields are null and must not be used.
    target.viewSlide = null;
    target.llSlide = null;
    target.tvOrg = null;
    target.tvMyOU = null;
    target.tvRecent = null;
    target.tvGroup = null;
    target.tvDevice = null;
    target.pagerContainer = null;
  }
}
