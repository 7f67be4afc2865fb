package com.quaralia.app.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * A portal group of a tab (getPortal): its name and the portals under it.
 */
public class PortalBean {
    public String portalguid;
    public String portalname;
    public List<PortalChildrenBean> children = new ArrayList<>();
}
