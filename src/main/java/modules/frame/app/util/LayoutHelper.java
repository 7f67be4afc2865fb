package modules.frame.app.util;

import android.view.View;
import android.view.ViewGroup;

/**
 * Layout size helper.
 */
public class LayoutHelper {

    /**
     * Sets view's height in px; params (if a LayoutParams) replaces the view's own first.
     */
    public static void setHeight(View view, Object params, int px) {
        ViewGroup.LayoutParams lp = params instanceof ViewGroup.LayoutParams
                ? (ViewGroup.LayoutParams) params : view.getLayoutParams();
        if (lp == null) {
            lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, px);
        }
        lp.height = px;
        view.setLayoutParams(lp);
    }
}
