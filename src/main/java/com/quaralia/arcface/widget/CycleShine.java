/*
 * Draws one fixed arc and spins the whole view with a looping linear rotation, so the arc appears
 * to circle. startAnim() sets the period and starts the spin; onDestroy() cancels it.
 */
package com.quaralia.arcface.widget;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * A turning arc drawn round the face circle while the camera looks for a face.
 */
public class CycleShine extends View {
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final RectF oval = new RectF();
    /**
     * Animates the View's own rotation property from 0 to 360; the constructor makes it repeat
     * without end.
     */
    public final ObjectAnimator rotationAnim = ObjectAnimator.ofFloat(this, "rotation", 0f, 360f);

    public CycleShine(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        // The stroke is 6 dp converted to pixels.
        paint.setStrokeWidth(6 * getResources().getDisplayMetrics().density);
        paint.setColor(Color.WHITE);
        rotationAnim.setRepeatCount(ValueAnimator.INFINITE);
        rotationAnim.setInterpolator(new LinearInterpolator());
    }

    public Animator getRotationAnim() {
        return rotationAnim;
    }

    /**
     * Shows the view and turns it once every periodMillis.
     */
    public void startAnim(int periodMillis) {
        setVisibility(VISIBLE);
        rotationAnim.setDuration(periodMillis);
        rotationAnim.start();
    }

    public void onDestroy() {
        // Cancelling stops the spin, but the view stays visible at its current angle.
        rotationAnim.cancel();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Insetting by half the stroke keeps the stroke inside the view's edges; at density 2 the
        // stroke is 12 px and the inset 6 px.
        float inset = paint.getStrokeWidth() / 2;
        oval.set(inset, inset, getWidth() - inset, getHeight() - inset);
        // Starts at -90 (12 o'clock) and sweeps 120 degrees clockwise, as an open stroke with no
        // fill.
        canvas.drawArc(oval, -90, 120, false, paint);
    }
}
