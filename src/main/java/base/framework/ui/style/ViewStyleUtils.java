package base.framework.ui.style;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;

/**
 * Colours of views whose background is a shape.
 */
public class ViewStyleUtils {

    /**
     * Fills the view's shape background with the colour (a plain colour background when it has no shape).
     */
    public static void setSolidColor(View view, int color) {
        GradientDrawable drawable = getGradientDrawable(view);
        if (drawable != null) {
            drawable.setColor(color);
        } else {
            view.setBackgroundColor(color);
        }
    }

    /**
     * The view's background when it is a shape, else null.
     */
    public static GradientDrawable getGradientDrawable(View view) {
        Drawable background = view == null ? null : view.getBackground();
        return background instanceof GradientDrawable ? (GradientDrawable) background : null;
    }
}
