package com.quaralia.ui.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.core.content.ContextCompat;

/**
 * A SafeTextView with one drawable beside the text.
 */
public class SafeDrawableText extends SafeTextView {

    public SafeDrawableText(Context context) {
        super(context);
    }

    public SafeDrawableText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * @param position 1 left, 2 top, 3 right, 4 bottom
     * @param width    size in px, -1 for the drawable's own width (height likewise)
     */
    public void setDrawable(int drawableRes, int position, int width, int height) {
        Drawable d = ContextCompat.getDrawable(getContext(), drawableRes);
        if (d != null) {
            d.setBounds(0, 0, width < 0 ? d.getIntrinsicWidth() : width, height < 0 ? d.getIntrinsicHeight() : height);
        }
        setCompoundDrawables(position == 1 ? d : null, position == 2 ? d : null,
                position == 3 ? d : null, position == 4 ? d : null);
    }
}
