/*
 * Shows a list of chat and notification rows, with a switchable filter. The base adapter's items
 * hold every message, and applyFilter derives displayList from them. getItem, getItemCount,
 * binding and removal all work on displayList, so setData and setFilterType both re-run the
 * filter. Each bind fills in the title, content, avatar, time, unread badge, mute icon, pinned
 * background, and a tag for notification or group rows. Group and room rows with no title ask the
 * configured provider for a name and write the answer back into the row's map.
 */
package com.quaralia.app.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.quaralia.ui.widget.BadgeView;
import com.quaralia.workplatform.dzjy.ytggzy.R;
import base.framework.app.adapter.BaseMessageAdapter;
import app.message.presenter.MessageListPresenter.MessageUtils;
import app.update.ProviderConfig;
import platform.mobile.core.application.AppContext;
import core.net.ResponseCallback;
import com.framework.core.util.display.DensityUtils;
import base.util.image.AvatarBinder;
import im.bridge.CcimBridge;
import com.bumptech.glide.Glide;
import com.google.gson.JsonObject;
import com.makeramen.roundedimageview.RoundedImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import common.collection.ListFilter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainMessageAdapter extends BaseMessageAdapter<MainMessageAdapter.ViewHolder> {

    /**
     * Holds the rows currently shown. Under filter 0 it is the same list object as items;
     * otherwise it is whatever ListFilter.filter returns.
     */
    public List<Map<String, Object>> displayList;
    /**
     * Set from the parent in onCreateViewHolder, so it is only available once a row has been
     * created. Binding, adjustTitleWidth and loadProviderTitle all read it.
     */
    public Context context;

    /**
     * 消息过滤类型 1 单聊 2 群聊 3 未读 4 应用消息
     */
    public int filterType = 0;

    public MainMessageAdapter(List<Map<String, Object>> list) {
        super(list);
    }

    @Override
    public Map<String, Object> getItem(int position) {
        return displayList.get(position);
    }

    @Override
    public void setData(List<Map<String, Object>> list) {
        // The filter runs after the base class stores the new list, so displayList is built from
        // the fresh items.
        super.setData(list);
        applyFilter();
    }

    @Override
    public int getItemCount() {
        return displayList.size();
    }

    public int getFilterType() {
        return filterType;
    }

    public void adjustTitleWidth(TextView tvTitle) {
        // Runs after layout via post, once the parent's width is known. The title may take the
        // parent width minus 40dp, and it is only called from the branch that shows tvTag. A wider
        // title is capped to that width, while a shorter one wraps its content. For example, a
        // 600px parent at density 3 leaves 600 - 120 = 480px, so a title measuring 520px gets
        // width 480.
        tvTitle.post(() -> {
            int parentWidth = ((ViewGroup) tvTitle.getParent()).getWidth();
            int titleWidth = DensityUtils.dp2px(context, 40.0F);
            parentWidth = parentWidth - titleWidth;

            float titlePx = tvTitle.getPaint().measureText(tvTitle.getText().toString());

            ViewGroup.LayoutParams layoutParams = tvTitle.getLayoutParams();
            if (layoutParams == null) {
                layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            if (titlePx > parentWidth) {
                layoutParams.width = parentWidth;
            } else {
                layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            }
            tvTitle.setLayoutParams(layoutParams);
        });
    }

    public void refreshItem(Map<String, Object> item) {
        // The position is found in displayList, not items, matching what the RecyclerView shows.
        notifyItemChanged(displayList.indexOf(item));
    }

    public void removeItem(Map<String, Object> item) {
        // A map not in displayList is ignored. Under filter 0, displayList is items itself, so the
        // map is removed from items too.
        int index = displayList.indexOf(item); if (index < 0) return;
        displayList.remove(index);
        notifyItemRemoved(index);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        Map<String, Object> fields = displayList.get(position);

        String title = MessageUtils.getTypeName(fields);
        int chatType = MessageUtils.getChatType(fields);

        // Group (2) and room (3) rows with no title start an asynchronous provider lookup, and the
        // row shows an empty title until the answer arrives.
        if (TextUtils.isEmpty(title)) {
            if (chatType == 2 || chatType == 3) {
                loadProviderTitle(fields, viewHolder);
            }
        }

        String iconUrl = MessageUtils.getIconUrl(fields);

        viewHolder.tvTitle.setText(title);

        // Content is parsed as HTML, so markup in the message text is rendered rather than shown
        // as text.
        viewHolder.tvContent.setText(Html.fromHtml(MessageUtils.getContent(fields)));

        boolean isIm = MessageUtils.isImMessage(fields);

        // IM rows get an oval avatar; both setOval and mutateBackground follow isIm.
        viewHolder.ivHead.setOval(isIm);
        viewHolder.ivHead.mutateBackground(isIm);
        // Single chats (1) go through AvatarBinder with the title and icon URL. Other rows hide
        // the text avatar and drop the background. They also clear Glide from the view, so a
        // pending Glide load on the recycled view cannot replace the image ImageLoader puts there.
        // ImageLoader uses options built from the chat-type icon resource.
        if (chatType == 1) {
            AvatarBinder.bind(viewHolder.ivHead, viewHolder.tvHead, title, iconUrl);
        } else {
            viewHolder.tvHead.setVisibility(View.GONE);
            viewHolder.ivHead.setBackground(null);
            Glide.with(viewHolder.ivHead).clear(viewHolder.ivHead);
            ImageLoader.getInstance().displayImage(iconUrl, viewHolder.ivHead, AppContext.getImageOptions(MessageUtils.getChatIconRes(fields)));
        }

        // 设置时间日期
        viewHolder.tvDatetime.setText(MessageUtils.getSendTimeText(fields));

        boolean enabled = MessageUtils.isEnabled(fields);
        int tips = MessageUtils.getTips(fields);

        // The mute icon appears only for disabled rows with no unread count. Once there are unread
        // messages, the badge takes over and is drawn in muted style instead.
        if (!enabled && tips < 1) {
            viewHolder.ivNodisturb.setVisibility(View.VISIBLE);
        } else {
            viewHolder.ivNodisturb.setVisibility(View.GONE);
        }

        if (tips < 1) {
            viewHolder.tvTips.setVisibility(View.GONE);
        } else {
            // Counts above 99 read "99+": a count of 150 shows 99+, while 7 shows 7.
            if (tips > 99) {
                viewHolder.tvTips.setText("99+");
            } else {
                viewHolder.tvTips.setText(String.valueOf(tips));
            }
            if (enabled) {
                viewHolder.tvTips.setNormalStyle();
            } else {
                viewHolder.tvTips.setMutedStyle();
            }
            viewHolder.tvTips.setVisibility(View.VISIBLE);
        }


        // 设置置顶
        if (MessageUtils.isTop(fields)) {
            viewHolder.itemView.setBackgroundResource(R.drawable.wpl_message_top_item);
        } else {
            viewHolder.itemView.setBackgroundResource(com.quaralia.arcface.R.drawable.frm_click_listitem_bg);
        }

        // Non-IM rows get the yellow notification tag whatever their chat type; IM rows get the
        // blue group tag only for chat type 2. Both tags tint the same background image.
        if (chatType == 2 || !isIm) {
            viewHolder.tvTag.setVisibility(View.VISIBLE);
            if (!isIm) {
                viewHolder.tvTag.setBackgroundResource(R.mipmap.contacts_bg_group_type);
                viewHolder.tvTag.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(context, R.color.message_tag_yellow_bg)));
                viewHolder.tvTag.setTextColor(ContextCompat.getColor(AppContext.getContext(), R.color.message_tag_yellow_text));
                viewHolder.tvTag.setText("通知");
            } else {
                viewHolder.tvTag.setBackgroundResource(R.mipmap.contacts_bg_group_type);
                viewHolder.tvTag.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(context, R.color.message_tag_blue_bg)));
                viewHolder.tvTag.setTextColor(ContextCompat.getColor(AppContext.getContext(), R.color.message_tag_blue_text));
                viewHolder.tvTag.setText("群组");
            }
            adjustTitleWidth(viewHolder.tvTitle);
        } else {
            // With no tag, the title width goes back to WRAP_CONTENT. This undoes any width that
            // adjustTitleWidth capped while this holder showed a tagged row.
            viewHolder.tvTag.setVisibility(View.GONE);
            ViewGroup.LayoutParams titleParams = viewHolder.tvTitle.getLayoutParams();
            if (titleParams != null && titleParams.width != ViewGroup.LayoutParams.WRAP_CONTENT) {
                titleParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                viewHolder.tvTitle.setLayoutParams(titleParams);
            }
        }

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // context is refreshed from each parent, so it follows the RecyclerView the adapter is
        // attached to.
        context = viewGroup.getContext();
        View view = LayoutInflater.from(context).inflate(R.layout.wpl_message_adapter, viewGroup, false);
        ViewHolder viewHolder = new ViewHolder(view);
        // Positions are read when the click happens, not when the holder is built, so they stay
        // correct after inserts, removals and rebinding.
        viewHolder.itemView.setOnClickListener(v -> {
            if (childClickListener != null) {
                childClickListener.onItemClick(this, viewHolder.itemView, viewHolder.getAdapterPosition());
            }
        });
        // The long-click handler returns true even without a listener, consuming the event so a
        // long press never also triggers the click.
        viewHolder.itemView.setOnLongClickListener(v -> {
            if (moduleClickListener != null) {
                moduleClickListener.onItemLongClick(this, viewHolder.itemView, viewHolder.getAdapterPosition());
            }
            return true;
        });
        return viewHolder;
    }

    public final void loadProviderTitle(Map<String, Object> fields, ViewHolder holder) {
        int chatType = MessageUtils.getChatType(fields);
        String chatId = MessageUtils.getChatId(fields);
        String providerName = ProviderConfig.getInstance().getProviderGuid();
        // The lookup is skipped when no provider guid is configured or the guid is "ccim". The
        // params map is sized for the method and id pair it receives.
        if (!TextUtils.isEmpty(providerName) && !TextUtils.equals("ccim", providerName)) {
            Map<String, String> params = new HashMap<>(2);
            if (chatType == 2) {
                params.put("method", "getGroupInfo");
                params.put("groupid", chatId);
            } else if (chatType == 3) {
                params.put("method", "getRoomInfo");
                params.put("roomid", chatId);
            }
            CcimBridge.getInstance().invokeProvider(context, providerName, "provider", "serverOperation", params, new ResponseCallback<JsonObject>(){

                @Override
                public void onResponse(JsonObject response) {
                    if (response != null) {
                        // The holder may be recycled before the answer arrives, so its text is
                        // only changed while it still shows this exact map. That means its
                        // position is valid, in range, and displayList holds the same object
                        // there. For example, if the holder now sits at position 5 showing another
                        // map, the check fails and only the map is updated.
                        int pos = holder.getAdapterPosition();
                        boolean bound = pos != RecyclerView.NO_POSITION && pos < displayList.size() && displayList.get(pos) == fields;
                        if (chatType == 2) {
                            if (response.has("groupname")) {
                                if (bound) {
                                    holder.tvTitle.setText(response.get("groupname").getAsString());
                                }
                                // The name is written into the map either way, so it stays in the
                                // row data even when the holder has moved on.
                                fields.put("title", response.get("groupname").getAsString());
                            }
                        } else {
                            if (response.has("roomname")) {
                                if (bound) {
                                    holder.tvTitle.setText(response.get("roomname").getAsString());
                                }
                                fields.put("title", response.get("roomname").getAsString());
                            }
                        }
                    }
                }

                @Override
                public void onFailure(int errorCode, String errorMessage, JsonObject result) {
                }
            });
        }
    }

    public void setFilterType(int filterType) {
        this.filterType = filterType;
        applyFilter();
    }

    /**
     * 根据条件筛选消息列表
     * 筛选项： 群聊 单聊 应用 未读
     */
    public void applyFilter() {
        // Filter 1 keeps chat types 1 and 7, filter 2 keeps type 2, filter 3 keeps rows with an
        // unread count above 0, and filter 4 keeps non-IM rows. Any other value resets filterType
        // to 0 and shows items unfiltered; for example, setFilterType(9) leaves filterType at 0.
        // No change notification is sent here.
        switch (filterType) {
            case 1:
                displayList = ListFilter.filter(items, data -> {
                    int chatType = MessageUtils.getChatType(data);
                    return chatType == 1 || chatType == 7;
                });
                break;
            case 2:
                displayList = ListFilter.filter(items, data -> {
                    int chatType = MessageUtils.getChatType(data);
                    return chatType == 2;
                });
                break;
            case 3:
                displayList = ListFilter.filter(items, fields -> MessageUtils.getTips(fields) > 0);
                break;
            case 4:
                displayList = ListFilter.filter(items, fields -> !MessageUtils.isImMessage(fields));
                break;
            default:
                filterType = 0;
                displayList = items;
                break;
        }
    }

    /**
     * ButterKnife binds these fields in the constructor through
     * MainMessageAdapter$ViewHolder_ViewBinding, which throws if any of the twelve views is
     * missing from the inflated row.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(com.quaralia.arcface.R.id.iv_head)
        public RoundedImageView ivHead;
        @BindView(com.quaralia.arcface.R.id.tv_head)
        public TextView tvHead;
        @BindView(com.quaralia.arcface.R.id.tv_content)
        public TextView tvContent;
        @BindView(R.id.tv_datetime)
        public TextView tvDatetime;
        @BindView(com.quaralia.arcface.R.id.tv_title)
        public TextView tvTitle;
        @BindView(com.quaralia.arcface.R.id.rl_title)
        public RelativeLayout rlTitle;
        @BindView(com.quaralia.arcface.R.id.ll_lastline)
        public LinearLayout llLastline;
        @BindView(R.id.iv_overhead)
        public ImageView ivOverhead;
        @BindView(R.id.tv_tips)
        public BadgeView tvTips;
        @BindView(R.id.tv_tag)
        public TextView tvTag;
        @BindView(R.id.iv_nodisturb)
        public ImageView ivNodisturb;
        @BindView(R.id.lay_root)
        public ConstraintLayout layRoot;

        public ViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }
}
