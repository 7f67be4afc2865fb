package base.frame.router.facade.model;

import frame.base.router.facade.model.RouteMeta;
import frame.base.router.facade.model.RouteType;

/**
 * Route to a function class (an IFunc).
 */
public class FuncRoute extends RouteMeta {
    public FuncRoute(RouteType type, Class<?> destination, String path, String group) {
        super(type, destination, path, group);
    }
}
