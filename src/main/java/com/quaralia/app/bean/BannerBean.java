package com.quaralia.app.bean;

/**
 * One picture of a banner card; a tap opens its entrance (Android page, mini app or H5 page).
 */
public class BannerBean implements Entrance {
    public String rowguid;
    public String title;
    public String imgurl;
    public String clicktype;
    public String h5;
    public String minih5;
    public String android;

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

    @Override
    public String getEntranceType() {
        return clicktype == null ? "" : clicktype;
    }

    @Override
    public String getH5Entrance() {
        return h5 == null ? "" : h5;
    }

    @Override
    public String getEPH5Entrance() {
        return minih5 == null ? "" : minih5;
    }

    @Override
    public String getAndroidEntrance() {
        return android == null ? "" : android;
    }

    @Override
    public boolean hasAndroidEntrance() {
        return !getAndroidEntrance().isEmpty();
    }

    @Override
    public boolean hasEPH5Entrance() {
        return !getEPH5Entrance().isEmpty();
    }
}
