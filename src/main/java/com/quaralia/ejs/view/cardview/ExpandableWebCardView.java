package com.quaralia.ejs.view.cardview;

import android.content.Context;

/**
 * A web card that folds: a tap on its header switches the page between its height and its
 * larger maxHeight (px).
 */
public class ExpandableWebCardView extends WebCardView {
    public final int foldedHeight;
    public final int maxHeight;
    public boolean expanded;

    public ExpandableWebCardView(Context context, int height, int maxHeight) {
        super(context);
        this.foldedHeight = height;
        this.maxHeight = Math.max(height, maxHeight);
        getHeaderViewHolder().headerLayout.setOnClickListener(v -> setExpanded(!expanded));
        getHeaderViewHolder().btnLeft2.setOnClickListener(v -> setExpanded(!expanded));
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
        int height = expanded ? maxHeight : foldedHeight;
        setCardContentHeight(height);
        if (fragment != null && fragment.wv != null) {
            fragment.setFixedHeight(height - (foldedHeight - fragment.minHeight));
        }
    }
}
