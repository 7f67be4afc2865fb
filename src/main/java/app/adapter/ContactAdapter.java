/*
 * Shows a mixed list of organization rows and person rows in a RecyclerView, each row backed by a
 * string map. getItemViewType picks the row kind from whether the map has a userguid key,
 * onCreateViewHolder inflates the matching layout and wires click and long-click callbacks, and
 * onBindViewHolder fills the holder from map keys. Organization rows mark the signed-in user's own
 * unit with a tag and may narrow the name through fitTextWidth, while person rows load an avatar
 * image and fall back to a name-based avatar. The click handlers read the listener fields at tap
 * time, so listeners set later still take effect.
 */
package app.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.quaralia.workplatform.dzjy.ytggzy.R;
import com.makeramen.roundedimageview.RoundedImageView;

import platform.mobile.core.application.AppContext;
import core.util.common.UserSession;
import com.framework.core.util.display.DensityUtils;
import base.util.image.AvatarBinder;
import ui.view.listener.ModuleItemClickListener;
import ui.view.listener.OnItemChildClickListener;
import com.nostra13.universalimageloader.core.assist.FailReason;

import java.util.List;
import java.util.Map;

public class ContactAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public Context context;
    /**
     * Held by reference and read directly by every count and bind, so a caller that changes the
     * list must notify the adapter before the RecyclerView reads it again.
     */
    public List<Map<String, String>> items;
    public OnItemChildClickListener clickListener;

    /**
     * Optional; while it is null, long presses are not consumed.
     */
    public ModuleItemClickListener longClickListener;

    public ContactAdapter(Context context, List<Map<String, String>> items) {
        this(context, items, null);
    }

    public ContactAdapter(Context context, List<Map<String, String>> items, OnItemChildClickListener listener) {
        this.context = context;
        this.items = items;
        this.clickListener = listener;
    }

    //获取item
    public Map<String, String> getItem(int position) {
        // Returns null instead of throwing when the list is null or the position is at or past its
        // end.
        if (items != null && items.size() > position) {
            return items.get(position);
        }
        return null;
    }

    public void fitTextWidth(TextView title) {

        // Posted so the measurement runs after the pending layout pass, when the parent's width is
        // known; measuring straight away could read a width of 0.
        title.post(new Runnable() {
            @Override
            public void run() {
                int boxWidth = ((ViewGroup) title.getParent()).getWidth();
                // Subtracts a fixed 74 dp from the parent's width. Example: a parent of 1080 px at
                // density 3 gives padding 222 px and realWidth 858; a title measuring 900 px is
                // capped at 858 px, one measuring 600 px goes back to WRAP_CONTENT.
                int padding = DensityUtils.dp2px(context, 50 + 8 + 8 + 8);
                int realWidth = boxWidth - padding;
                float textContentWidth = title.getPaint().measureText(title.getText().toString());
                ViewGroup.LayoutParams layoutParams = title.getLayoutParams();
                // Covers a view that has no layout params yet, so a width can still be applied.
                if (layoutParams == null) {
                    layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                }
                if (textContentWidth > realWidth) {
                    layoutParams.width = realWidth;
                } else {
                    layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                }
                title.setLayoutParams(layoutParams);
            }
        });
    }

    public void setClickListener(OnItemChildClickListener listener) {
        clickListener = listener;
    }


    public void setLongClickListener(ModuleItemClickListener listener) {
        this.longClickListener = listener;
    }

    @Override
    public int getItemCount() {
        // The list must be non-null by the time the RecyclerView asks for a count.
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // A map with a userguid key is a person row (type 1, photo layout); any other map is an
        // organization row (type 0, text layout). onCreateViewHolder and onBindViewHolder both
        // branch on these two values.
        if (items.get(position).containsKey("userguid")) {
            return 1;
        } else {
            return 0;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
        // Each field falls back to an empty string only when its key is absent; a key present with
        // a null value still yields null.
        Map<String, String> itemMap = items.get(i);
        String organizationName = "";
        if (itemMap.containsKey("ouname")) {
            organizationName = itemMap.get("ouname");
        }
        String userCount = "";
        if (itemMap.containsKey("usercount")) {
            userCount = itemMap.get("usercount");
        }
        String displayName = "";
        if (itemMap.containsKey("displayname")) {
            displayName = itemMap.get("displayname");
        }
        String baseOuName = "";
        if (itemMap.containsKey("baseouname")) {
            baseOuName = itemMap.get("baseouname");
        }
        String title = "";
        if (itemMap.containsKey("title")) {
            title = itemMap.get("title");
        }
        String headUrl = "";
        if (itemMap.containsKey("photourl")) {
            headUrl = itemMap.get("photourl");
        }
        if (getItemViewType(i) == 0) {
            TextViewHolder holder = (TextViewHolder) viewHolder;
            //单位
            holder.text.setText(organizationName);
            //人数
            holder.tips.setText(String.format(context.getString(R.string.person), userCount));
            // The tag appears only when this row's unit name equals, case-sensitively, the ouname
            // in the signed-in user's info.
            String currentOrganization = UserSession.getInstance().getUserInfo().optString("ouname");
            // Entered only for a non-null name; an ouname key mapped to null reaches here as null.
            if (organizationName != null) {
                if (organizationName.equals(currentOrganization)) {
                    holder.tag.setVisibility(View.VISIBLE);
                    fitTextWidth(holder.text);
                } else {
                    // Hiding the tag also resets the width to WRAP_CONTENT, undoing any cap
                    // fitTextWidth put on this holder while it showed the user's own unit.
                    holder.tag.setVisibility(View.GONE);
                    ViewGroup.LayoutParams textParams = holder.text.getLayoutParams();
                    if (textParams != null) {
                        textParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                        holder.text.setLayoutParams(textParams);
                    }
                }
            }
        } else {
            // resolvePhotoUrl gives the URL actually loaded; it is also stored as the avatar's tag
            // so the loader callback can tell whether the holder still shows this row.
            String trueHeadUrl = UserSession.getInstance().resolvePhotoUrl(headUrl);
            String name = displayName;
            PhotoViewHolder holder = (PhotoViewHolder) viewHolder;
            holder.avatar.setTag(trueHeadUrl);
            holder.title.setText(name);
            holder.content.setText(title);
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) holder.title.getLayoutParams();
            // verticalBias is set in both branches so a recycled holder does not keep the other case's value.
            if (TextUtils.isEmpty(holder.content.getText())) {
                holder.content.setVisibility(View.GONE);
                layoutParams.verticalBias = 0.5f;
            } else {
                holder.content.setVisibility(View.VISIBLE);
                layoutParams.verticalBias = 0f;
            }
            holder.title.setLayoutParams(layoutParams);
            // Loads the avatar asynchronously with Universal Image Loader; the callbacks may run
            // after the holder has been rebound to another row.
            com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(trueHeadUrl, holder.avatar, AppContext.getImageOptions(0), new com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener() {
                @Override
                public void onLoadingStarted(String s, View view) {
                    // The start and failure callbacks both fall back to a name-based avatar with an empty URL.
                    AvatarBinder.bind(holder.avatar, holder.avatarText, name, "");
                }

                @Override
                public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                    // Hides the text avatar only if the view's tag still carries this URL, so a
                    // late result for a row no longer shown leaves the current row alone.
                    if (trueHeadUrl.equals(holder.avatar.getTag())) {
                        holder.avatarText.setVisibility(View.GONE);
                    }
                    // An empty URL redraws the name-based avatar even after a completed load.
                    if (TextUtils.equals(trueHeadUrl, "")) {
                        AvatarBinder.bind(holder.avatar, holder.avatarText, name, "");
                    }
                }

                @Override
                public void onLoadingFailed(String s, View view, FailReason failReason) {
                    AvatarBinder.bind(holder.avatar, holder.avatarText, name, "");
                }
            });
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        View mItemView;
        // viewType 0 gets the simple text layout with TextViewHolder; any other value gets the
        // photo layout with PhotoViewHolder, matching the casts in onBindViewHolder.
        if (viewType == 0) {
            mItemView = LayoutInflater.from(context).inflate(R.layout.wpl_text_simple_adapter, viewGroup, false);
            viewHolder = new TextViewHolder(mItemView);
        } else {
            mItemView = LayoutInflater.from(context).inflate(R.layout.wpl_text_photo_adapter, viewGroup, false);
            viewHolder = new PhotoViewHolder(mItemView);
        }
        final RecyclerView.ViewHolder finalViewHolder = viewHolder;
        mItemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    // getLayoutPosition is read at tap time, so the reported index follows the
                    // row's current place, not where the holder was created.
                    clickListener.onItemClick(ContactAdapter.this, v, finalViewHolder.getLayoutPosition());
                }
            }
        });
        mItemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (longClickListener != null) {
                    longClickListener.onItemLongClick(ContactAdapter.this, v, finalViewHolder.getLayoutPosition());
                    // Returns true, consuming the long press, only when a listener exists;
                    // otherwise false leaves the event to normal view handling.
                    return true;
                }
                return false;
            }
        });
        return viewHolder;
    }

    public static class TextViewHolder extends RecyclerView.ViewHolder {
        public TextView text;
        public TextView tips;
        public TextView tag;

        public TextViewHolder(View view) {
            super(view);
            text = view.findViewById(com.quaralia.arcface.R.id.tv_text);
            tips = view.findViewById(R.id.tv_tips);
            tag = view.findViewById(R.id.tv_tag);
        }
    }

    public static class PhotoViewHolder extends RecyclerView.ViewHolder {
        public ConstraintLayout root;
        public RoundedImageView avatar;
        public TextView avatarText;
        public ImageView overlayIcon;
        public TextView title;
        public TextView content;
        public TextView dateTime;

        public PhotoViewHolder(View view) {
            super(view);
            root = view.findViewById(R.id.lay_root);
            avatar = view.findViewById(com.quaralia.arcface.R.id.iv_head);
            avatarText = view.findViewById(com.quaralia.arcface.R.id.tv_head);
            overlayIcon = view.findViewById(R.id.iv_overhead);
            title = view.findViewById(com.quaralia.arcface.R.id.tv_title);
            content = view.findViewById(com.quaralia.arcface.R.id.tv_content);
            dateTime = view.findViewById(R.id.tv_datetime);
            // The photo layout's tips and date views are hidden once at creation; binding never
            // shows them again.
            view.findViewById(R.id.tv_tips).setVisibility(View.GONE);
            dateTime.setVisibility(View.GONE);
        }
    }
}
