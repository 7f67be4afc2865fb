/*
 * Shows each string of the accounts array as one single-line text row built in code. A row click
 * hands the listener this adapter, the row view and the row's current position. A null array makes
 * an empty list.
 */
package com.quaralia.app.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.framework.core.util.display.DensityUtils;
import com.quaralia.workplatform.dzjy.ytggzy.R;

import ui.view.listener.OnItemChildClickListener;

/**
 * Saved login ids of the account page, one text row each (row height login_account_item_height).
 * A row click reports the row's position to the listener.
 */
public class AccountAdapter extends RecyclerView.Adapter<AccountAdapter.ViewHolder> {
    public final Context context;
    public final String[] accounts;
    /**
     * Read at click time, so a listener set after the rows are bound still receives clicks.
     */
    public OnItemChildClickListener listener;

    public AccountAdapter(Context context, String[] accounts) {
        this.context = context;
        this.accounts = accounts;
    }

    public void setOnItemClickListener(OnItemChildClickListener listener) {
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        // The row is the TextView itself, with its height from login_account_item_height, 4dp of
        // side padding and 16sp black text. Single-line mode keeps a long id from wrapping inside
        // the fixed-height row.
        TextView textView = new TextView(context);
        textView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                context.getResources().getDimensionPixelSize(R.dimen.login_account_item_height)));
        textView.setGravity(Gravity.CENTER_VERTICAL);
        textView.setPadding(DensityUtils.dp2px(context, 4f), 0, DensityUtils.dp2px(context, 4f), 0);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        textView.setTextColor(ContextCompat.getColor(context, android.R.color.black));
        textView.setSingleLine(true);
        return new ViewHolder(textView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.textView.setText(accounts[position]);
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) {
                // The position is read when the click happens, not when the row was bound, so it
                // follows moved rows. It can be RecyclerView.NO_POSITION (-1) while the row is
                // being removed.
                listener.onItemClick(this, v, holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null array gives zero rows, so onBindViewHolder never indexes into null.
        return accounts == null ? 0 : accounts.length;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final TextView textView;

        public ViewHolder(TextView textView) {
            super(textView);
            this.textView = textView;
        }
    }
}
