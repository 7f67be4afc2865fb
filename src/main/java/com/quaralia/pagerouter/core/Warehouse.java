/*
 * Static maps shared by PageRouter: GROUPS_INDEX from root classes, then activity and function
 * routes keyed by path. They are plain HashMaps, filled during init and read during navigation.
 */
package com.quaralia.pagerouter.core;

import com.quaralia.pagerouter.core.template.IRouteGroup;

import base.frame.router.facade.model.ActivityRoute;
import base.frame.router.facade.model.FuncRoute;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Warehouse {
    public static final Map<String, List<Class<? extends IRouteGroup>>> GROUPS_INDEX = new HashMap();
    public static final Map<String, ActivityRoute> ROUTES = new HashMap();
    public static final Map<String, FuncRoute> FUNCS = new HashMap();
}
