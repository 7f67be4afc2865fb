package frame.core.common.util;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.framework.core.util.display.DensityUtils;

/**
 * Size and margin helper; values in dp.
 */
public class ViewStyler {

    /**
     * Width sizeDp; the height heightDp when it is a number, else the same as the width.
     */
    public static void setSize(View view, int sizeDp, Object heightDp) {
        ViewGroup.LayoutParams lp = params(view);
        lp.width = DensityUtils.dp2px(view.getContext(), sizeDp);
        lp.height = heightDp instanceof Number ? DensityUtils.dp2px(view.getContext(), ((Number) heightDp).floatValue()) : lp.width;
        view.setLayoutParams(lp);
    }

    /**
     * The margin on one side (Gravity START, END, LEFT, RIGHT, TOP or BOTTOM).
     */
    public static void setMargin(View view, int marginDp, int gravity) {
        ViewGroup.LayoutParams lp = params(view);
        if (!(lp instanceof ViewGroup.MarginLayoutParams)) {
            return;
        }
        ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) lp;
        int px = DensityUtils.dp2px(view.getContext(), marginDp);
        if (gravity == Gravity.START) {
            mlp.setMarginStart(px);
        } else if (gravity == Gravity.END) {
            mlp.setMarginEnd(px);
        } else if (gravity == Gravity.LEFT) {
            mlp.leftMargin = px;
        } else if (gravity == Gravity.RIGHT) {
            mlp.rightMargin = px;
        } else if (gravity == Gravity.TOP) {
            mlp.topMargin = px;
        } else if (gravity == Gravity.BOTTOM) {
            mlp.bottomMargin = px;
        }
        view.setLayoutParams(mlp);
    }

    private static ViewGroup.LayoutParams params(View view) {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        return lp != null ? lp : new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }
}
