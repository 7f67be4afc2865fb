/*
 * Registers two activity routes for the "activity" group by putting path-keyed RouteMeta entries,
 * each built from type, class, path and group name, into the map the caller passes in.
 */
package com.quaralia.pagerouter.routes;

import com.quaralia.pagerouter.core.template.IRouteGroup;
import com.quaralia.ui.component.lockfinger.activity.FingerLoginActivity;
import com.quaralia.ui.component.lockpattern.activity.GestureLoginActivity;

import frame.base.router.facade.model.RouteMeta;
import frame.base.router.facade.model.RouteMetaFactory;
import frame.base.router.facade.model.RouteType;

import java.util.Map;

public class PageRouter_Group_ui_activity implements IRouteGroup   {
    public PageRouter_Group_ui_activity() {
    }

    @Override
    public void loadInto(Map<String, RouteMeta> atlas) {
        // Keep the map key and the repeated path argument equal when editing; the group name
        // matches the first path segment.
        atlas.put("/activity/fingerLoginActivity", RouteMetaFactory.create(RouteType.ACTIVITY, FingerLoginActivity.class, "/activity/fingerLoginActivity", "activity"));
        atlas.put("/activity/gestureLoginActivity", RouteMetaFactory.create(RouteType.ACTIVITY, GestureLoginActivity.class, "/activity/gestureLoginActivity", "activity"));
    }
}
