/*
 * Holds one portal card as plain public fields. The isXxxCard checks map cardtype to a kind of
 * card, the dp fields become pixels through px with the application context, and the colour falls
 * back to white. Each getRightCornerEntrance call makes a new inner object that reads rowguid and
 * the right* fields of this card whenever it is asked, so later field changes show through.
 * Equality and hash both compare the Gson JSON of the whole card, so two cards are equal only when
 * every serialized field matches.
 */
package com.quaralia.app.bean;

import android.graphics.Color;
import android.text.TextUtils;

import com.framework.core.util.display.DensityUtils;
import com.google.gson.Gson;

import java.util.List;

import platform.mobile.core.application.AppContext;

/**
 * One card of a portal page, as the server sends it. Sizes are in dp and converted to pixels by
 * the *PxValue getters. cardtype: 1 banner, 2 application grid, 3 web, 4 foldable web, 5 custom
 * web, 6 mini-app (EPTH5) page.
 */
public class CardDetailBean {
    public String rowguid;
    public String cardguid;
    public String cardname;
    /**
     * Values 1 to 6 match the isXxxCard checks one for one; any other value makes every check
     * false.
     */
    public int cardtype;
    /** Applications of an application card. */
    public List<ApplicationBean> applicationlist;
    /** Banners of a banner card. */
    public List<BannerBean> bannerlist;
    public String lefticon;
    public String lefttitle;
    public String lefttitlecolor;
    public String lefttitlesize;
    public String righticon;
    public String righttitle;
    public String righttitlecolor;
    public String righttitlesize;
    /**
     * Stored in dp; the PxValue getters convert it on each call through px.
     */
    public int defaultheight;
    public int maxheight;
    public int radius;
    public String backgroundcolor;
    public String contenturl;
    public String minih5;
    public int marginleft;
    public int marginright;
    /**
     * Read only by RightCornerEntrance, where null becomes "".
     */
    public String rightclicktype;
    public String righth5;
    public String rightminih5;
    public String rightandroid;

    public String getRowguid() {
        return rowguid;
    }

    public String getCardguid() {
        return cardguid;
    }

    public String getCardname() {
        return cardname;
    }

    public List<ApplicationBean> getApplicationlist() {
        return applicationlist;
    }

    public void setApplicationlist(List<ApplicationBean> applicationlist) {
        this.applicationlist = applicationlist;
    }

    public List<BannerBean> getBannerlist() {
        return bannerlist;
    }

    public boolean isBannerCard() {
        return cardtype == 1;
    }

    public boolean isApplicationCard() {
        return cardtype == 2;
    }

    public boolean isNormalWebCard() {
        return cardtype == 3;
    }

    public boolean isFoldableWebCard() {
        return cardtype == 4;
    }

    public boolean isCustomWebCard() {
        return cardtype == 5;
    }

    public boolean isMiniH5Card() {
        return cardtype == 6;
    }

    public String getLefticon() {
        return lefticon;
    }

    public String getLefttitle() {
        return lefttitle;
    }

    public String getRighticon() {
        return righticon;
    }

    public String getRighttitle() {
        return righttitle;
    }

    public String getLefttitlecolor() {
        return lefttitlecolor;
    }

    public String getLefttitlesize() {
        return lefttitlesize;
    }

    public String getRighttitlecolor() {
        return righttitlecolor;
    }

    public String getRighttitlesize() {
        return righttitlesize;
    }

    public int getDefaultHeightPxValue() {
        return px(defaultheight);
    }

    public int getMaxHeightPxValue() {
        return px(maxheight);
    }

    /**
     * Same dp-to-pixel conversion as the heights and margins.
     */
    public int getRadius_2() {
        return px(radius);
    }

    /**
     * The card colour; white when none or unreadable.
     */
    public int getBackgroundColor() {
        // Null or empty skips parsing; a string Color.parseColor rejects, such as "#12", throws
        // IllegalArgumentException and is caught below, so both cases give white.
        try {
            return TextUtils.isEmpty(backgroundcolor) ? Color.WHITE : Color.parseColor(backgroundcolor);
        } catch (IllegalArgumentException e) {
            return Color.WHITE;
        }
    }

    public String getContenturl() {
        return contenturl;
    }

    public String getMinih5() {
        return minih5;
    }

    public int getMarginLeft() {
        return px(marginleft);
    }

    public int getMarginRight() {
        return px(marginright);
    }

    public RightCornerEntrance getRightCornerEntrance() {
        // Not cached: each call builds a fresh entrance bound to this card.
        return new RightCornerEntrance();
    }

    private static int px(int dp) {
        // Uses the global application context so the getters need no Context argument; that
        // context must be set before any pixel getter runs.
        return DensityUtils.dp2px(AppContext.getContext(), dp);
    }

    @Override
    public boolean equals(Object o) {
        Gson gson = new Gson();
        // A null o fails instanceof, so the result is false without serializing anything.
        return o instanceof CardDetailBean && gson.toJson(this).equals(gson.toJson(o));
    }

    @Override
    public int hashCode() {
        // Built from the same JSON as equals, so equal cards hash alike; changing any field after
        // putting the card in a hash set or map changes its hash.
        return new Gson().toJson(this).hashCode();
    }

    /**
     * The button at the card's top right corner.
     */
    public class RightCornerEntrance implements Entrance {

        @Override
        public String getGuid() {
            // The corner button shares the card's rowguid as its guid.
            return rowguid == null ? "" : rowguid;
        }

        @Override
        public String getEntranceType() {
            return rightclicktype == null ? "" : rightclicktype;
        }

        @Override
        public String getH5Entrance() {
            return righth5 == null ? "" : righth5;
        }

        @Override
        public String getEPH5Entrance() {
            return rightminih5 == null ? "" : rightminih5;
        }

        @Override
        public String getAndroidEntrance() {
            return rightandroid == null ? "" : rightandroid;
        }

        @Override
        public boolean hasAndroidEntrance() {
            // Every getter here turns null into "", so isEmpty is enough without a null check.
            return !getAndroidEntrance().isEmpty();
        }

        @Override
        public boolean hasEPH5Entrance() {
            return !getEPH5Entrance().isEmpty();
        }
    }
}
