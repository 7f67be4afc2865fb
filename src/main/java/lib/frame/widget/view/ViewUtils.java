package lib.frame.widget.view;

import android.graphics.drawable.GradientDrawable;
import android.view.View;

/**
 * View helpers.
 */
public class ViewUtils {

    /**
     * Sets the background colour, keeping the shape when the background is one.
     */
    public static void setBackgroundColor(View view, int color) {
        if (view.getBackground() instanceof GradientDrawable) {
            ((GradientDrawable) view.getBackground().mutate()).setColor(color);
        } else {
            view.setBackgroundColor(color);
        }
    }
}
