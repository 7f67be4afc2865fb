/*
 * A card that shows one module as an icon and a name, with an enter group whose clicks go to a
 * listener the caller supplies. initView inflates the card layout into contentLayout and then
 * binds the annotated fields. The setters therefore work only after initView has run.
 */
package com.quaralia.app.widget.card.gridcard;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.quaralia.workplatform.dzjy.ytggzy.R;
import com.qmuiteam.qmui.widget.QMUIRadiusImageView;

public class ModuleCard_One extends AbsGridCardView {

    @BindView(R.id.group_enter)
    public Group groupEnter;

    @BindView(R.id.iv_enter)
    public ImageView ivEnter;

    @BindView(R.id.qiv_icon)
    public QMUIRadiusImageView qivIcon;

    @BindView(R.id.tv_enter)
    public TextView tvEnter;

    @BindView(R.id.tv_name)
    public TextView tvName;

    public ModuleCard_One(Context context) {
        super(context);
    }

    public ModuleCard_One(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public ModuleCard_One(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
    }

    @Override
    public void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.wpl_card_one_module, this.contentLayout, true);
        // Binding comes after inflation so the required ids resolve within the inflated layout;
        // binding earlier would make those lookups throw.
        ButterKnife.bind(this);
    }

    public QMUIRadiusImageView getQivIcon() {
        return this.qivIcon;
    }

    public TextView getTvName() {
        return this.tvName;
    }

    public void setModuleIcon(Object icon) {
        // The Glide request is tied to this view's lifecycle, and icon may be any model Glide can
        // load.
        Glide.with(this).load(icon).into(this.qivIcon);
    }

    public void setModuleName(String name) {
        this.tvName.setText(name);
    }

    public void setOnClickEnterListener(View.OnClickListener onClickListener) {
        this.groupEnter.setOnClickListener(onClickListener);
    }
}
