/*
 * Binds a list of setting entries to icon-and-text rows and reports row clicks to one child-click
 * listener. Each bind copies the entry's view id onto the row view, so the listener can tell the
 * entries apart by the clicked view's id instead of by position.
 */
package app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quaralia.app.bean.SettingItemBean;
import com.quaralia.workplatform.dzjy.ytggzy.R;

import java.util.List;

import ui.view.listener.OnItemChildClickListener;

/**
 * Rows of the "Me" page: icon and text. Each row view gets the item's viewId, so a click
 * listener can tell the rows apart by view id.
 */
public class SettingItemAdapter extends RecyclerView.Adapter<SettingItemAdapter.Holder> {
    private final List<SettingItemBean> items;
    private OnItemChildClickListener listener;

    public SettingItemAdapter(List<SettingItemBean> items) {
        this.items = items;
    }

    public void setOnItemChildClickListener(OnItemChildClickListener listener) {
        this.listener = listener;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.frm_ui_setting_item, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        SettingItemBean item = items.get(position);
        // Set on every bind because a recycled row view may still carry the id of the entry it
        // showed before.
        holder.itemView.setId(item.getViewId());
        holder.icon.setImageResource(item.getIcon());
        holder.text.setText(item.getText());
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) {
                // The position is read at click time; with no listener set, the click does
                // nothing.
                listener.onItemClick(this, v, holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so no row is bound.
        return items == null ? 0 : items.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView text;

        Holder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.frm_ui_setting_icon);
            text = itemView.findViewById(R.id.frm_ui_setting_text);
        }
    }
}
