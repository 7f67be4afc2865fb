/*
 * Shows recent contacts, each a map of string fields, as rows of a shared text-and-photo layout.
 * onCreateViewHolder wires the tap and long-press handlers once per holder, and onBindViewHolder
 * fills the name, subtitle and avatar from the map at the given position. The listeners can be set
 * at any time through the setters, because they are read only when an event fires.
 */
package app.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.quaralia.workplatform.dzjy.ytggzy.R;

import base.util.image.AvatarBinder;
import ui.view.listener.ModuleItemClickListener;
import ui.view.listener.OnItemChildClickListener;

import java.util.List;
import java.util.Map;

/**
 * Recent contacts of the contacts tab (row layout of ContactAdapter's people). A tap goes to the
 * item listener, a long press to the child listener (the row's menu).
 */
public class RecentUserAdapter extends RecyclerView.Adapter<RecentUserAdapter.ViewHolder> {
    public final Context context;
    public final List<Map<String, String>> items;
    public ModuleItemClickListener itemClickListener;
    public OnItemChildClickListener childClickListener;

    public RecentUserAdapter(Context context, List<Map<String, String>> items) {
        this.context = context;
        this.items = items;
    }

    public void setOnItemClickListener(ModuleItemClickListener listener) {
        itemClickListener = listener;
    }

    public void setOnItemChildClickListener(OnItemChildClickListener listener) {
        childClickListener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The handlers are attached here rather than in onBindViewHolder, so a recycled row keeps
        // a single set. The position is looked up when the event fires, so it follows any move
        // made after the row was bound.
        final ViewHolder holder = new ViewHolder(LayoutInflater.from(context).inflate(R.layout.wpl_text_photo_adapter, parent, false));
        holder.itemView.setOnClickListener(v -> {
            if (itemClickListener != null) {
                itemClickListener.onItemLongClick(this, v, holder.getAdapterPosition());
            }
        });
        holder.itemView.setOnLongClickListener(v -> {
            if (childClickListener != null) {
                childClickListener.onItemClick(this, v, holder.getAdapterPosition());
            }
            // Returning true consumes the long press, so the tap handler does not also run.
            return true;
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Map<String, String> item = items.get(position);
        holder.title.setText(item.get("displayname"));
        // The unit name wins over the title. For example, an empty ouname with title "Engineer"
        // shows "Engineer"; if both are empty or missing, the line is hidden below.
        String content = !TextUtils.isEmpty(item.get("ouname")) ? item.get("ouname") : item.get("title");
        holder.content.setText(content);
        holder.content.setVisibility(TextUtils.isEmpty(content) ? View.GONE : View.VISIBLE);
        AvatarBinder.bind(holder.avatar, holder.avatarText, item.get("displayname"), item.get("photourl"));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final ImageView avatar;
        public final TextView avatarText;
        public final TextView title;
        public final TextView content;

        public ViewHolder(View view) {
            super(view);
            avatar = view.findViewById(R.id.iv_head);
            avatarText = view.findViewById(R.id.tv_head);
            title = view.findViewById(R.id.tv_title);
            content = view.findViewById(R.id.tv_content);
            // The shared layout also has a tips view and a time view; they are hidden once at
            // creation, and nothing in this adapter shows them again.
            view.findViewById(R.id.tv_tips).setVisibility(View.GONE);
            view.findViewById(R.id.tv_datetime).setVisibility(View.GONE);
        }
    }
}
