package frame.base.router.facade.model;

import base.frame.router.facade.model.ActivityRoute;
import base.frame.router.facade.model.FuncRoute;

/**
 * Creates the route objects of the route tables: function routes become FuncRoute, every page
 * route (activity or fragment) an ActivityRoute, which is what PageRouter keeps.
 */
public final class RouteMetaFactory {
    private RouteMetaFactory() {
    }

    public static RouteMeta create(RouteType type, Class<?> destination, String path, String group) {
        if (type == RouteType.FUNC) {
            return new FuncRoute(type, destination, path, group);
        }
        return new ActivityRoute(type, destination, path, group);
    }
}
