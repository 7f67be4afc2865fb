/*
 * Holds a child portal's id, name and parent id, plus two dp spacing values kept as strings and
 * converted to pixels on each call.
 */
package com.quaralia.app.bean;

import platform.mobile.core.application.AppContext;
import core.util.common.ColorUtils;
import com.framework.core.util.display.DensityUtils;

public class PortalChildrenBean {
    public String portalguid;
    public String portalname;
    public String parentportalguid;
    public String cardspace;
    public String firstcardtop;

    /**
     * Parses the string with 0 passed as the fallback, then scales it by the app context's
     * density; a null or unparsable value gives whatever that fallback yields.
     */
    public int getCardSpace() {
        return DensityUtils.dp2px(AppContext.getContext(), ColorUtils.parseInt(cardspace, 0));
    }

    public int getFirstCardTop() {
        return DensityUtils.dp2px(AppContext.getContext(), ColorUtils.parseInt(firstcardtop, 0));
    }
}
