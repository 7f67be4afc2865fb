package com.quaralia.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView that shows a formatted text while keeping the real (unformatted) value beside it.
 */
public class SafeTextView extends TextView {
    public String realText;

    public SafeTextView(Context context) {
        super(context);
    }

    public SafeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRealText(String realText) {
        this.realText = realText;
    }
}
