/*
 * Holds one route's kind, target class, path and group. The type and destination setters return
 * this for chaining; path and group can be set only through the constructor.
 */
package frame.base.router.facade.model;

/**
 * One route: its path, group, kind and target class.
 */
public class RouteMeta {
    private RouteType type;
    private Class<?> destination;
    private String path;
    private String group;

    /**
     * Leaves all four fields null; path and group then stay null, since no setter exists for them.
     */
    public RouteMeta() {
    }

    public RouteMeta(RouteType type, Class<?> destination, String path, String group) {
        this.type = type;
        this.destination = destination;
        this.path = path;
        this.group = group;
    }

    public Class<?> getDestination() {
        return destination;
    }

    public RouteMeta setDestination(Class<?> destination) {
        this.destination = destination;
        return this;
    }

    public RouteType getType() {
        return type;
    }

    public RouteMeta setType(RouteType type) {
        this.type = type;
        return this;
    }

    public String getPath() {
        return path;
    }

    public String getGroup() {
        return group;
    }
}
