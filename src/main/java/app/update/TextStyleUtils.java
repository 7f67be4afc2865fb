package app.update;

import android.widget.TextView;

import com.framework.core.util.display.DensityUtils;

/**
 * Text placement helpers.
 */
public class TextStyleUtils {
    /**
     * Aligns the text by gravity with a start padding of paddingDp (the first breadcrumb entry, which
     * has no arrow before it).
     */
    public static void applyTextStyle(TextView textView, int paddingDp, int gravity) {
        textView.setGravity(gravity | android.view.Gravity.CENTER_VERTICAL);
        textView.setPaddingRelative(DensityUtils.dp2px(textView.getContext(), paddingDp), textView.getPaddingTop(),
                textView.getPaddingEnd(), textView.getPaddingBottom());
    }
}
