package app.update;

import android.graphics.drawable.GradientDrawable;
import android.view.View;

import com.framework.core.util.display.DensityUtils;
import com.quaralia.workplatform.dzjy.ytggzy.R;

import app.ui.base.control.SearchBar;

/**
 * Looks of a page's search bar.
 */
public class SearchHelper {
    /**
     * Makes sure the bar is on its page and gives its field the rounded shape.
     */
    public static void attach(SearchBar bar) {
        bar.init();
        applyShape(bar);
    }

    /**
     * Rounded field (18dp corners) keeping its current colour.
     */
    public static void applyShape(SearchBar bar) {
        View field = bar.rootView.findViewById(R.id.llSearch);
        GradientDrawable shape = new GradientDrawable();
        shape.setCornerRadius(DensityUtils.dp2px(bar.rootView.getContext(), 18));
        shape.setColor(field.getBackground() instanceof android.graphics.drawable.ColorDrawable
                ? ((android.graphics.drawable.ColorDrawable) field.getBackground()).getColor() : 0xFFF2F3F5);
        field.setBackground(shape);
    }

    /**
     * background behind the bar, fieldColor inside the rounded field.
     */
    public static void setColors(SearchBar bar, int background, int fieldColor) {
        bar.rootView.setBackgroundColor(background);
        View field = bar.rootView.findViewById(R.id.llSearch);
        if (field.getBackground() instanceof GradientDrawable) {
            ((GradientDrawable) field.getBackground()).setColor(fieldColor);
        } else {
            field.setBackgroundColor(fieldColor);
        }
    }
}
