package com.quaralia.ejs.epth5.bean;

import android.net.Uri;
import android.text.TextUtils;

/**
 * A mini-app address: epth5://&lt;appid&gt;/&lt;path&gt;?&lt;query&gt;.
 */
public class Epth5UriBean {
    public static final String SCHEME = "epth5";
    private final String appid;
    private final String query;

    private Epth5UriBean(String appid, String query) {
        this.appid = appid;
        this.query = query;
    }

    /**
     * The bean, or null when the text is not a mini-app address.
     */
    public static Epth5UriBean parse(String text) {
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        Uri uri = Uri.parse(text.trim());
        if (!SCHEME.equalsIgnoreCase(uri.getScheme()) || TextUtils.isEmpty(uri.getHost())) {
            return null;
        }
        return new Epth5UriBean(uri.getHost(), uri.getEncodedQuery());
    }

    public String getAppid() {
        return appid;
    }

    /**
     * The query without "?" (may hold platform parameter templates such as {{portalguid}}), or null.
     */
    public String getQuery() {
        return query;
    }
}
