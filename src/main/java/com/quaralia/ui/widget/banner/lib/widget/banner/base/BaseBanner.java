package com.quaralia.ui.widget.banner.lib.widget.banner.base;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * A banner: one page per item of the source, swiped or scrolling by itself; a tap on a page
 * goes to the OnItemClickListener with the item's position. Without a fixed height it is
 * two fifths as tall as it is wide.
 */
public abstract class BaseBanner<T> extends FrameLayout {
    /** Time between two pages when scrolling by itself, in ms. */
    public static final long SCROLL_DELAY = 4000;

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public final ViewPager viewPager;
    public List<T> source = new ArrayList<>();
    public boolean loopEnable;
    public boolean autoScrollEnable;
    public OnItemClickListener onItemClickListener;
    public final Runnable scrollTask = this::scrollToNext;

    public BaseBanner(Context context) {
        super(context);
        viewPager = new ViewPager(context);
        viewPager.setId(View.generateViewId());
        viewPager.setAdapter(new ItemsAdapter());
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                onItemSelected(position);
            }
        });
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * The view of the page of source item position.
     */
    public abstract View onCreateItemView(int position);

    /**
     * The page shown changed (also called by setSource for the first page).
     */
    public void onItemSelected(int position) {
    }

    public void setSource(List<T> source) {
        this.source = source == null ? new ArrayList<>() : source;
        viewPager.getAdapter().notifyDataSetChanged();
        onItemSelected(viewPager.getCurrentItem());
    }

    public void setLoopEnable(boolean loopEnable) {
        this.loopEnable = loopEnable;
    }

    public void setAutoScrollEnable(boolean autoScrollEnable) {
        this.autoScrollEnable = autoScrollEnable;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    /**
     * Starts scrolling by itself (when enabled and there is more than one page).
     */
    public void startScroll() {
        removeCallbacks(scrollTask);
        if (autoScrollEnable && source.size() > 1) {
            postDelayed(scrollTask, SCROLL_DELAY);
        }
    }

    void scrollToNext() {
        int next = viewPager.getCurrentItem() + 1;
        if (next < source.size() || loopEnable) {
            viewPager.setCurrentItem(next < source.size() ? next : 0, true);
            startScroll();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec) * 2 / 5, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        removeCallbacks(scrollTask);
    }

    class ItemsAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return source.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            View page = onCreateItemView(position);
            page.setOnClickListener(v -> {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(position);
                }
            });
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    }
}
