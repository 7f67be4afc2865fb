package com.quaralia.app.project.widget.move;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Host of a floating window: {@link #addDragView} puts one layout at a position and size over the
 * page; the user moves it with a finger when it is draggable, and it stays inside this view.
 */
public class DragView extends FrameLayout {
    /** The floating window added by addDragView. */
    public View dragSubView;
    private boolean draggable;
    private boolean toEdge;
    private final int touchSlop;
    private float downX, downY;
    private int startLeft, startTop;
    private boolean dragging;

    public DragView(Context context) {
        this(context, null);
    }

    public DragView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * Inflates layout as the floating window at (left, top) with the size width x height;
     * draggable lets the user move it, toEdge moves it to the nearer side edge when released.
     */
    public void addDragView(int layout, int left, int top, int width, int height, boolean draggable, boolean toEdge) {
        if (dragSubView != null) {
            removeView(dragSubView);
        }
        this.draggable = draggable;
        this.toEdge = toEdge;
        dragSubView = LayoutInflater.from(getContext()).inflate(layout, this, false);
        LayoutParams lp = new LayoutParams(width, height);
        lp.leftMargin = left;
        lp.topMargin = top;
        addView(dragSubView, lp);
    }

    /** Gives the floating window the size width x height and keeps it inside this view. */
    public void setMoveLayout(int width, int height) {
        LayoutParams lp = (LayoutParams) dragSubView.getLayoutParams();
        lp.width = width;
        lp.height = height;
        moveTo(lp.leftMargin, lp.topMargin);
    }

    private void moveTo(int left, int top) {
        LayoutParams lp = (LayoutParams) dragSubView.getLayoutParams();
        if (getWidth() > 0 && getHeight() > 0) {
            left = Math.max(0, Math.min(left, getWidth() - lp.width));
            top = Math.max(0, Math.min(top, getHeight() - lp.height));
        }
        lp.leftMargin = left;
        lp.topMargin = top;
        dragSubView.setLayoutParams(lp);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!draggable || dragSubView == null || dragSubView.getVisibility() != VISIBLE) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                LayoutParams lp = (LayoutParams) dragSubView.getLayoutParams();
                downX = ev.getRawX();
                downY = ev.getRawY();
                startLeft = lp.leftMargin;
                startTop = lp.topMargin;
                dragging = false;
                return false;
            case MotionEvent.ACTION_MOVE:
                dragging = Math.abs(ev.getRawX() - downX) > touchSlop || Math.abs(ev.getRawY() - downY) > touchSlop;
                return dragging;
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!dragging) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                moveTo(startLeft + (int) (ev.getRawX() - downX), startTop + (int) (ev.getRawY() - downY));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                if (toEdge) {
                    LayoutParams lp = (LayoutParams) dragSubView.getLayoutParams();
                    boolean right = lp.leftMargin + lp.width / 2 > getWidth() / 2;
                    moveTo(right ? getWidth() - lp.width : 0, lp.topMargin);
                }
                return true;
            default:
                return true;
        }
    }
}
