/*
 * Builds a count badge in code: centred white text on a rounded GradientDrawable whose fill colour
 * the two style methods switch.
 */
package com.quaralia.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * Unread-count badge: white text on a rounded red background, or on grey for a muted conversation.
 */
public class BadgeView extends AppCompatTextView {
    /**
     * Kept for the view's lifetime; the style setters recolour this drawable in place.
     */
    private final GradientDrawable background = new GradientDrawable();

    public BadgeView(Context context) {
        this(context, null);
    }

    public BadgeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        // The 9 dp radius is half the 18 dp minimum width: an 18 dp tall one-digit badge is a
        // circle, and longer text widens it into a pill.
        background.setCornerRadius(9 * density);
        setBackground(background);
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        setMinWidth(Math.round(18 * density));
        setPadding(Math.round(5 * density), 0, Math.round(5 * density), 0);
        setNormalStyle();
    }

    public void setNormalStyle() {
        background.setColor(Color.parseColor("#F5222D"));
    }

    public void setMutedStyle() {
        background.setColor(Color.parseColor("#BFBFBF"));
    }
}
