package com.quaralia.app.bean;

import com.google.gson.Gson;

/**
 * A platform the app has been set up for: its URL and app key.
 */
public class PlatFormBean {
    public String url;
    public String appKey;

    public PlatFormBean(String url, String appKey) {
        this.url = url;
        this.appKey = appKey;
    }

    /**
     * The bean as a JSON string.
     */
    public String toStrings(PlatFormBean bean) {
        return new Gson().toJson(bean);
    }
}
