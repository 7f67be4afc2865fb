/*
 * A card that hosts a looping, auto-scrolling image banner filled from a list of BannerBean, and
 * reports a tap as the tapped bean. Every constructor creates the list and sets the gravity before
 * building the banner, because initBanner passes the gravity to the banner it creates. The banner
 * is then added to the card's content layout at full size. setData replaces the list's contents
 * and hands the list to the banner again, and startLoop starts scrolling.
 */
package com.quaralia.app.widget.card;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;

import com.quaralia.app.bean.BannerBean;
import com.quaralia.ui.widget.banner.lib.widget.banner.base.BaseBanner;
import com.quaralia.ui.widget.banner.widget.banner.SimpleImageBanner;
import com.quaralia.ui.widget.card.CardView;

import frame.core.ui.widget.banner.effect.select.anim.BannerHolder;
import frame.core.ui.widget.banner.effect.transform.IndicatorHolder;

import java.util.ArrayList;
import java.util.List;

public class BannerCardView extends CardView {
    /**
     * One list instance serves as the banner's source and as the lookup table for clicks, so a
     * banner position indexes straight into it. setData therefore mutates it in place rather than
     * replacing it.
     */
    public final List<BannerBean> bannerBeans;
    public SimpleImageBanner<BannerBean> banner;
    public int gravity;
    public OnItemClickListener onItemClickListener;

    public interface OnItemClickListener {
        void onItemClick(BannerBean bannerBean);
    }

    public BannerCardView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.bannerBeans = new ArrayList();
        this.gravity = Gravity.CENTER; initBanner(context);
    }

    public BannerCardView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        this.bannerBeans = new ArrayList();
        this.gravity = Gravity.CENTER;
        initBanner(context);
    }

    public BannerCardView(Context context, int gravity, int style) {
        super(context, style);
        this.bannerBeans = new ArrayList();
        this.gravity = Gravity.CENTER;
        // Overrides the CENTER default with the caller's value before initBanner reads it.
        this.gravity = gravity;
        initBanner(context);
    }

    public BannerCardView(Context context, int gravity) {
        this(context, gravity, 1);
    }

    public BannerCardView(Context context) {
        this(context, Gravity.CENTER);
    }

    public List<BannerBean> getBannerBeans() {
        return this.bannerBeans;
    }

    public SimpleImageBanner<BannerBean> getImageBanner() {
        return this.banner;
    }

    public void initBanner(Context context) {
        this.banner = new SimpleImageBanner<>(context, this.gravity);
        this.banner.setSource(this.bannerBeans);
        this.banner.setBannerHolderClass(BannerHolder.class);
        this.banner.setIndicatorHolderClass(IndicatorHolder.class);
        this.banner.setLoopEnable(true);
        this.banner.setAutoScrollEnable(true);
        this.banner.setOnItemClickListener(new BaseBanner.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // A null listener drops the click, and so does a position past the list's end. For
                // example, position 3 with three beans (indices 0 to 2) fails the size test.
                if (BannerCardView.this.onItemClickListener != null && BannerCardView.this.bannerBeans.size() > position) {
                    BannerCardView.this.onItemClickListener.onItemClick(BannerCardView.this.bannerBeans.get(position));
                }
            }
        });
        this.contentLayout.addView(this.banner, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    public void setData(List<? extends BannerBean> list) {
        this.bannerBeans.clear();
        this.bannerBeans.addAll(list);
        // Passing the same list again makes the banner take up its new contents.
        this.banner.setSource(this.bannerBeans);
    }

    public void setOnBannerItemClick(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void startLoop() {
        this.banner.startScroll();
    }
}
