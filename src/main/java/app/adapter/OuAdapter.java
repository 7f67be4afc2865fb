/*
 * Renders a chain of organization names, one per row, where the first row has its own text style
 * and no left icon and the last row is grey and ignores taps. onBindViewHolder stores each row's
 * position in the text view's tag, and the click handler set up in onCreateViewHolder reads that
 * tag to report taps to clickListener. Only the text view is clickable, not the whole row.
 */
package app.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.quaralia.arcface.R;

import app.update.TextStyleUtils;
import ui.view.listener.OnItemChildClickListener;

import java.util.List;
import java.util.Map;

public class OuAdapter extends RecyclerView.Adapter<OuAdapter.OuViewHolder> {
    public final List<Map<String, String>> items;
    public final Context context;
    public OnItemChildClickListener clickListener;

    public OuAdapter(Context context, List<Map<String, String>> items) {
        this.context = context;
        this.items = items;
    }

    //获取item
    public Map<String, String> getItem(int position) {
        if (items != null) {
            return items.get(position);
        }
        return null;
    }

    public void setClickListener(OnItemChildClickListener listener) {
        this.clickListener = listener;
    }


    public static class OuViewHolder extends RecyclerView.ViewHolder {
        public TextView text;
        public ImageView leftIcon;

        public OuViewHolder(View view) {
            super(view);
            text = view.findViewById(R.id.tv_text);
            leftIcon = view.findViewById(com.quaralia.workplatform.dzjy.ytggzy.R.id.iv_left);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull final OuViewHolder holder, int position) {
        // The position comes from the holder rather than the parameter and is stored as the text
        // tag that the click handler casts back to int.
        int pos = holder.getAdapterPosition();
        holder.text.setTag(pos);
        Map<String, String> map = getItem(pos);
        String ouname = "";
        // A missing or null ouname leaves the name empty, which hides the text further down.
        if (map.get("ouname") != null) {
            ouname = map.get("ouname");
        }
        // A reused holder may have had its text hidden for an empty name (below), so the text is
        // shown again first. The left icon's visibility is decided further down: hidden on row 0,
        // shown on every later row.
        holder.text.setVisibility(View.VISIBLE);

        // Last row grey, every earlier row blue; with three rows, rows 0 and 1 are blue and row 2
        // grey.
        if (pos == getItemCount() - 1) {
            holder.text.setTextColor(ContextCompat.getColor(context, R.color.text_grey));
        } else {
            holder.text.setTextColor(ContextCompat.getColor(context, R.color.text_blue));
        }
        // Row 0 gets style argument 21 and rows 1 onward get 0. A one-row list's only row is both
        // first and last, so it is grey, uses 21 and ignores taps.
        if (pos > 0 && getItemCount() > 0) {
            TextStyleUtils.applyTextStyle(holder.text, 0, Gravity.START);
            holder.leftIcon.setVisibility(View.VISIBLE);
        } else {
            TextStyleUtils.applyTextStyle(holder.text, 21, Gravity.START);
            holder.leftIcon.setVisibility(View.GONE);
        }

        if (!TextUtils.equals(ouname, "")) {
            holder.text.setText(ouname);
        } else {
            holder.text.setVisibility(View.GONE);
        }
    }

    @NonNull
    @Override
    public OuViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        View mItemView = LayoutInflater.from(context).inflate(com.quaralia.workplatform.dzjy.ytggzy.R.layout.wpl_parent_ou_adapter, viewGroup, false);
        OuViewHolder viewHolder = new OuViewHolder(mItemView);
        viewHolder.text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    // The tag is set in onBindViewHolder, which runs before a bound view can be
                    // tapped; taps on the last row are dropped here.
                    int pos = (int) v.getTag();
                    if (pos != getItemCount() - 1) {
                        clickListener.onItemClick(OuAdapter.this, v, pos);
                    }
                }
            }
        });
        return viewHolder;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
