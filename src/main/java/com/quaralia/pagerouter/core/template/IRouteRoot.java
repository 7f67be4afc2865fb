package com.quaralia.pagerouter.core.template;

import java.util.List;
import java.util.Map;

/**
 * Root table: adds the group classes of a module under their group names.
 */
public interface IRouteRoot {
    void loadInto(Map<String, List<Class<? extends IRouteGroup>>> routes);
}
