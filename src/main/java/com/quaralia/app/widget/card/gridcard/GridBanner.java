/*
 * Builds a vertical layout: a ViewPager of application pages above a row of indicator views.
 * setSource stores the pages list, which is read by the pager adapter, the pager's height
 * measurement, the indicator count and auto-scrolling. Each page is built as rows of spanCount
 * equal-weight cells. Auto-scrolling is one posted Runnable: startScroll schedules scrollToNext,
 * and scrollToNext reschedules itself after each move. Indicator size and gap take effect only at
 * the next setSource.
 */
package com.quaralia.app.widget.card.gridcard;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.framework.core.util.display.DensityUtils;
import com.quaralia.app.bean.ApplicationBean;
import com.quaralia.workplatform.dzjy.ytggzy.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages of applications (icon and name), spanCount per row, with one indicator per page below
 * them. A tap on an application goes to the OnClickGridItemListener.
 */
public class GridBanner<T extends ApplicationBean> extends LinearLayout {
    /** Height of one row of applications in dp. */
    public static final int ROW_HEIGHT = 76;
    /** Time between two pages when scrolling by itself, in ms. */
    public static final long SCROLL_DELAY = 5000;

    public interface OnClickGridItemListener<T> {
        void onClickGridItem(T item);
    }

    public final ViewPager viewPager;
    public final LinearLayout indicators;
    /**
     * Never null once setSource has run, since a null source is swapped for an empty list.
     */
    public List<List<T>> pages = new ArrayList<>();
    public int spanCount = 4;
    public OnClickGridItemListener<T> onClickGridItem;
    public boolean loopEnable;
    public boolean autoScrollEnable;
    public float indicatorGap = 4;
    public float indicatorWidth = 6;
    /**
     * A single Runnable instance, so removeCallbacks cancels exactly the task that was posted.
     */
    public final Runnable scrollTask = this::scrollToNext;

    /**
     * barVisible: whether the indicator bar gets its (grey) background.
     */
    public GridBanner(Context context, boolean barVisible) {
        super(context);
        setOrientation(VERTICAL);
        viewPager = new ViewPager(context) {
            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                // Sizes the pager to the fullest page, so every page gets the same height.
                int most = 0;
                for (List<T> page : pages) {
                    most = Math.max(most, page.size());
                }
                // Ceiling division, with Math.max keeping the divisor at least 1. For example,
                // pages of 5 and 8 apps with spanCount 4 give most 8 and rows (8+3)/4 = 2, so the
                // height is 2 × 76 dp. With no pages the height is 0.
                int rows = (most + spanCount - 1) / Math.max(spanCount, 1);
                super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(
                        rows * DensityUtils.dp2px(getContext(), ROW_HEIGHT), MeasureSpec.EXACTLY));
            }
        };
        viewPager.setId(View.generateViewId());
        viewPager.setAdapter(new PagesAdapter());
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        indicators = new LinearLayout(context);
        indicators.setGravity(Gravity.CENTER);
        int pad = DensityUtils.dp2px(context, 6);
        indicators.setPadding(0, pad, 0, pad);
        addView(indicators, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        setBarVisible(barVisible);
    }

    public LinearLayout getIndicators() {
        return indicators;
    }

    public ViewPager getViewPager() {
        return viewPager;
    }

    public void setIndicatorVisible(boolean visible) {
        indicators.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setBarVisible(boolean visible) {
        indicators.setBackgroundColor(visible ? Color.parseColor("#F5F5F5") : Color.TRANSPARENT);
    }

    /**
     * The pages, each a list of applications; the indicators are made anew, one per page.
     */
    public void setSource(List<List<T>> source) {
        pages = source == null ? new ArrayList<>() : source;
        // The adapter returns POSITION_NONE, so this rebuilds every page from the new list and the
        // current spanCount.
        viewPager.getAdapter().notifyDataSetChanged();
        indicators.removeAllViews();
        // Each indicator is a square of indicatorWidth dp, with indicatorGap dp on its left and
        // right.
        int size = DensityUtils.dp2px(getContext(), indicatorWidth);
        int gap = DensityUtils.dp2px(getContext(), indicatorGap);
        for (int i = 0; i < pages.size(); i++) {
            LayoutParams lp = new LayoutParams(size, size);
            lp.setMargins(gap, 0, gap, 0);
            indicators.addView(new ImageView(getContext()), lp);
        }
        // Asks for a new layout so the pager re-measures its height for the new pages.
        requestLayout();
    }

    public void setSpanCount(int spanCount) {
        this.spanCount = spanCount;
    }

    public void setOnClickGridItem(OnClickGridItemListener<T> listener) {
        onClickGridItem = listener;
    }

    /**
     * Scrolling by itself goes from the last page back to the first only when loop is enabled.
     */
    public void setLoopEnable(boolean loopEnable) {
        this.loopEnable = loopEnable;
    }

    public void setIndicatorGap(float gapDp) {
        indicatorGap = gapDp;
    }

    public void setIndicatorWidth(float widthDp) {
        indicatorWidth = widthDp;
    }

    public void setAutoScrollEnable(boolean enable) {
        autoScrollEnable = enable;
    }

    /**
     * Starts scrolling by itself (when enabled and there is more than one page).
     */
    public void startScroll() {
        // Removes any pending task first, so repeated calls never run two timers at once.
        removeCallbacks(scrollTask);
        if (autoScrollEnable && pages.size() > 1) {
            postDelayed(scrollTask, SCROLL_DELAY);
        }
    }

    public void addOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        viewPager.addOnPageChangeListener(listener);
    }

    void scrollToNext() {
        int next = viewPager.getCurrentItem() + 1;
        // For example, with 3 pages on index 2, next is 3. With loop enabled the pager goes to 0;
        // without it, scrolling stops and nothing is rescheduled.
        if (next < pages.size() || loopEnable) {
            viewPager.setCurrentItem(next < pages.size() ? next : 0, true);
            // startScroll checks the enable flag and page count again before each reschedule.
            startScroll();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancels the pending move when the view leaves the window. Scrolling resumes only when
        // startScroll is called again.
        removeCallbacks(scrollTask);
    }

    /**
     * One page: rows of spanCount cells.
     */
    View createPage(List<T> page) {
        Context context = getContext();
        LinearLayout grid = new LinearLayout(context);
        grid.setOrientation(VERTICAL);
        LinearLayout row = null;
        for (int i = 0; i < page.size(); i++) {
            // Starts a new row every spanCount items. With 4 per row, items 0–3 fill row one and
            // 4–7 fill row two.
            if (i % spanCount == 0) {
                row = new LinearLayout(context);
                // A weight sum of spanCount keeps each weight-1 cell at 1/spanCount of the width,
                // even in a partly filled last row.
                row.setWeightSum(spanCount);
                grid.addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, DensityUtils.dp2px(context, ROW_HEIGHT)));
            }
            row.addView(createCell(page.get(i)), new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        return grid;
    }

    View createCell(final T app) {
        Context context = getContext();
        LinearLayout cell = new LinearLayout(context);
        cell.setOrientation(VERTICAL);
        cell.setGravity(Gravity.CENTER);
        ImageView icon = new ImageView(context);
        int size = DensityUtils.dp2px(context, 36);
        cell.addView(icon, new LayoutParams(size, size));
        // An empty URL is passed as null rather than as an empty string. Failed loads show
        // frm_pic_load_fail.
        Glide.with(icon).load(TextUtils.isEmpty(app.getImgurl()) ? null : app.getImgurl())
                .apply(RequestOptions.errorOf(R.mipmap.frm_pic_load_fail)).into(icon);
        TextView name = new TextView(context);
        name.setText(app.getName());
        name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        name.setTextColor(Color.parseColor("#333333"));
        name.setSingleLine(true);
        name.setEllipsize(TextUtils.TruncateAt.END);
        name.setPadding(0, DensityUtils.dp2px(context, 6), 0, 0);
        cell.addView(name, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // The listener is read at tap time, so one set after the pages are built still works. With
        // no listener, the tap does nothing.
        cell.setOnClickListener(v -> {
            if (onClickGridItem != null) {
                onClickGridItem.onClickGridItem(app);
            }
        });
        return cell;
    }

    /**
     * Builds each page view fresh from pages in instantiateItem and removes it in destroyItem. The
     * view itself is the key object, hence the identity test.
     */
    class PagesAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View page = createPage(pages.get(position));
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            // Marks every page stale on notifyDataSetChanged, so all pages are recreated rather
            // than reused.
            return POSITION_NONE;
        }
    }
}
