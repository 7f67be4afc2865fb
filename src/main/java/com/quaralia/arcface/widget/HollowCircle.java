/*
 * Draws a full-view fill of outerColor with a transparent circular hole at its centre, so whatever
 * lies beneath shows through only the circle. onMeasure stores the size, the centre and the
 * largest radius that fits, and onDraw uses those values to clip out the circle and paint the
 * rest. The requested radius comes from the circle_radius attribute.
 */
package com.quaralia.arcface.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Region;
import android.util.AttributeSet;
import android.view.View;

import com.quaralia.arcface.R;

public class HollowCircle extends View {

    public float width = 5;
    public int borderColor = Color.BLUE;
    public int outerColor = Color.BLACK;

    /**
     * Reused on every draw and reset first, so circles from earlier frames never pile up in the
     * clip.
     */
    public Path path = new Path();

    public Paint paint;
    public int circleRadius;

    private int maxRadius;

    public int centerX, centerY;

    public int measuredHeight, measuredWidth;

    public HollowCircle(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context, attrs);
    }

    public HollowCircle(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        setBackgroundColor(Color.TRANSPARENT);
        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.HollowCircle);
        // Falls back to 200 pixels when the layout sets no circle_radius.
        circleRadius = attributes.getDimensionPixelSize(R.styleable.HollowCircle_circle_radius, 200);

        // Styled attributes must be recycled once read, so it is done right after the only value
        // is taken.
        attributes.recycle();

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStrokeWidth(width);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        path.reset();
        try
        {
            setLayerType(View.LAYER_TYPE_HARDWARE, null);
            // Until onMeasure runs, maxRadius is 0 and the hole has radius 0; a 200 radius in a
            // 300x500 view is drawn as 150.
            path.addCircle(centerX, centerY, Math.min(circleRadius, maxRadius), Path.Direction.CW);
            // DIFFERENCE leaves everything except the circle drawable, so the fill below skips the
            // hole.
            canvas.clipPath(path, Region.Op.DIFFERENCE);
            paint.setColor(outerColor);
            paint.setStyle(Paint.Style.FILL);

            // Covers the whole measured area; the clip turns this into a rectangle with the circle
            // cut out.
            canvas.drawRect(0, 0, measuredWidth, measuredHeight, paint);


        }catch (Exception ex)
        {
            // Any drawing failure is only logged, so that frame simply shows less or nothing.
            ex.printStackTrace();
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        measuredWidth = getMeasuredWidth();
        measuredHeight = getMeasuredHeight();
        centerX = measuredWidth / 2;
        centerY = measuredHeight / 2;

        // Caps the radius at half the shorter side: a 300x500 view allows at most 150. The cap is
        // applied when drawing, so circleRadius is kept and the hole grows back if the view grows.
        int min = Math.min(measuredWidth, measuredHeight) / 2;
        maxRadius = min;
    }

}
