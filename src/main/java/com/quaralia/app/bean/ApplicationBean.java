package com.quaralia.app.bean;

/**
 * One application of the platform (a card's application list, search results). How it opens:
 * Android page, mini app (EPTH5) or H5 page, as with every Entrance.
 */
public class ApplicationBean implements Entrance {
    public String applicationguid;
    public String appkey;
    public String name;
    public String imgurl;
    public String clicktype;
    public String h5;
    public String minih5;
    public String android;

    public String getApplicationguid() {
        return applicationguid;
    }

    public String getAppkey() {
        return appkey;
    }

    public String getName() {
        return name;
    }

    public String getImgurl() {
        return imgurl;
    }

    @Override
    public String getGuid() {
        return applicationguid == null ? "" : applicationguid;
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
