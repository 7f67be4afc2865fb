/*
 * Drives a two-level collapsible list. Section headers show a title and a fold/unfold arrow; child
 * rows show a title on one of three rotating backgrounds, plus a right-hand icon.
 * ExpandableAdapter calls the create methods to inflate rows and the bind methods each time a row
 * is shown. Header binding delegates to bindFoldIcon, and child binding delegates to
 * bindRightIcon. Views are reached through holder fields that ButterKnife fills in the holder
 * constructors, so those fields are set before any bind method reads them.
 */
package com.quaralia.app.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;
import com.quaralia.app.bean.MainDrawerHeaderBean;
import com.quaralia.app.bean.MainDrawerItemBean;
import com.quaralia.arcface.R;
import com.expandable.list.widget.section.ExpandableAdapter;
import com.expandable.list.widget.section.ExpandableBase;
import modules.widget.ui.list.section.Section;
import platform.mobile.core.application.AppContext;
import com.framework.core.util.display.DensityUtils;

/**
 * description： RecyclerView的适配器实现的列表显示<br>
 */

public class MainDrawerItemAdapter extends ExpandableAdapter<MainDrawerHeaderBean, MainDrawerItemBean> {

    /**
     * Only the main package R is imported here, so the adapter's own layouts, drawables and some
     * view ids are qualified with com.quaralia.workplatform.dzjy.ytggzy.R.
     */
    public MainDrawerItemAdapter() {
        int mColor = ContextCompat.getColor(AppContext.getContext(), R.color.text_blue);
    }

    @Override
    public HeaderViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        HeaderViewHolder holder = new HeaderViewHolder(LayoutInflater.from(parent.getContext()).inflate(com.quaralia.workplatform.dzjy.ytggzy.R.layout.wpl_main_drawer_item_header, parent, false));
        // Each create method marks its holder kind in isHeader: true here, false for child rows.
        holder.isHeader = true;
        return holder;
    }

    @Override
    public ItemViewHolder onCreateItemViewHolder(ViewGroup parent) {
        Context context = parent.getContext();
        ItemViewHolder holder = new ItemViewHolder(LayoutInflater.from(context).inflate(com.quaralia.workplatform.dzjy.ytggzy.R.layout.wpl_main_drawer_item, parent, false));
        // Child icons get a 40dp start margin, written into the icon's existing MarginLayoutParams
        // before the row is first laid out.
        ViewGroup.LayoutParams layoutParams = holder.ivIcon.getLayoutParams();
        if (layoutParams == null) {
            layoutParams = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) layoutParams).setMarginStart(DensityUtils.dp2px(context, 40.0F));
        }

        holder.isHeader = false;
        return holder;
    }

    /**
     * 设置组折叠/展开ICON，默认最多只会有两张
     */
    public void bindFoldIcon(Section<MainDrawerHeaderBean, MainDrawerItemBean> group, HeaderViewHolder holder) {
        // Returns quietly when the section or holder is missing. A section with neither icon also
        // falls through every branch below, leaving ivIcon as it was.
        if (group == null || holder == null) {
            return;
        }
        Object foldIcon = group.getHeader().getFoldIcon();
        Object unfoldIcon = group.getHeader().getUnfoldIcon();
        boolean expand = group.isExpand();
        if (foldIcon != null && unfoldIcon != null) {
            // When both icons are present, the image itself shows the state: collapsed shows
            // unfoldIcon and expanded shows foldIcon, with img_arrows_btn shown while Glide loads.
            Object decoder = !expand ? unfoldIcon : foldIcon;
            RequestBuilder<Drawable> request = Glide.with(holder.itemView).load(decoder);
            request.apply(RequestOptions.noTransformation().placeholder(com.quaralia.workplatform.dzjy.ytggzy.R.drawable.img_arrows_btn));
            request.into(holder.ivIcon);
            // 清除图标旋转角度
            holder.ivIcon.setRotation(0);
        } else if (foldIcon == null && unfoldIcon != null) {
            RequestBuilder<Drawable> request = Glide.with(holder.itemView).load(unfoldIcon);
            request.apply(RequestOptions.noTransformation().placeholder(com.quaralia.workplatform.dzjy.ytggzy.R.drawable.img_arrows_btn));
            request.into(holder.ivIcon);
            // With only unfoldIcon, one image serves both states: upright when collapsed, turned
            // -90 degrees when expanded.
            if (!expand) {
                holder.ivIcon.setRotation(0);
            } else {
                holder.ivIcon.setRotation(-90);
            }
        } else if (unfoldIcon == null && foldIcon != null) {
            RequestBuilder<Drawable> request = Glide.with(holder.itemView).load(foldIcon);
            request.apply(RequestOptions.noTransformation().placeholder(com.quaralia.workplatform.dzjy.ytggzy.R.drawable.img_arrows_btn));
            request.into(holder.ivIcon);
            // With only foldIcon, the image is upright when expanded and turned 90 degrees when
            // collapsed.
            if (expand) {
                holder.ivIcon.setRotation(0);
            } else {
                holder.ivIcon.setRotation(90);
            }
        }

    }

    public void bindRightIcon(MainDrawerItemBean beanItem, ItemViewHolder holder) {
        // The right icon is loaded and made visible on every bind, so whatever visibility a
        // recycled holder carried does not matter.
        Glide.with(holder.itemView).load(beanItem.getRightIcon())
                .into(holder.ivRight);
        holder.ivRight.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBindHeaderViewHolder(ExpandableBase.BaseViewHolder viewHolder, int parentPos, Section<MainDrawerHeaderBean, MainDrawerItemBean> group) {
        // The base class binds first; the instanceof check limits the styling to holders this
        // adapter created.
        super.onBindHeaderViewHolder(viewHolder, parentPos, group);
        if (viewHolder instanceof HeaderViewHolder) {
            MainDrawerHeaderBean bean = group.getHeader();
            HeaderViewHolder holder = (HeaderViewHolder) viewHolder;
            bindFoldIcon(group, holder);
            holder.tvText.setText(bean.getTitle());
        }

    }

    @Override
    public void onBindItemViewHolder(ExpandableBase.BaseViewHolder viewHolder, int parentPos, Section<MainDrawerHeaderBean, MainDrawerItemBean> group, int childPos) {
        super.onBindItemViewHolder(viewHolder, parentPos, group, childPos);
        if (viewHolder instanceof ItemViewHolder) {
            // childPos indexes into the section's own items, not the flat list.
            MainDrawerItemBean itemBeanData = group.getItemAt(childPos);

            ItemViewHolder itemViewHolder = (ItemViewHolder) viewHolder;
            itemViewHolder.tvText.setText(itemBeanData.getTitle());
            // Backgrounds cycle every three children. childPos 0, 3 and 6 take the tbr pair, 1 and
            // 4 the zbr pair, and 2 and 5 the zbdl pair; for example, childPos 4 gives 4 % 3 = 1.
            // Background and icon are set together, so a recycled row never mixes pairs.
            int index = childPos % 3;

            if (index == 0) {
                itemViewHolder.clBg.setBackgroundResource(com.quaralia.workplatform.dzjy.ytggzy.R.mipmap.img_home_bg_tbr);
                itemViewHolder.ivIcon.setBackgroundResource(com.quaralia.workplatform.dzjy.ytggzy.R.mipmap.img_home_tbr_icon);
            } else if (1 == index) {
                itemViewHolder.clBg.setBackgroundResource(com.quaralia.workplatform.dzjy.ytggzy.R.mipmap.img_home_bg_zbr);
                itemViewHolder.ivIcon.setBackgroundResource(com.quaralia.workplatform.dzjy.ytggzy.R.mipmap.img_home_zbr_icon);
            } else {
                itemViewHolder.clBg.setBackgroundResource(com.quaralia.workplatform.dzjy.ytggzy.R.mipmap.img_home_bg_zbdl);
                itemViewHolder.ivIcon.setBackgroundResource(com.quaralia.workplatform.dzjy.ytggzy.R.mipmap.img_home_zbdl_icon);
            }
            bindRightIcon(itemBeanData, itemViewHolder);

        }
    }

    /**
     * 可折叠的子
     */
    public static class ItemViewHolder extends ExpandableBase.BaseViewHolder {

        /**
         * ButterKnife.bind in the constructor fills these fields, and unbind of the matching
         * _ViewBinding class clears them. The ids draw on both the main-package R and the arcface
         * R.
         */
        @BindView(com.quaralia.workplatform.dzjy.ytggzy.R.id.iv_icon)
        public ImageView ivIcon;
        @BindView(R.id.tv_text)
        public TextView tvText;
        @BindView(com.quaralia.workplatform.dzjy.ytggzy.R.id.iv_right_icon)
        public ImageView ivRightIcon;
        @BindView(R.id.iv_right)
        public ImageView ivRight;

        @BindView(com.quaralia.workplatform.dzjy.ytggzy.R.id.cl_bg)
        public ConstraintLayout clBg;

        public ItemViewHolder(View view) {
            super(view);
            // Binding in the constructor makes every field non-null before the adapter's bind
            // methods run; a missing view throws here instead.
            ButterKnife.bind(this, view);
        }
    }

    /**
     * 可折叠的父
     */
    public static class HeaderViewHolder extends ExpandableBase.BaseViewHolder {

        /**
         * Header rows carry only the arrow icon and the title.
         */
        @BindView(com.quaralia.workplatform.dzjy.ytggzy.R.id.iv_icon)
        public ImageView ivIcon;
        @BindView(R.id.tv_text)
        public TextView tvText;

        public HeaderViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }

}
