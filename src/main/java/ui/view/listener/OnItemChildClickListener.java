package ui.view.listener;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Click on a row (or a view inside a row) of a list.
 */
public interface OnItemChildClickListener {
    void onItemClick(RecyclerView.Adapter adapter, View view, int position);
}
