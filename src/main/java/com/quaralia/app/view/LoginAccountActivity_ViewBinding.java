/*
 * Finds each @BindView field of LoginAccountActivity in the inflated view and casts it to the
 * field's declared type. A missing id fails with an exception whose message names the field.
 * unbind nulls every field once and throws on any later call.
 */
package com.quaralia.app.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quaralia.ui.widget.NbEditText;
import com.quaralia.workplatform.dzjy.ytggzy.R;
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton;

public class LoginAccountActivity_ViewBinding implements Unbinder {
  public LoginAccountActivity target;

  public LoginAccountActivity_ViewBinding(LoginAccountActivity target, View source) {
    this.target = target;

    target.tvLoginTitle = Utils.findRequiredViewAsType(source, R.id.tv_login_title, "field 'tvLoginTitle'", TextView.class);
    target.tvLoginWelcome = Utils.findRequiredViewAsType(source, R.id.tv_login_welcome, "field 'tvLoginWelcome'", TextView.class);
    target.ivLoginRed = Utils.findRequiredViewAsType(source, R.id.iv_login_red, "field 'ivLoginRed'", ImageView.class);
    target.tvLoginAccount = Utils.findRequiredViewAsType(source, R.id.tv_login_account, "field 'tvLoginAccount'", TextView.class);
    // iv_clear comes from the com.quaralia.arcface R class, matching the field's @BindView.
    target.ivClear = Utils.findRequiredViewAsType(source, com.quaralia.arcface.R.id.iv_clear, "field 'ivClear'", ImageView.class);
    target.ivPullDown = Utils.findRequiredViewAsType(source, R.id.iv_pull_down, "field 'ivPullDown'", ImageView.class);
    target.etLoginAccount = Utils.findRequiredViewAsType(source, R.id.et_login_account, "field 'etLoginAccount'", NbEditText.class);
    // vLineAccount is declared as a plain View, so it is fetched without a typed cast.
    target.vLineAccount = Utils.findRequiredView(source, R.id.v_line_account, "field 'vLineAccount'");
    target.btnNext = Utils.findRequiredViewAsType(source, R.id.btn_next, "field 'btnNext'", QMUIRoundButton.class);
    target.rvAccount = Utils.findRequiredViewAsType(source, R.id.rv_account, "field 'rvAccount'", RecyclerView.class);
    target.tvPlatformConfig = Utils.findRequiredViewAsType(source, R.id.tv_platform_config, "field 'tvPlatformConfig'", TextView.class);
    target.tvAppVersion = Utils.findRequiredViewAsType(source, R.id.tv_app_version, "field 'tvAppVersion'", TextView.class);
  }

  @Override
  public void unbind() {
    LoginAccountActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is cleared before the fields are, so a repeated unbind hits the check above.
    this.target = null;

    target.tvLoginTitle = null;
    target.tvLoginWelcome = null;
    target.ivLoginRed = null;
    target.tvLoginAccount = null;
    target.ivClear = null;
    target.ivPullDown = null;
    target.etLoginAccount = null;
    target.vLineAccount = null;
    target.btnNext = null;
    target.rvAccount = null;
    target.tvPlatformConfig = null;
    target.tvAppVersion = null;
  }
}
