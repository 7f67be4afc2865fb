/*
 * Fills the twelve view fields of a message-row holder from its inflated row and nulls them all on
 * unbind. Each findRequiredViewAsType call throws IllegalStateException naming the field if the id
 * is absent or the view has another type. The row layout must therefore contain every id, drawn
 * from both the arcface R and the main-package R. Calling unbind twice throws, because target is
 * cleared first.
 */
package com.quaralia.app.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quaralia.arcface.R;
import com.quaralia.ui.widget.BadgeView;
import com.makeramen.roundedimageview.RoundedImageView;

public class MainMessageAdapter$ViewHolder_ViewBinding implements Unbinder {
  public MainMessageAdapter.ViewHolder target;

  public MainMessageAdapter$ViewHolder_ViewBinding(MainMessageAdapter.ViewHolder target, View source) {
    this.target = target;

    target.ivHead = Utils.findRequiredViewAsType(source, R.id.iv_head, "field 'ivHead'", RoundedImageView.class);
    target.tvHead = Utils.findRequiredViewAsType(source, R.id.tv_head, "field 'tvHead'", TextView.class);
    target.tvContent = Utils.findRequiredViewAsType(source, R.id.tv_content, "field 'tvContent'", TextView.class);
    target.tvDatetime = Utils.findRequiredViewAsType(source, com.quaralia.workplatform.dzjy.ytggzy.R.id.tv_datetime, "field 'tvDatetime'", TextView.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.rlTitle = Utils.findRequiredViewAsType(source, R.id.rl_title, "field 'rlTitle'", RelativeLayout.class);
    target.llLastline = Utils.findRequiredViewAsType(source, R.id.ll_lastline, "field 'llLastline'", LinearLayout.class);
    target.ivOverhead = Utils.findRequiredViewAsType(source, com.quaralia.workplatform.dzjy.ytggzy.R.id.iv_overhead, "field 'ivOverhead'", ImageView.class);
    // tvTips must be a BadgeView, because the adapter calls its setNormalStyle and setMutedStyle.
    target.tvTips = Utils.findRequiredViewAsType(source, com.quaralia.workplatform.dzjy.ytggzy.R.id.tv_tips, "field 'tvTips'", BadgeView.class);
    target.tvTag = Utils.findRequiredViewAsType(source, com.quaralia.workplatform.dzjy.ytggzy.R.id.tv_tag, "field 'tvTag'", TextView.class);
    target.ivNodisturb = Utils.findRequiredViewAsType(source, com.quaralia.workplatform.dzjy.ytggzy.R.id.iv_nodisturb, "field 'ivNodisturb'", ImageView.class);
    target.layRoot = Utils.findRequiredViewAsType(source, com.quaralia.workplatform.dzjy.ytggzy.R.id.lay_root, "field 'layRoot'", ConstraintLayout.class);
  }

  @Override
  public void unbind() {
    MainMessageAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target before nulling the fields makes any later unbind hit the check above.
    this.target = null;

    target.ivHead = null;
    target.tvHead = null;
    target.tvContent = null;
    target.tvDatetime = null;
    target.tvTitle = null;
    target.rlTitle = null;
    target.llLastline = null;
    target.ivOverhead = null;
    target.tvTips = null;
    target.tvTag = null;
    target.ivNodisturb = null;
    target.layRoot = null;
  }
}
