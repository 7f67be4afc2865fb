/*
 * Creates a plain View with an oval GradientDrawable background as a banner indicator dot, and
 * recolours the dot by changing that drawable's fill.
 */
package frame.core.ui.widget.banner.effect.transform;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.View;

/**
 * Makes the indicator dots of an image banner and colours them.
 */
public class IndicatorHolder {

    public View createView(Context context) {
        View dot = new View(context);
        GradientDrawable shape = new GradientDrawable();
        shape.setShape(GradientDrawable.OVAL);
        dot.setBackground(shape);
        return dot;
    }

    /**
     * The view must come from createView, because its background is cast to GradientDrawable.
     */
    public void setColor(View dot, int color) {
        ((GradientDrawable) dot.getBackground()).setColor(color);
    }
}
