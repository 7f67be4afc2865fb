/*
 * Every instance of this SmartRefreshLayout installs its own header when it is built. The header
 * is a SimpleComponent holding one centred grey TextView. The layout reports each refresh state
 * change to the header, which sets a prompt text for three pull states.
 */
package com.quaralia.ui.widget.refresh;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshHeader;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.scwang.smart.refresh.layout.simple.SimpleComponent;

/**
 * Pull-to-refresh layout of the list pages, with a one-line text header.
 */
public class CustomRefreshLayout extends SmartRefreshLayout {

    public CustomRefreshLayout(Context context) {
        // Delegates to the two-argument constructor so layouts created in code get the same text
        // header as inflated ones.
        this(context, null);
    }

    public CustomRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Runs after the base constructor, so the header is attached before the layout is used.
        setRefreshHeader(new TextHeader(context));
    }

    /**
     * Header that names the pull state.
     */
    public static class TextHeader extends SimpleComponent implements RefreshHeader {
        private final TextView textView;

        public TextHeader(Context context) {
            // Null attributes and style 0, because the header is built only in code and never
            // inflated.
            super(context, null, 0);
            textView = new TextView(context);
            textView.setTextColor(Color.GRAY);
            textView.setGravity(Gravity.CENTER);
            // The text view fills the whole header, so the centre gravity places the text in the
            // middle of the pulled-down area.
            addView(textView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }

        @Override
        public void onStateChanged(RefreshLayout layout, RefreshState oldState, RefreshState newState) {
            // Only these three states change the text. Any other state, such as a finished
            // refresh, leaves the last text in place until the next pull sets a new one.
            if (newState == RefreshState.PullDownToRefresh) {
                textView.setText("下拉刷新");
            } else if (newState == RefreshState.ReleaseToRefresh) {
                textView.setText("释放立即刷新");
            } else if (newState == RefreshState.Refreshing) {
                textView.setText("正在刷新…");
            }
        }
    }
}
