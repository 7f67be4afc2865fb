/*
 * Fills a caller-supplied map with six fragment routes for the "fragment" group, keyed by path
 * with RouteMeta values built from the FRAGMENT type, target class, path and group name. As with
 * the activity group, the root table holds only this Class, and an instance must be created before
 * loadInto runs.
 */
package com.quaralia.pagerouter.routes;

import com.quaralia.app.project.view.BJMMainFragment;
import com.quaralia.app.view.MainContactFragment;
import com.quaralia.app.view.MainMessageFragment;
import com.quaralia.app.view.MainModuleFragment;
import com.quaralia.pagerouter.core.template.IRouteGroup;

import platform.frame.app.home.MainStatusFragment;
import app.home.MineFragment;
import frame.base.router.facade.model.RouteMeta;
import frame.base.router.facade.model.RouteMetaFactory;
import frame.base.router.facade.model.RouteType;

import java.util.Map;

public class PageRouter_Group_ytggzy_fragment implements IRouteGroup   {
    public PageRouter_Group_ytggzy_fragment() {
    }

    @Override
    public void loadInto(Map<String, RouteMeta> atlas) {
        // The path names a role rather than the class, so the fragment shown for "/fragment/home"
        // can be swapped here while callers keep the same path.
        atlas.put("/fragment/home", RouteMetaFactory.create(RouteType.FRAGMENT, BJMMainFragment.class, "/fragment/home", "fragment"));
        atlas.put("/fragment/maincontact", RouteMetaFactory.create(RouteType.FRAGMENT, MainContactFragment.class, "/fragment/maincontact", "fragment"));
        atlas.put("/fragment/mainmessage", RouteMetaFactory.create(RouteType.FRAGMENT, MainMessageFragment.class, "/fragment/mainmessage", "fragment"));
        atlas.put("/fragment/mainmodule", RouteMetaFactory.create(RouteType.FRAGMENT, MainModuleFragment.class, "/fragment/mainmodule", "fragment"));
        atlas.put("/fragment/mainstatus", RouteMetaFactory.create(RouteType.FRAGMENT, MainStatusFragment.class, "/fragment/mainstatus", "fragment"));
        // "/fragment/mainsetting" maps to MineFragment from another package; a lookup by the
        // class's own name would miss it.
        atlas.put("/fragment/mainsetting", RouteMetaFactory.create(RouteType.FRAGMENT, MineFragment.class, "/fragment/mainsetting", "fragment"));
    }
}
