/*
 * Converts a dp value to pixels and writes it to one side of the view's margin params, then sets
 * the params again so the new margin takes effect. A view whose params carry no margins is left
 * untouched.
 */
package common.platform.app.util;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.framework.core.util.display.DensityUtils;

/**
 * Sets one margin of a view.
 */
public class MarginUtil {
    /**
     * Sets the margin on the side gravity names (START, END, TOP or BOTTOM) to dp.
     */
    public static void setMargin(View view, int dp, int gravity) {
        // Also returns for null layout params, since instanceof is false for null.
        if (!(view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams)) {
            return;
        }
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        int px = DensityUtils.dp2px(view.getContext(), dp);
        // Both the relative and the left/right margin are set, so the value holds under either
        // layout direction. A gravity other than the four sides changes nothing, but the params
        // are still set again.
        if (gravity == Gravity.START || gravity == Gravity.LEFT) {
            params.setMarginStart(px);
            params.leftMargin = px;
        } else if (gravity == Gravity.END || gravity == Gravity.RIGHT) {
            params.setMarginEnd(px);
            params.rightMargin = px;
        } else if (gravity == Gravity.TOP) {
            params.topMargin = px;
        } else if (gravity == Gravity.BOTTOM) {
            params.bottomMargin = px;
        }
        view.setLayoutParams(params);
    }
}
