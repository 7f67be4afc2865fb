/*
 * Displays search results grouped under section headers, each row a string map: maps with tabname
 * become headers, and all others become result rows whose kind (group, chat session, application,
 * contact) is chosen by which id key they hold. onBindViewHolder resets the result row's optional
 * controls, fills title, subtitle and avatar per kind, and highlights the current keyword in the
 * title. Taps are reported through one OnItemChildClickListener with the row and the tapped part
 * packed into one int, while long clicks carry the plain row position. The context is taken from
 * the parent in onCreateViewHolder, which runs before any bind that reads it.
 */
package app.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Build;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.quaralia.workplatform.dzjy.ytggzy.R;
import com.makeramen.roundedimageview.RoundedImageView;
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton;

import app.message.presenter.ContactDetailPresenter;
import core.util.common.UserSession;
import base.util.image.AvatarBinder;
import ui.view.listener.ModuleItemClickListener;
import ui.view.listener.OnItemChildClickListener;

import java.util.List;
import java.util.Map;

public class SearchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Set in onCreateViewHolder from the parent view, not by the constructors, so it is null until
     * the first holder is created.
     */
    public Context context;
    public List<Map<String, String>> items;
    /**
     * Term to highlight in result titles; when null or empty, titles are plain text.
     */
    public String keyword;

    public OnItemChildClickListener clickListener;

    public ModuleItemClickListener longClickListener;

    public SearchAdapter(List<Map<String, String>> items) {
        this(items, null);
    }

    public SearchAdapter(List<Map<String, String>> items, OnItemChildClickListener listener) {
        this.items = items;
        this.clickListener = listener;
    }

    /**
     * Here keyword is the full text and searchTxt is the term to mark. Only the first
     * case-sensitive match is wrapped. Every piece is HTML-escaped, so the font tag is the only
     * markup. For example, ("a<b", "b") gives "a&lt;<font color='red'>b</font>".
     */
    public String highlight(String keyword, String searchTxt) {
        // Uses String.indexOf, so an empty searchTxt matches at index 0 and puts an empty font tag
        // at the front.
        int start = keyword.indexOf(searchTxt);
        if (start == -1) {
            return TextUtils.htmlEncode(keyword);
        }
        String prefix = keyword.substring(0, start);

        String suffix = keyword.substring(start + searchTxt.length());
        String htmlContent = TextUtils.htmlEncode(prefix) + "<font color='red'>" + TextUtils.htmlEncode(searchTxt) + "</font>" + TextUtils.htmlEncode(suffix);//字体变红色
        return htmlContent;
    }

    public void setClickListener(OnItemChildClickListener listener) {
        clickListener = listener;
    }

    public void setKeyword(String keyword) {
        // Only replaces the stored term; rows already on screen keep their old highlighting until
        // they are bound again.
        if (!android.text.TextUtils.equals(this.keyword, keyword)) {
            this.keyword = keyword;
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Type 0 is a section header and type 1 a result row; onCreateViewHolder and
        // onBindViewHolder both branch on these values.
        if (items.get(position).containsKey("tabname")) {
            return 0;
        } else {
            return 1;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
      String name;
      String photoUrl;
        String content;
        Map<String, String> itemMap = items.get(i);
        int itemType = getItemViewType(i);
        if (itemType == 0) {
            String tabName = "";
            if (itemMap.containsKey("tabname")) {
                tabName = itemMap.get("tabname");
            }
            SearchTabViewHolder holder = (SearchTabViewHolder) viewHolder;
            holder.tabName.setText(tabName);
            // The header icon is picked by comparing the tab name with four localized strings.
            if (TextUtils.equals(context.getString(R.string.search_contact_text), tabName)) {
                holder.tabIcon.setImageResource(R.mipmap.search_icon_linkman);
            } else if (TextUtils.equals(context.getString(R.string.org_group), tabName)) {
                holder.tabIcon.setImageResource(R.mipmap.search_icon_groupchat);
            } else if (TextUtils.equals(context.getString(R.string.tab_module), tabName)) {
                holder.tabIcon.setImageResource(R.mipmap.search_icon_apps);
            } else if (TextUtils.equals(context.getString(R.string.search_im_text), tabName)) {
                holder.tabIcon.setImageResource(R.mipmap.search_icon_msgex);
            }
            String more = "";
            if (itemMap.containsKey("more")) {
                more = itemMap.get("more");
            }
            holder.tabMore.setText(more);
            // The arrow becomes INVISIBLE rather than GONE, so it keeps its space in the layout.
            if (TextUtils.isEmpty(more)) {
                holder.rightIcon.setVisibility(View.INVISIBLE);
            } else {
                holder.rightIcon.setVisibility(View.VISIBLE);
            }
        } else {
            SearchResultViewHolder holder = (SearchResultViewHolder) viewHolder;

            // Optional controls are reset first because holders are reused across result kinds;
            // only the matching branch below shows them again.
            holder.infoIcon.setVisibility(View.GONE);
            holder.callIcon.setVisibility(View.GONE);
            holder.addLayout.setVisibility(View.INVISIBLE);
            photoUrl = "";
            if (itemMap.containsKey("photourl")) {
                photoUrl = itemMap.get("photourl");
            }
            name = "";
            content = "";

            // Keys are checked in this order, so a map with both groupid and id is shown as a
            // group; a map matching none keeps an empty name and content.
            if (itemMap.containsKey("groupid")) {
                //群组
                name = itemMap.get("groupname");
            } else if (itemMap.containsKey("id")) {
                //消息：id为sessionId
                String sessionId = itemMap.get("id");
                name = itemMap.get("name");
                String resultCount = itemMap.get("resultCount");
                // One hit shows the last message, prefixed by its sender and a colon when a sender
                // name exists; more hits show the count followed by a fixed suffix, so resultCount
                // 5 gives 5 plus that suffix.
                if (TextUtils.equals(resultCount, "1")) {
                    String searchUserName = itemMap.get("lastUsername");
                    String searchContent = itemMap.get("lastMessage");
                    content = searchUserName != null ? (searchUserName + ":" + searchContent) : searchContent;
                } else {
                    content = itemMap.get("resultCount") + "条相关聊天记录";
                }
                // A session without its own photo URL falls back to the photo cached for that
                // session id in the user session.
                if (TextUtils.isEmpty(photoUrl) && !TextUtils.isEmpty(sessionId)) {
                    photoUrl = UserSession.getInstance().getSessionPhotoMap().get(sessionId);
                }
            } else if (itemMap.containsKey("applicationguid")) {
                //应用
                name = itemMap.get("applicationname");
                String added = itemMap.get("added");
                // Treats added as true for either the text true or 1; any other value, null
                // included, means not added.
                boolean isAdded = TextUtils.equals(added, Boolean.TRUE.toString()) || TextUtils.equals(added, "1");
                // Applications take their icon from imgurl, replacing any photourl value read
                // above.
                photoUrl = itemMap.get("imgurl");
                holder.addLayout.setVisibility(View.VISIBLE);
                com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButtonDrawable shapeDrawable = (com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButtonDrawable) holder.addButton.getBackground();
                // An added app gets a white button with blue text and the added icon; otherwise
                // the button is blue with white text and the add icon.
                if (isAdded) {
                    shapeDrawable.setBgData(ColorStateList.valueOf(0xFFFFFFFF));
                    holder.addButton.setTextColor(ContextCompat.getColor(context, R.color.message_tag_type_blue_bg));
                    holder.addIcon.setImageResource(R.mipmap.apps_btn_added_common);
                } else {
                    shapeDrawable.setBgData(ColorStateList.valueOf(ContextCompat.getColor(context, R.color.message_tag_type_blue_bg)));
                    holder.addButton.setTextColor(Color.WHITE);
                    holder.addIcon.setImageResource(R.mipmap.apps_btn_add_common);
                }
            } else if (itemMap.containsKey("displayname")) {
                //联系人
                photoUrl = UserSession.getInstance().resolvePhotoUrl(photoUrl);
                name = itemMap.get("displayname");
                // Content is the unit and title joined by ContactDetailPresenter; empty content
                // hides the subtitle.
                content = ContactDetailPresenter.joinOuAndTitle(itemMap);
                if (TextUtils.isEmpty(content)) {
                    holder.content.setVisibility(View.GONE);
                } else {
                    holder.content.setVisibility(View.VISIBLE);
                }
                String mobile = itemMap.get("mobile");
                String roomTel = itemMap.get("telephoneoffice");
                String homeTel = itemMap.get("telephonehome");
                // No mobile number makes the call icon INVISIBLE, keeping its space, while the
                // info icon always shows for contacts.
                if (TextUtils.isEmpty(mobile)) {
                    holder.callIcon.setVisibility(View.INVISIBLE);
                } else {
                    holder.callIcon.setVisibility(View.VISIBLE);
                }
                holder.infoIcon.setVisibility(View.VISIBLE);
            }
            // highlight takes the full name first and the term second; Android N and later parse
            // it with the compact HTML mode, older versions with the one-argument fromHtml.
            if (!TextUtils.isEmpty(keyword)) {
                String highLightName = highlight(name, keyword);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    holder.title.setText(Html.fromHtml(highLightName, Html.FROM_HTML_MODE_COMPACT));
                } else {
                    holder.title.setText(Html.fromHtml(highLightName));
                }
            } else {
                holder.title.setText(name);
            }
            holder.content.setText(content);
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) holder.title.getLayoutParams();
            // No subtitle centers the title vertically with bias 0.5; otherwise the title sits at
            // the top with bias 0.
            if (TextUtils.isEmpty(holder.content.getText())) {
                holder.content.setVisibility(View.GONE);
                layoutParams.verticalBias = 0.5f;
            } else {
                holder.content.setVisibility(View.VISIBLE);
                layoutParams.verticalBias = 0f;
            }
            holder.title.setLayoutParams(layoutParams);
            // The avatar is bound last, from the name and the photo URL chosen by the branch
            // above.
            AvatarBinder.bind(holder.avatar, holder.avatarText, name, photoUrl);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        context = viewGroup.getContext();
        RecyclerView.ViewHolder viewHolder;
        View mItemView;
        // 回调位置 = 行位置 * 100 + 点击部位（1 整行，2 电话，3 详情，4 添加）
        if (viewType == 0) {
            mItemView = LayoutInflater.from(context).inflate(R.layout.search_tab_adapter, viewGroup, false);
            viewHolder = new SearchTabViewHolder(mItemView);
        } else {
            mItemView = LayoutInflater.from(context).inflate(R.layout.search_adapter, viewGroup, false);
            final SearchResultViewHolder resultHolder = new SearchResultViewHolder(mItemView);
            resultHolder.addButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) {
                        // Tapping the add button on row 3 reports 3 * 100 + 4 = 304, which splits
                        // back as 304 / 100 = 3 and 304 % 100 = 4.
                        clickListener.onItemClick(SearchAdapter.this, v, resultHolder.getLayoutPosition() * 100 + 4);
                    }
                }
            });
            resultHolder.callIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) {
                        clickListener.onItemClick(SearchAdapter.this, v, resultHolder.getLayoutPosition() * 100 + 2);
                    }
                }
            });
            resultHolder.infoIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) {
                        clickListener.onItemClick(SearchAdapter.this, v, resultHolder.getLayoutPosition() * 100 + 3);
                    }
                }
            });

            viewHolder = resultHolder;
        }
        final RecyclerView.ViewHolder finalViewHolder = viewHolder;
        mItemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    // Whole-row taps report part 1 for headers and result rows alike, so row 0
                    // gives 1 and row 2 gives 201.
                    clickListener.onItemClick(SearchAdapter.this, v, finalViewHolder.getLayoutPosition() * 100 + 1);
                }
            }
        });
        mItemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (longClickListener != null) {
                    // Long clicks pass the plain layout position, not the packed form used by
                    // taps.
                    longClickListener.onItemLongClick(SearchAdapter.this, v, finalViewHolder.getLayoutPosition());
                    return true;
                }
                return false;
            }
        });
        return viewHolder;
    }

    public static class SearchTabViewHolder extends RecyclerView.ViewHolder {
        public ImageView tabIcon;
        public ImageView rightIcon;
        public TextView tabName;
        public TextView tabMore;

        public SearchTabViewHolder(View view) {
            super(view);
            tabIcon = view.findViewById(R.id.ivTab);
            rightIcon = view.findViewById(com.quaralia.arcface.R.id.iv_right);
            tabName = view.findViewById(R.id.search_tab_name);
            tabMore = view.findViewById(R.id.search_tab_more);
        }
    }

    public static class SearchResultViewHolder extends RecyclerView.ViewHolder {
        public ConstraintLayout root;
        public RoundedImageView avatar;
        public TextView avatarText;
        public TextView title;
        public TextView content;
        public ImageView callIcon;
        public ImageView infoIcon;
        public QMUIRoundButton addButton;
        public ImageView addIcon;
        public RelativeLayout addLayout;

        public SearchResultViewHolder(View view) {
            super(view);
            root = view.findViewById(R.id.lay_root);
            avatar = view.findViewById(com.quaralia.arcface.R.id.iv_head);
            avatarText = view.findViewById(com.quaralia.arcface.R.id.tv_head);
            title = view.findViewById(com.quaralia.arcface.R.id.tv_title);
            content = view.findViewById(com.quaralia.arcface.R.id.tv_content);
            callIcon = view.findViewById(R.id.iv_call);
            infoIcon = view.findViewById(R.id.iv_info);

            addButton = view.findViewById(R.id.btnAdd);
            addIcon = view.findViewById(R.id.ivAdd);
            addLayout = view.findViewById(R.id.rlAdd);
        }
    }
}
