package com.quaralia.ui.baseactivity.control;

import lib.framework.ui.theme.model.NbMarginBean;

/**
 * Look of the nav bar. Images and text colours are resource ids.
 */
public class ThemeBean {
    public String themeId;
    /**
     * A colour resource id (Integer) or a colour string such as "#336699": the app sets the first,
     * EjsFragment the second.
     */
    public Object topbarBackground;
    public int topbarBackImage;
    public int topbarTitleTextColor;
    public int topbarButtonTextColor;
    public int otherImage;
    public int otherImage2;
    public NbMarginBean nbMarginBean;
}
