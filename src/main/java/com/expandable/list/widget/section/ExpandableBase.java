package com.expandable.list.widget.section;

import android.view.View;

/**
 * Holder base of the sectioned lists (ExpandableAdapter).
 */
public class ExpandableBase {

    public static class BaseViewHolder extends ExpandableAdapter.ViewHolder {
        public BaseViewHolder(View itemView) {
            super(itemView);
        }
    }
}
