package com.quaralia.app.bean;

/**
 * The entrance fields of a server bean (how it opens: Android page, mini app or H5 page); the bean names its guid.
 */
public abstract class EntranceBean implements Entrance {
    public String clicktype;
    public String h5;
    public String minih5;
    public String android;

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
