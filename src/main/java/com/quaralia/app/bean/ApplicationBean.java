package com.quaralia.app.bean;

/**
 * One application of the platform (a card's application list, search results). How it opens:
 * Android page, mini app (EPTH5) or H5 page, as with every Entrance.
 */
public class ApplicationBean extends EntranceBean {
    public String applicationguid;
    public String appkey;
    public String name;
    public String imgurl;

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
}
