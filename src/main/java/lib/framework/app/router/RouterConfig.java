package lib.framework.app.router;

import com.quaralia.pagerouter.core.template.IRouteGroup;
import com.quaralia.pagerouter.core.template.IRouteRoot;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Extra root of the app: adds the group PageRouter_Group_ui_activity, which no generated root lists.
 * The group is looked up by name, so a build without it still starts.
 */
public class RouterConfig implements IRouteRoot {
    public static final String UI_GROUP = "com.quaralia.pagerouter.routes.PageRouter_Group_ui_activity";

    @Override
    public void loadInto(Map<String, List<Class<? extends IRouteGroup>>> routes) {
        try {
            Class<? extends IRouteGroup> group = Class.forName(UI_GROUP).asSubclass(IRouteGroup.class);
            List<Class<? extends IRouteGroup>> groups = routes.get("activity");
            if (groups == null) {
                groups = new ArrayList<>();
                routes.put("activity", groups);
            }
            if (!groups.contains(group)) {
                groups.add(group);
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }
}
