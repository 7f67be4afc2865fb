/*
 * A card that pages a list of ApplicationBean into a swiping grid of spanCount columns by
 * maxLineCount rows, with one indicator dot per page. init creates the list before the parent's
 * init runs, and initView creates the first GridBanner. refreshAppBeans swaps in a fresh banner:
 * it removes the old one, creates a new one and copies in the list. It then calls setupBanner,
 * which sets the pages, styles the dots and adds the banner to the content layout. A page change
 * then recolors and resizes the dots through selectIndicator.
 */
package com.quaralia.app.widget.card.gridcard;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.quaralia.app.bean.ApplicationBean;
import com.quaralia.workplatform.dzjy.ytggzy.R;

import frame.core.common.util.ViewStyler;

import java.util.ArrayList;
import java.util.List;

public class GridCardView extends AbsGridCardView {
    public List<ApplicationBean> appBeans;
    public GridBanner<ApplicationBean> gridBanner;
    public GridBanner.OnClickGridItemListener<ApplicationBean> onClickGridItem;
    public int spanCount = 4;
    /**
     * One page holds spanCount * maxLineCount items, 8 with these defaults; both must be positive
     * for paging to end. The setters take effect at the next pagination.
     */
    public int maxLineCount = 2;

    public GridCardView(Context context) {
        super(context);
    }

    @Override
    public void init(Context context, AttributeSet attributeSet) {
        // The list is created before the parent's init runs, so it already exists for anything
        // that init reaches.
        this.appBeans = new ArrayList();
        super.init(context, attributeSet);
    }

    @Override
    public void initView(Context context) {
        super.initView(context);
        this.gridBanner = createGridBanner();
    }

    public List<ApplicationBean> getAppBeans() {
        return this.appBeans;
    }

    public GridBanner<ApplicationBean> getGb() {
        return this.gridBanner;
    }

    public int getMaxLineCount() {
        return this.maxLineCount;
    }

    /**
     * Cuts appBeans into consecutive subList views of pageSize items, backed by appBeans rather
     * than copied. With pageSize 8 and 19 beans, the pages cover [0,8), [8,16) and [16,19); an
     * empty list gives no pages.
     */
    public List<List<ApplicationBean>> getPaginableData() {
        int pageSize = this.spanCount * this.maxLineCount;
        ArrayList pages = new ArrayList();
        int page = 0;
        while (page < this.appBeans.size()) {
            page++;
            int end = page * pageSize;
            // The end is clamped to the list size on the last page. For an exact multiple, such as
            // 16 beans, page 2 ends at 16 and breaks, so no empty third page is added.
            boolean isLastPage = end >= this.appBeans.size();
            if (isLastPage) {
                end = this.appBeans.size();
            }
            pages.add(this.appBeans.subList((page - 1) * pageSize, end));
            if (isLastPage) {
                break;
            }
        }
        return pages;
    }

    public int getSpanCount() {
        return this.spanCount;
    }

    /**
     * Gives every dot the unselected white tint, size 11 and zero start and end margins, then
     * highlights the first dot. Children that are not ImageViews get only the size and margins.
     */
    public void initIndicators() {
        LinearLayout indicators = this.gridBanner.getIndicators();
        for (int i = 0; i < indicators.getChildCount(); i++) {
            View childAt = indicators.getChildAt(i);
            if (childAt instanceof ImageView) {
                ImageView imageView = (ImageView) childAt;
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                imageView.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(imageView.getContext(), R.color.card_indicator_unselected_white)));
            }
            ViewStyler.setSize(childAt, 11, null);
            ViewStyler.setMargin(childAt, 0, Gravity.START);
            ViewStyler.setMargin(childAt, 0, Gravity.END);
        }
        selectIndicator(0);
    }

    public GridBanner<ApplicationBean> createGridBanner() {
        return new GridBanner<>(getContext(), false);
    }

    public void refreshAppBeans(List<ApplicationBean> list) {
        // The old banner is removed first because setupBanner adds the new one to contentLayout;
        // otherwise both would stay in it.
        this.contentLayout.removeView(this.gridBanner);
        this.gridBanner = createGridBanner();
        // setAppBeans already pushes pages into the new banner via updateBannerData; setupBanner
        // then sets the source again along with the rest of the configuration.
        setAppBeans(list);
        setupBanner();
    }

    /**
     * The dot at position gets the blue tint and size 16; every other dot gets the white tint and
     * size 11.
     */
    public void selectIndicator(int position) {
        LinearLayout indicators = this.gridBanner.getIndicators();
        for (int i = 0; i < indicators.getChildCount(); i++) {
            View childAt = indicators.getChildAt(i);
            if (childAt instanceof ImageView) {
                ImageView imageView = (ImageView) childAt;
                // The same image is reloaded into every dot on each selection, and only the tint
                // marks which one is selected.
                Glide.with(imageView).asBitmap().load(R.mipmap.contacts_bg_group_type).into(imageView);
                if (i == position) {
                    imageView.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(imageView.getContext(), R.color.card_indicator_selected_blue)));
                } else {
                    imageView.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(imageView.getContext(), R.color.card_indicator_unselected_white)));
                }
            }
            if (i == position) {
                ViewStyler.setSize(childAt, 16, null);
            } else {
                ViewStyler.setSize(childAt, 11, null);
            }
        }
    }

    public void setAppBeans(List<ApplicationBean> list) {
        this.appBeans.clear();
        this.appBeans.addAll(list);
        updateBannerData();
    }

    public void setMaxLineCount(int maxLineCount) {
        this.maxLineCount = maxLineCount;
    }

    public void setOnClickGridItem(GridBanner.OnClickGridItemListener<ApplicationBean> onClickGridItemListener) {
        this.onClickGridItem = onClickGridItemListener;
    }

    public void setSpanCount(int spanCount) {
        this.spanCount = spanCount;
    }

    public void setupBanner() {
        List<List<ApplicationBean>> paginableData = getPaginableData();
        this.gridBanner.setIndicatorVisible(true);
        this.gridBanner.setSource(paginableData);
        this.gridBanner.setSpanCount(this.spanCount);
        this.gridBanner.setOverScrollMode(View.OVER_SCROLL_NEVER);
        this.gridBanner.setOnClickGridItem(this.onClickGridItem);
        this.gridBanner.setBarVisible(false);
        this.gridBanner.setLoopEnable(false);
        this.gridBanner.setIndicatorGap(3.0f);
        this.gridBanner.setIndicatorWidth(11.0f);
        // Auto-scroll is enabled only with two or more pages, and looping is disabled.
        this.gridBanner.setAutoScrollEnable(paginableData.size() > 1);
        this.gridBanner.startScroll();
        this.gridBanner.getViewPager().setBackgroundColor(Color.TRANSPARENT);
        // Indicator styling runs after the source is set, on whatever dot children the banner
        // holds at this point.
        initIndicators();
        // The page listener is attached to this banner only; a banner removed by refreshAppBeans
        // keeps its own listener.
        this.gridBanner.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                GridCardView.this.selectIndicator(position);
            }
        });
        this.contentLayout.addView(this.gridBanner, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /**
     * Recomputes the pages from appBeans with the current spanCount and maxLineCount.
     */
    public void updateBannerData() {
        this.gridBanner.setSource(getPaginableData());
    }

    public GridCardView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public GridCardView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
    }
}
