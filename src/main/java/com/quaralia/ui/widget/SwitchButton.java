/*
 * A custom-drawn on/off switch: taps go through performClick to setChecked, which stores the
 * state, redraws and notifies the one listener.
 */
package com.quaralia.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A toggle drawn as a rounded track with a round thumb; a tap flips it.
 */
public class SwitchButton extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean checked;
    private OnCheckedChangeListener listener;

    public SwitchButton(Context context) {
        this(context, null);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }

    @Override
    public boolean performClick() {
        // Flips before super so that a click listener already sees the new state.
        setChecked(!checked);
        return super.performClick();
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        // Setting the same value does nothing, so the listener fires only on a real change,
        // whether it comes from code or a tap.
        if (this.checked == checked) {
            return;
        }
        this.checked = checked;
        invalidate();
        if (listener != null) {
            listener.onCheckedChanged(this, checked);
        }
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float d = getResources().getDisplayMetrics().density;
        // Asks for 48 by 28 dp; resolveSize keeps that unless the parent fixes a size or caps it
        // lower.
        setMeasuredDimension(resolveSize((int) (48 * d), widthMeasureSpec), resolveSize((int) (28 * d), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth(), h = getHeight(), r = h / 2f;
        paint.setColor(checked ? Color.parseColor("#1C58E6") : Color.parseColor("#DDDDDD"));
        canvas.drawRoundRect(0, 0, w, h, r, r, paint);
        paint.setColor(Color.WHITE);
        // The thumb sits at the left or right end of the pill, 3 px smaller than half the track's
        // height; e.g. a height of 56 px gives r 28 and a 25 px thumb.
        canvas.drawCircle(checked ? w - r : r, r, r - 3, paint);
    }

    public interface OnCheckedChangeListener {
        void onCheckedChanged(SwitchButton button, boolean isChecked);
    }
}
