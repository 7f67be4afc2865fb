/*
 * Shows one px-sized compound drawable on a chosen side of a TextView; the five-argument
 * constructor sets the text, centring and icon at once, and the others just pass to TextView.
 */
package com.quaralia.ui.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

/**
 * Text with one drawable beside it. Positions: 0 left, 1 top, 2 right, 3 bottom; sizes in px.
 */
public class DrawableText extends TextView {

    public DrawableText(Context context) {
        super(context);
    }

    public DrawableText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DrawableText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public DrawableText(Context context, String text, int drawableRes, int position, int width, int height) {
        super(context);
        setText(text);
        setGravity(Gravity.CENTER);
        setIcon(drawableRes, position, width, height);
    }

    public void setIcon(int drawableRes, int position, int width, int height) {
        // Resource 0 means no icon, so the call below clears all four sides.
        Drawable d = drawableRes == 0 ? null : ContextCompat.getDrawable(getContext(), drawableRes);
        if (d != null) {
            // Needed because setCompoundDrawables draws with the drawable's own bounds; without
            // them the icon would have zero size.
            d.setBounds(0, 0, width, height);
        }
        // A position outside 0 to 3 matches no side and removes any icon.
        setCompoundDrawables(position == 0 ? d : null, position == 1 ? d : null,
                position == 2 ? d : null, position == 3 ? d : null);
    }

    /**
     * Wrap-content params weighted to share a row with its siblings.
     */
    public LinearLayout.LayoutParams getMyLayoutParams() {
        // Zero width plus weight 1, so four such items in a horizontal row each get a quarter of
        // its width.
        return new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
    }
}
