/*
 * Tiles a text across the bounds as a watermark. The constructor fixes a translucent black paint,
 * a 14dp text size and an 80dp spacing. The draw method rotates the canvas by -20 degrees about
 * the bounds centre. It then lays the text out in rows and columns over an area that reaches half
 * the width and half the height past each edge, so the tilt leaves no blank corners.
 */
package common.platform.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.framework.core.util.display.DensityUtils;

/**
 * Background that repeats a text as a faint, slanted watermark (nothing for an empty text).
 */
public class WaterMarkDrawable extends Drawable {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final String text;
    private final int gap;

    public WaterMarkDrawable(Context context, String text) {
        this.text = text;
        // Alpha 0x1A is 26 of 255, about 10% opacity.
        paint.setColor(0x1A000000);
        paint.setTextSize(DensityUtils.dp2px(context, 14));
        gap = DensityUtils.dp2px(context, 80);
    }

    @Override
    public void draw(Canvas canvas) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        Rect b = getBounds();
        canvas.save();
        // The save/restore pair keeps the rotation from leaking into later drawing on the same
        // canvas.
        canvas.rotate(-20, b.centerX(), b.centerY());
        // Column step is the text width plus the gap. For example, a 100px text with an 80dp gap
        // at density 3 (240px) steps every 340px.
        float width = paint.measureText(text) + gap;
        // y is the text baseline, and rows are one gap apart.
        for (int y = b.top - b.height() / 2; y < b.bottom + b.height() / 2; y += gap) {
            for (float x = b.left - b.width() / 2f; x < b.right + b.width() / 2f; x += width) {
                canvas.drawText(text, x, y, paint);
            }
        }
        canvas.restore();
    }

    @Override
    public void setAlpha(int alpha) {
        // Replaces the paint's alpha, so the 0x1A set in the constructor is lost once the
        // drawable's alpha is set.
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
