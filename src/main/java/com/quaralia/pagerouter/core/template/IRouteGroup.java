/*
 * Contract for route groups that put path-to-RouteMeta entries into a caller's map.
 */
package com.quaralia.pagerouter.core.template;

import frame.base.router.facade.model.RouteMeta;

import java.util.Map;

public interface IRouteGroup {
    /**
     * 该分组的路由表
     */
    void loadInto(Map<String, RouteMeta> atlas);
}
