package com.quaralia.app.bean;

/**
 * Splash advert shown between two times (milliseconds).
 */
public class FestivalLanuchBean extends DefaultLanuchBean {
    public long startdate;
    public long enddate;
}
