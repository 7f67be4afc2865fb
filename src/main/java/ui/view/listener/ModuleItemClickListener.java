package ui.view.listener;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Long press on a row of a list.
 */
public interface ModuleItemClickListener {
    void onItemLongClick(RecyclerView.Adapter adapter, View view, int position);
}
