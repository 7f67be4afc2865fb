/*
 * Records which group classes serve each group name, appending the activity and fragment group
 * classes to the lists already in the map.
 */
package com.quaralia.pagerouter.routes;

import com.quaralia.pagerouter.core.template.IRouteGroup;
import com.quaralia.pagerouter.core.template.IRouteRoot;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PageRouter_Root_ytggzy implements IRouteRoot  {
    public PageRouter_Root_ytggzy() {
    }

    @Override
    public void loadInto(Map<String, List<Class<? extends IRouteGroup>>> routes) {
        List<Class<? extends IRouteGroup>> groups;
        groups = routes.get("activity");
        // An existing list is reused so groups added by earlier loaders stay; e.g. "activity"
        // holding [X] becomes [X, PageRouter_Group_ytggzy_activity], and a second call adds a
        // duplicate.
        if (groups == null) {
            groups = new ArrayList<>();
        }

        groups.add(PageRouter_Group_ytggzy_activity.class);
        routes.put("activity", groups);
        groups = routes.get("fragment");
        if (groups == null) {
            groups = new ArrayList<>();
        }

        groups.add(PageRouter_Group_ytggzy_fragment.class);
        routes.put("fragment", groups);
    }
}
