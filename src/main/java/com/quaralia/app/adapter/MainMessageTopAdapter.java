/*
 * Feeds a RecyclerView with the messages that MessageUtils.isTop accepts, showing at most
 * collapsedCount rows until a toggle row expands the list. getItemCount and getItemViewType decide
 * the rows, and each view type packs a message index and a row kind that getPosition and
 * getItemKind unpack in onCreateViewHolder and onBindViewHolder. insertSorted and updateItem add
 * or drop single messages while keeping descending send-time order. context is captured when the
 * first holder is created, and binding depends on it.
 */
package com.quaralia.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import base.framework.app.adapter.BaseMessageAdapter;
import app.message.presenter.MessageListPresenter.MessageUtils;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.quaralia.workplatform.dzjy.ytggzy.R;
import com.makeramen.roundedimageview.RoundedImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import platform.mobile.core.application.AppContext;
import base.util.image.AvatarBinder;
import lib.frame.widget.view.ViewUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 消息/应用动态页即时区
 */
public class MainMessageTopAdapter extends BaseMessageAdapter<MainMessageTopAdapter.ViewHolder> {
    /**
     * Captured from the parent in onCreateViewHolder and used by bind for images and colours; it
     * stays null until then.
     */
    public Context context;
    /** 收起状态时的消息条数 */
    public int collapsedCount = 5;
    /** 是否展开 */
    public boolean expanded = false;

    public MainMessageTopAdapter(List<Map<String, Object>> data) {
        super(data);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.iv_head)
        public RoundedImageView ivHead;

        @BindView(R.id.tv_head)
        public TextView tvHead;

        @BindView(R.id.tv_name)
        public TextView tvName;

        public ViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }

    @Override
    public void setData(List<Map<String, Object>> list) {
        this.setDataFiltered(list, true);
    }

    /**
     * With collapsedCount 5: 3 messages give 3 rows; 8 collapsed give 5 rows (4 messages plus the
     * toggle); 8 expanded give 9 rows, one being the toggle. Exactly 5 messages show all five with
     * no toggle.
     */
    @Override
    public int getItemCount() {
        int itemCount = super.getItemCount();
        if (itemCount > collapsedCount && !expanded) {
            return collapsedCount;
        } else {
            return expanded && itemCount > collapsedCount ? itemCount + 1 : itemCount;
        }
    }

    /**
     * 类型编码：位置 * 10 + 种类（1 消息条目，2 展开/收起条目）
     */
    @Override
    public int getItemViewType(int position) {
        int kind = 1;
        // The toggle takes row collapsedCount - 1 in both states once messages exceed
        // collapsedCount. Later rows shift back by one, so with 5, row 4 encodes 42 and row 5
        // encodes 41, which is message 4.
        if (super.getItemCount() > collapsedCount) {
            if (position == collapsedCount - 1) {
                kind = 2;
            }
        }

        int realPosition = position >= collapsedCount ? position - 1 : position;
        // Packing the index into the type gives each row its own view type, which lets the
        // listeners set in onCreateViewHolder read the message index from viewType alone.
        return realPosition * 10 + kind;
    }

    /**
     * Inserts before the first stored message whose send time, compared as a string, is less than
     * or equal to the new one, so ties go first. For example, stored "10","08" and new "09" give
     * 1. With no match, including an empty list, it appends. It does not notify.
     */
    public int insertSorted(Map<String, Object> message) {
        int insertPosition = items.size();
        for (int i = 0; i < items.size(); i++) {
            String sendTime = MessageUtils.getSendTime(items.get(i), false);
            if (MessageUtils.getSendTime(message, false).compareTo(sendTime) >= 0) {
                insertPosition = i;
                break;
            }
        }
        items.add(insertPosition, message);
        return insertPosition;
    }

    /**
     * 41 gives index 4.
     */
    public int getPosition(int viewType) {
        return viewType / 10;
    }

    /**
     * 41 gives kind 1 and 42 gives kind 2.
     */
    public int getItemKind(int viewType) {
        return viewType % 10;
    }

    /**
     * true adds the message only when it is absent, and false removes it only when present. A
     * single-row notify is used only while the list stays under collapsedCount; past that, the
     * toggle row and truncation may change, so everything is refreshed.
     */
    public void updateItem(Map<String, Object> message, boolean isTop) {
        if (isTop) {
            if (!items.contains(message)) {
                int insertPosition = insertSorted(message);
                if (items.size() < collapsedCount) {
                    notifyItemInserted(insertPosition);
                } else {
                    notifyDataSetChanged();
                }
            }
        } else {
            int removePosition = items.indexOf(message);
            if (removePosition >= 0) {
                items.remove(removePosition);
                if (items.size() < collapsedCount) {
                    notifyItemRemoved(removePosition);
                } else {
                    notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public void onBindViewHolder(ViewHolder vh, int position) {
        int viewType = getItemViewType(position);
        int kind = getItemKind(viewType);

        // The toggle row rotates the icon 180 when expanded, so the rotation is reset before every
        // bind.
        vh.ivHead.setRotation(0);
        if (kind == 2) {
            // 展开或合上标签
            Glide.with(context).load(R.mipmap.img_contacts_btn_top_down).into(vh.ivHead);
            if (expanded) {
                vh.ivHead.setRotation(180);
                vh.tvName.setText("收起");
            } else {
                vh.tvName.setText("展开");
            }
            vh.tvName.setTextColor(ContextCompat.getColor(context, R.color.message_tag_type_grey_text));
            ViewUtils.setBackgroundColor(vh.ivHead, ContextCompat.getColor(context, R.color.main_fragment_grey_background));
        } else {
            // 消息条目
            int pos = getPosition(viewType);
            Map<String, Object> message = items.get(pos);
            String typeName = MessageUtils.getTypeName(message);
            String iconUrl = MessageUtils.getIconUrl(message);

            vh.tvName.setText(typeName);

            boolean isImMessage = MessageUtils.isImMessage(message);
            vh.ivHead.setOval(isImMessage);
            vh.ivHead.mutateBackground(isImMessage);

            int chatType = MessageUtils.getChatType(message);
            // Chat type 1 hands the image and text head to AvatarBinder. Any other type hides the
            // text head, drops the background and loads iconUrl with options tied to the message's
            // chat icon resource.
            if (chatType == 1) {
                AvatarBinder.bind(vh.ivHead, vh.tvHead, typeName, iconUrl);
            } else {
                vh.tvHead.setVisibility(View.GONE);
                vh.ivHead.setBackground(null);
                ImageLoader.getInstance().displayImage(iconUrl, vh.ivHead, AppContext.getImageOptions(MessageUtils.getChatIconRes(message)));
            }
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        context = viewGroup.getContext();

        int kind = getItemKind(viewType);
        View view = LayoutInflater.from(context).inflate(R.layout.wpl_message_top_item, viewGroup, false);
        // Message rows report the message index, not the adapter row. The toggle row flips
        // expanded and refreshes, which changes getItemCount.
        if (kind == 1) {
            view.setOnClickListener(v -> {
                if (childClickListener != null) {
                    childClickListener.onItemClick(MainMessageTopAdapter.this, view, getPosition(viewType));
                }
            });
            view.setOnLongClickListener(v -> {
                if (moduleClickListener != null) {
                    moduleClickListener.onItemLongClick(MainMessageTopAdapter.this, view, getPosition(viewType));
                    return true;
                }
                // Without a listener the long press stays unconsumed.
                return false;
            });
        } else {
            view.setOnClickListener(v -> {
                expanded = !expanded;
                notifyDataSetChanged();
            });
        }
        return new ViewHolder(view);
    }

    /*
     * 筛选数据
     * @param data 数据源
     * @param kind 是否即时区
     */
    public void setDataFiltered(List<Map<String, Object>> data, boolean kind) {
        // true keeps only messages for which MessageUtils.isTop holds; setData always passes true.
        if (kind) {
            List<Map<String, Object>> filtered = new ArrayList<>();
            for (Map<String, Object> message : data) {
                if (MessageUtils.isTop(message)) {
                    filtered.add(message);
                }
            }
            super.setData(filtered);
        } else {
            super.setData(data);
        }
    }

    /**
     * 设置收缩字段
     *
     * @param collapsedCount 收缩数量
     */
    public void setCollapsedCount(int collapsedCount) {
        // No notify is issued here, so rows on screen change only on the next refresh.
        this.collapsedCount = collapsedCount;
    }
}
