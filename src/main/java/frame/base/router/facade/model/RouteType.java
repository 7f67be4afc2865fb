package frame.base.router.facade.model;

/**
 * Kind of a route target.
 */
public enum RouteType {
    ACTIVITY, FRAGMENT, EXTEND_ACTIVITY, EXTEND_FRAGMENT, FUNC
}
