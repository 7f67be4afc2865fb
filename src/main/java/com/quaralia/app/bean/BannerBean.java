package com.quaralia.app.bean;

/**
 * One picture of a banner card; a tap opens its entrance (Android page, mini app or H5 page).
 */
public class BannerBean extends EntranceBean {
    public String rowguid;
    public String title;
    public String imgurl;

    public String getTitle() {
        return title;
    }

    public String getImgurl() {
        return imgurl;
    }

    @Override
    public String getGuid() {
        return rowguid == null ? "" : rowguid;
    }
}
