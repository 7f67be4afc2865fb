/*
 * Reserves one pixel below every child and paints it light grey, but only when the layout manager
 * is not a GridLayoutManager; grids get a zero offset and no drawing.
 */
package base.framework.ui.widget.recycler;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A one-pixel light grey line under each row of a list; grids get none.
 */
public class ModuleItemDecoration extends RecyclerView.ItemDecoration {
    private final Paint paint = new Paint();

    public ModuleItemDecoration() {
        paint.setColor(Color.parseColor("#EEEEEE"));
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // The one-pixel bottom offset makes the room that onDraw paints into, so the line sits in
        // that gap and does not cover the next row.
        outRect.set(0, 0, 0, isList(parent) ? 1 : 0);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (!isList(parent)) {
            return;
        }
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            // The line is drawn inside the parent's horizontal padding and covers exactly the
            // pixel between child.getBottom() and that value plus one.
            c.drawRect(parent.getPaddingLeft(), child.getBottom(), parent.getWidth() - parent.getPaddingRight(),
                    child.getBottom() + 1, paint);
        }
    }

    private static boolean isList(RecyclerView parent) {
        // A null layout manager is not a GridLayoutManager, so it counts as a list here.
        return !(parent.getLayoutManager() instanceof GridLayoutManager);
    }
}
