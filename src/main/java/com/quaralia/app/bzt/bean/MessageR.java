package com.quaralia.app.bzt.bean;

/**
 * Event posted by the mobile-shield page when it was opened with page parameters.
 */
public class MessageR {
    public String mobile;
    public String pageno;
    public String params;
}
