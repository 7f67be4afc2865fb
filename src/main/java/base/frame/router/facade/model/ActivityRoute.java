package base.frame.router.facade.model;

import frame.base.router.facade.model.RouteMeta;
import frame.base.router.facade.model.RouteType;

/**
 * Route to a page (activity or fragment).
 */
public class ActivityRoute extends RouteMeta {
    public ActivityRoute(RouteType type, Class<?> destination, String path, String group) {
        super(type, destination, path, group);
    }
}
