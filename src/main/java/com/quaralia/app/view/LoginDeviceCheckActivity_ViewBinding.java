/*
 * Binds four views of LoginDeviceCheckActivity. For iv_back and iv_title_icon it also sends clicks
 * to onViewClicked through a DebouncingOnClickListener, which filters rapid repeat clicks. Those
 * two views are kept in backView and titleIconView so unbind can detach their listeners. Ids come
 * from two R classes: the imported one for iv_back, and the fully qualified one for the other
 * three.
 */
package com.quaralia.app.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quaralia.arcface.R;

public class LoginDeviceCheckActivity_ViewBinding implements Unbinder {
  public LoginDeviceCheckActivity target;

  public View backView;

  public View titleIconView;

  public LoginDeviceCheckActivity_ViewBinding(LoginDeviceCheckActivity target, View source) {
    this.target = target;

    View view;
    // Each clickable view is found once, cast into its field and remembered for unbind.
    view = Utils.findRequiredView(source, R.id.iv_back, "field 'ivBack' and method 'onViewClicked'");
    target.ivBack = Utils.castView(view, R.id.iv_back, "field 'ivBack'", ImageView.class);
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, com.quaralia.workplatform.dzjy.ytggzy.R.id.iv_title_icon, "field 'ivTitleIcon' and method 'onViewClicked'");
    target.ivTitleIcon = Utils.castView(view, com.quaralia.workplatform.dzjy.ytggzy.R.id.iv_title_icon, "field 'ivTitleIcon'", ImageView.class);
    titleIconView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    target.tvTipTitle = Utils.findRequiredViewAsType(source, com.quaralia.workplatform.dzjy.ytggzy.R.id.tv_tip_title, "field 'tvTipTitle'", TextView.class);
    target.llOtherWaysContainer = Utils.findRequiredViewAsType(source, com.quaralia.workplatform.dzjy.ytggzy.R.id.ll_other_ways_container, "field 'llOtherWaysContainer'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    LoginDeviceCheckActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivBack = null;
    target.ivTitleIcon = null;
    target.tvTipTitle = null;
    target.llOtherWaysContainer = null;

    // Removing the listeners means the views no longer call into the released target after unbind.
    backView.setOnClickListener(null);
    backView = null;
    titleIconView.setOnClickListener(null);
    titleIconView = null;
  }
}
