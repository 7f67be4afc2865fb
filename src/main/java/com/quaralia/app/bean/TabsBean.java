/*
 * Plain holder for one tab's ids, name, type, colours, icon URLs and link fields. android, h5 and
 * minih5 default to empty strings, and the other strings default to null.
 */
package com.quaralia.app.bean;

public class TabsBean {
    public String applicationguid;
    public String tabguid;
    public String selecttextcolor;
    public String unselecttextcolor;
    public String android = "";
    public String h5 = "";
    public String selecticonimgurl;
    public String unselecticonimgurl;
    public String minih5 = "";
    public String type;
    public int ismaindefault;
    public int bartxtcolor = 0;
    public String name;
}
