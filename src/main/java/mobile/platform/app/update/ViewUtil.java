/*
 * Converts dp values to pixels for the view's density and writes them into its layout params,
 * either the size or one horizontal margin. It then reapplies the params so the view is laid out
 * again.
 */
package mobile.platform.app.update;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.framework.core.util.display.DensityUtils;

/**
 * Size and margin setters; values are in dp.
 */
public class ViewUtil {

    public static void setSize(View view, int widthDp, int heightDp) {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp == null) {
            // A view not yet added to a parent has no params; fresh ones are created, and both
            // sizes are overwritten next.
            lp = new ViewGroup.LayoutParams(0, 0);
        }
        lp.width = DensityUtils.dp2px(view.getContext(), widthDp);
        lp.height = DensityUtils.dp2px(view.getContext(), heightDp);
        view.setLayoutParams(lp);
    }

    /**
     * Sets the start (Gravity.START/LEFT) or end margin.
     */
    public static void setHorizontalMargin(View view, int marginDp, int gravity) {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        // Only MarginLayoutParams carry margins; with any other params the call does nothing.
        if (!(lp instanceof ViewGroup.MarginLayoutParams)) {
            return;
        }
        ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) lp;
        int px = DensityUtils.dp2px(view.getContext(), marginDp);
        // Any other gravity, such as END or RIGHT, sets the end margin. The absolute and relative
        // margins are both set so the value holds whichever one the parent reads.
        if (gravity == Gravity.START || gravity == Gravity.LEFT) {
            mlp.leftMargin = px;
            mlp.setMarginStart(px);
        } else {
            mlp.rightMargin = px;
            mlp.setMarginEnd(px);
        }
        view.setLayoutParams(mlp);
    }
}
