package com.quaralia.ejs.bean;

import java.io.Serializable;

/**
 * What an H5 page opens: its url, page style and the H5 app it belongs to.
 */
public class EJSBean implements Serializable {
    public String pageUrl;
    public int pageStyle;
    public String h5appguid;

    public EJSBean() {
    }

    public EJSBean(String pageUrl) {
        this.pageUrl = pageUrl;
    }
}
