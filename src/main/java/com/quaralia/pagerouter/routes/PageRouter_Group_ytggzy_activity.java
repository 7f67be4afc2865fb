/*
 * Fills a caller-supplied map with twenty activity routes for the "activity" group, each keyed by
 * its path and valued with a RouteMeta built from route type, target class, path and group name.
 * The root table refers to this class only through its Class object, so these entries reach the
 * map only after something creates an instance and calls loadInto with that map. Map.put replaces
 * any earlier value under the same key, so two groups loading the same path into one map leave
 * only the later entry.
 */
package com.quaralia.pagerouter.routes;

import com.quaralia.app.project.view.BYTLoginActivity;
import com.quaralia.app.view.AboutActivity;
import com.quaralia.app.view.ChangeEnvActivity;
import com.quaralia.app.view.ContactDetailActivity;
import com.quaralia.app.view.InitStatusActivity;
import com.quaralia.app.view.LoginAccountActivity;
import com.quaralia.app.view.LoginDeviceCheckActivity;
import com.quaralia.app.view.LoginDeviceCodeActivity;
import com.quaralia.app.view.LoginPasswordActivity;
import com.quaralia.app.view.LoginSetNewPwdActivity;
import com.quaralia.app.view.LoginSmsTipActivity;
import com.quaralia.app.view.LoginSmsValidateActivity;
import com.quaralia.app.view.LoginWaysTipActivity;
import com.quaralia.app.view.MainActivity;
import com.quaralia.app.view.MainStatusActivity;
import com.quaralia.app.view.PersonalInfoActivity;
import com.quaralia.app.view.PersonalInfoEditActivity;
import com.quaralia.app.view.SearchActivity;
import com.quaralia.app.view.SecuritySettingActivity;
import com.quaralia.app.view.SystemSettingActivity;
import com.quaralia.pagerouter.core.template.IRouteGroup;

import frame.base.router.facade.model.RouteMeta;
import frame.base.router.facade.model.RouteMetaFactory;
import frame.base.router.facade.model.RouteType;

import java.util.Map;

/**
 * The public no-argument constructor lets code that holds only the Class object, as the root table
 * does, create an instance before calling loadInto.
 */
public class PageRouter_Group_ytggzy_activity implements IRouteGroup   {
    public PageRouter_Group_ytggzy_activity() {
    }

    @Override
    public void loadInto(Map<String, RouteMeta> atlas) {
        // Callers look up the path, not the class, so the target of "/activity/login" can be
        // changed here without touching them; note that it points into a different package from
        // the other entries.
        atlas.put("/activity/login", RouteMetaFactory.create(RouteType.ACTIVITY, BYTLoginActivity.class, "/activity/login", "activity"));
        atlas.put("/activity/aboutActivity", RouteMetaFactory.create(RouteType.ACTIVITY, AboutActivity.class, "/activity/aboutActivity", "activity"));
        atlas.put("/activity/changeenv", RouteMetaFactory.create(RouteType.ACTIVITY, ChangeEnvActivity.class, "/activity/changeenv", "activity"));
        // String keys match exactly, case included, so a lookup of
        // "/activity/contactdetailactivity" would not find this entry; the same holds for
        // "/activity/mainActivity" below.
        atlas.put("/activity/ContactDetailActivity", RouteMetaFactory.create(RouteType.ACTIVITY, ContactDetailActivity.class, "/activity/ContactDetailActivity", "activity"));
        atlas.put("/activity/initstatus", RouteMetaFactory.create(RouteType.ACTIVITY, InitStatusActivity.class, "/activity/initstatus", "activity"));
        atlas.put("/activity/loginaccount", RouteMetaFactory.create(RouteType.ACTIVITY, LoginAccountActivity.class, "/activity/loginaccount", "activity"));
        atlas.put("/activity/logindevicecheck", RouteMetaFactory.create(RouteType.ACTIVITY, LoginDeviceCheckActivity.class, "/activity/logindevicecheck", "activity"));
        atlas.put("/activity/logindevicecode", RouteMetaFactory.create(RouteType.ACTIVITY, LoginDeviceCodeActivity.class, "/activity/logindevicecode", "activity"));
        atlas.put("/activity/loginpassword", RouteMetaFactory.create(RouteType.ACTIVITY, LoginPasswordActivity.class, "/activity/loginpassword", "activity"));
        atlas.put("/activity/loginsetnewpwd", RouteMetaFactory.create(RouteType.ACTIVITY, LoginSetNewPwdActivity.class, "/activity/loginsetnewpwd", "activity"));
        atlas.put("/activity/loginsmstip", RouteMetaFactory.create(RouteType.ACTIVITY, LoginSmsTipActivity.class, "/activity/loginsmstip", "activity"));
        atlas.put("/activity/loginsmsvalidate", RouteMetaFactory.create(RouteType.ACTIVITY, LoginSmsValidateActivity.class, "/activity/loginsmsvalidate", "activity"));
        atlas.put("/activity/loginwaystip", RouteMetaFactory.create(RouteType.ACTIVITY, LoginWaysTipActivity.class, "/activity/loginwaystip", "activity"));
        atlas.put("/activity/mainActivity", RouteMetaFactory.create(RouteType.ACTIVITY, MainActivity.class, "/activity/mainActivity", "activity"));
        // This key differs from the fragment route "/fragment/mainstatus" only in its first
        // segment, so both can sit in one map.
        atlas.put("/activity/mainstatus", RouteMetaFactory.create(RouteType.ACTIVITY, MainStatusActivity.class, "/activity/mainstatus", "activity"));
        atlas.put("/activity/personalinfo", RouteMetaFactory.create(RouteType.ACTIVITY, PersonalInfoActivity.class, "/activity/personalinfo", "activity"));
        atlas.put("/activity/personalinfoedit", RouteMetaFactory.create(RouteType.ACTIVITY, PersonalInfoEditActivity.class, "/activity/personalinfoedit", "activity"));
        atlas.put("/activity/search", RouteMetaFactory.create(RouteType.ACTIVITY, SearchActivity.class, "/activity/search", "activity"));
        atlas.put("/activity/securitysetting", RouteMetaFactory.create(RouteType.ACTIVITY, SecuritySettingActivity.class, "/activity/securitysetting", "activity"));
        atlas.put("/activity/systemsetting", RouteMetaFactory.create(RouteType.ACTIVITY, SystemSettingActivity.class, "/activity/systemsetting", "activity"));
    }
}
