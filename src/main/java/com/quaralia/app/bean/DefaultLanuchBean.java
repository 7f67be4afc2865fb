package com.quaralia.app.bean;

/**
 * Default splash advert: image urls per device shape, duration in seconds, full screen flag.
 */
public class DefaultLanuchBean {
    public int isfull;
    public String during;
    public String phone;
    public String pad_vertical;
    public String pad_horizontal;
}
