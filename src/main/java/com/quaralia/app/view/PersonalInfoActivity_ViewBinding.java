/*
 * Connects the profile activity's annotated fields to views in the inflated layout and sends
 * clicks on the rl_head row to changeHeadPhoto. The clickable row is held in headView so unbind
 * can remove its listener when it nulls the other fields. Any missing view makes binding throw at
 * once, naming the field or method it was meant for.
 */
package com.quaralia.app.view;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quaralia.arcface.R;
import com.quaralia.ui.widget.SafeTextView;
import com.makeramen.roundedimageview.RoundedImageView;

public class PersonalInfoActivity_ViewBinding implements Unbinder {
  /**
   * Bound activity; unbind sets it to null, and a second unbind then throws.
   */
  public PersonalInfoActivity target;

  public View headView;

  public PersonalInfoActivity_ViewBinding(final PersonalInfoActivity target, View source) {
    this.target = target;

    View view;
    target.iv_head = Utils.findRequiredViewAsType(source, R.id.iv_head, "field 'iv_head'", RoundedImageView.class);
    target.tv_head = Utils.findRequiredViewAsType(source, R.id.tv_head, "field 'tv_head'", TextView.class);
    target.tv_name = Utils.findRequiredViewAsType(source, com.quaralia.workplatform.dzjy.ytggzy.R.id.tv_name, "field 'tv_name'", TextView.class);
    target.tv_dept = Utils.findRequiredViewAsType(source, com.quaralia.workplatform.dzjy.ytggzy.R.id.tv_dept, "field 'tv_dept'", TextView.class);
    target.tv_title = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tv_title'", TextView.class);
    target.tv_sex = Utils.findRequiredViewAsType(source, com.quaralia.workplatform.dzjy.ytggzy.R.id.tv_sex, "field 'tv_sex'", TextView.class);
    target.tv_phone = Utils.findRequiredViewAsType(source, com.quaralia.workplatform.dzjy.ytggzy.R.id.tv_phone, "field 'tv_phone'", SafeTextView.class);
    target.llParent = Utils.findRequiredViewAsType(source, com.quaralia.workplatform.dzjy.ytggzy.R.id.ll_parent, "field 'llParent'", LinearLayout.class);


    // The row is looked up as required too; the description names the method it feeds if the
    // lookup fails.
    view = Utils.findRequiredView(source, com.quaralia.workplatform.dzjy.ytggzy.R.id.rl_head, "method 'changeHeadPhoto'");
    headView = view;
    // DebouncingOnClickListener drops taps that follow each other too quickly, so a fast double
    // tap calls changeHeadPhoto once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.changeHeadPhoto();
      }
    });
  }

  @Override
  public void unbind() {
    PersonalInfoActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.iv_head = null;
    target.tv_head = null;
    target.tv_name = null;
    target.tv_dept = null;
    target.tv_title = null;
    target.tv_sex = null;
    target.tv_phone = null;
    target.llParent = null;

    // The listener is detached before headView is dropped, so the row no longer reaches the
    // activity through it.
    headView.setOnClickListener(null);
    headView = null;
  }
}
