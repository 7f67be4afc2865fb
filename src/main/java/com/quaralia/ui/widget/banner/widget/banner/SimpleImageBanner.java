/*
 * Extends BaseBanner with a translucent bar over the bottom of the pages: a title on the left half
 * and a row of dots on the right half. setSource rebuilds the dots, one per item, before
 * BaseBanner refreshes the pages, and onItemSelected then colours the current dot and shows that
 * item's title. Pages and dots come from replaceable holder objects, which the class setters
 * create by reflection.
 */
package com.quaralia.ui.widget.banner.widget.banner;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.framework.core.util.display.DensityUtils;
import com.quaralia.app.bean.BannerBean;
import com.quaralia.ui.widget.banner.lib.widget.banner.base.BaseBanner;

import frame.core.ui.widget.banner.effect.select.anim.BannerHolder;
import frame.core.ui.widget.banner.effect.transform.IndicatorHolder;

/**
 * Banner of pictures (BannerBean imgurl) with a bar at the bottom: the shown item's title and one
 * dot per item, the dots placed by the gravity given.
 */
public class SimpleImageBanner<T extends BannerBean> extends BaseBanner<T> {
    public final LinearLayout bar;
    public final TextView titleView;
    public final LinearLayout indicators;
    public BannerHolder bannerHolder = new BannerHolder();
    public IndicatorHolder indicatorHolder = new IndicatorHolder();
    public int selectedColor = Color.WHITE;
    public int unselectedColor = Color.GRAY;

    /**
     * gravity places the dots inside their half of the bar; e.g. Gravity.END puts them at its
     * right edge.
     */
    public SimpleImageBanner(Context context, int gravity) {
        super(context);
        int pad = DensityUtils.dp2px(context, 8);
        bar = new LinearLayout(context);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        bar.setPadding(pad, pad / 2, pad, pad / 2);
        bar.setBackgroundColor(Color.parseColor("#33000000"));
        titleView = new TextView(context);
        titleView.setTextColor(Color.WHITE);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        titleView.setSingleLine(true);
        // Title and dots each get weight 1, so they split the bar's width in half.
        bar.addView(titleView, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        indicators = new LinearLayout(context);
        indicators.setGravity(gravity);
        bar.addView(indicators, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        // Added after the ViewPager in the frame, so the bar draws over the bottom of the pages.
        addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    /**
     * The class making the pages (a BannerHolder).
     */
    public void setBannerHolderClass(Class<? extends BannerHolder> holderClass) {
        bannerHolder = newInstance(holderClass, bannerHolder);
    }

    /**
     * The class making the dots (an IndicatorHolder).
     */
    public void setIndicatorHolderClass(Class<? extends IndicatorHolder> holderClass) {
        indicatorHolder = newInstance(holderClass, indicatorHolder);
    }

    /**
     * Shows or hides the item title (the dots stay).
     */
    public void setTitleBarVisible(boolean visible) {
        // INVISIBLE rather than GONE keeps the title's half of the bar, so the dots stay where
        // they are.
        titleView.setVisibility(visible ? VISIBLE : INVISIBLE);
    }

    public void setIndicatorSelectedColor(int color) {
        selectedColor = color;
        // Recolours the dots at once instead of waiting for the next page change.
        onItemSelected(viewPager.getCurrentItem());
    }

    public void setIndicatorUnselectedColor(int color) {
        unselectedColor = color;
        onItemSelected(viewPager.getCurrentItem());
    }

    @Override
    public void setSource(java.util.List<T> source) {
        // The dots are rebuilt before super.setSource because it calls onItemSelected, which
        // colours the dots that exist; a null source gives no dots.
        indicators.removeAllViews();
        int size = DensityUtils.dp2px(getContext(), 6);
        for (int i = 0; source != null && i < source.size(); i++) {
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
            // Each dot is size px square with half that on each side, so neighbouring dots are one
            // dot-width apart.
            lp.setMargins(size / 2, 0, size / 2, 0);
            indicators.addView(indicatorHolder.createView(getContext()), lp);
        }
        super.setSource(source);
    }

    @Override
    public View onCreateItemView(int position) {
        return bannerHolder.createView(getContext(), source.get(position).getImgurl());
    }

    @Override
    public void onItemSelected(int position) {
        // Guards calls that arrive before this constructor has assigned indicators.
        if (indicators == null) {
            return;
        }
        for (int i = 0; i < indicators.getChildCount(); i++) {
            indicatorHolder.setColor(indicators.getChildAt(i), i == position ? selectedColor : unselectedColor);
        }
        // Positions past the end, e.g. 0 on an empty source, show an empty title.
        titleView.setText(position < source.size() ? source.get(position).getTitle() : "");
    }

    private static <H> H newInstance(Class<? extends H> holderClass, H fallback) {
        try {
            // Needs a no-argument constructor; any reflective or runtime failure leaves the
            // previous holder in place.
            return holderClass.newInstance();
        } catch (ReflectiveOperationException | RuntimeException e) {
            return fallback;
        }
    }
}
