/*
 * Singleton router that maps string paths to activity, fragment or function classes and opens or
 * builds them on demand. init stores the Application and calls loadInfo, which loads a root class
 * for each module by reflection into Warehouse.GROUPS_INDEX. transformGroupIndex then builds every
 * listed group, applies "/new" overrides and sorts the entries into Warehouse.ROUTES and
 * Warehouse.FUNCS. build wraps a path and its first segment as group in a Postcard. navigation
 * resolves the Postcard through prepareCard and starts, builds or invokes its destination. init
 * must run before navigation, because it fills mContext and the Warehouse maps.
 */
package com.quaralia.pagerouter.core;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.quaralia.pagerouter.core.callback.NavigationCallback;
import com.quaralia.pagerouter.core.exception.NoRouteFoundException;
import com.quaralia.pagerouter.core.template.IFunc;
import com.quaralia.pagerouter.core.template.IRouteGroup;
import com.quaralia.pagerouter.core.template.IRouteRoot;

import base.frame.router.facade.model.ActivityRoute;
import base.frame.router.facade.model.FuncRoute;
import frame.base.router.facade.model.RouteMeta;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class PageRouter {
    public static final String FUNC_ROOT_PAKCAGE = "com.quaralia.pagerouter.funcs";
    public static final String ROUTE_ROOT_PAKCAGE = "com.quaralia.pagerouter.routes";
    public static final String SDK_NAME = "PageRouter";
    public static final String SEPARATOR = "_";
    public static final String SUFFIX_ROOT = "Root";
    public static final String TAG = "PageRouter";
    /**
     * volatile lets the double-checked locking in getsInstance publish a fully built instance to
     * other threads.
     */
    public static volatile PageRouter sInstance;
    /**
     * Handler on the main looper, used to post activity starts requested from other threads.
     */
    public Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Set by init. loadInfo reads the package name from it, and navigation uses it as the context
     * when the caller is not an Activity, Fragment or View.
     */
    public static Application mContext;

    /**
     * Returns the first path segment, so "/main/home" gives "main". With "/main" there is no
     * second slash, and substring(1, -1) throws, which is caught and gives null. With "//x" the
     * group is empty, and that throw is caught too and gives null. A null, empty or slash-less
     * path throws out of the method.
     */
    private String extractGroup(String path) {
        if (!TextUtils.isEmpty(path) && path.startsWith("/")) {
            try {
                String group = path.substring(1, path.indexOf("/", 1));
                if (!TextUtils.isEmpty(group)) {
                    return group;
                }
                throw new RuntimeException(path + " : 不能提取group.");
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
        throw new RuntimeException(path + " : 不能提取group.");
    }

    /**
     * Double-checked locking: the lock is taken only while no instance exists, and the second
     * check stops two threads from both creating one.
     */
    public static PageRouter getsInstance() {
        if (sInstance == null) {
            synchronized (PageRouter.class) {
                if (sInstance == null) {
                    sInstance = new PageRouter();
                }
            }
        }
        return sInstance;
    }

    public static void init(Application application, String... moduleNames) {
        init(application, new IRouteRoot[0], moduleNames);
    }

    public static void loadInfo(IRouteRoot[] routeRoots, String[] moduleNames) throws NoSuchMethodException,
            IllegalAccessException, InvocationTargetException, InstantiationException {
        String packageName = mContext.getPackageName();
        // The last segment of the package name is treated as the app's own module, so
        // "com.quaralia.app" gives "app", which is added after the named modules.
        String appModule = packageName.substring(packageName.lastIndexOf(".") + 1);
        ArrayList modules = new ArrayList(moduleNames.length + 1);
        modules.addAll(Arrays.asList(moduleNames));
        modules.add(appModule);
        Iterator it = modules.iterator();
        while (it.hasNext()) {
            String moduleName = (String) it.next();
            // For module "message" the class loaded is
            // com.quaralia.pagerouter.routes.PageRouter_Root_message. A missing class or failed
            // construction is printed and skipped, so a module may have no route root.
            try {
                ((IRouteRoot) Class.forName(ROUTE_ROOT_PAKCAGE + "." + SDK_NAME + SEPARATOR + SUFFIX_ROOT + "_" + moduleName).getConstructor(new Class[0]).newInstance(new Object[0])).loadInto(Warehouse.GROUPS_INDEX);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The same lookup is made in the funcs package, and it fills the same GROUPS_INDEX map
            // as the route roots.
            try {
                ((IRouteRoot) Class.forName(FUNC_ROOT_PAKCAGE + "." + SDK_NAME + SEPARATOR + SUFFIX_ROOT + "_" + moduleName).getConstructor(new Class[0]).newInstance(new Object[0])).loadInto(Warehouse.GROUPS_INDEX);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Roots supplied by the caller are loaded after the reflected ones.
        for (IRouteRoot routeRoot : routeRoots) {
            routeRoot.loadInto(Warehouse.GROUPS_INDEX);
        }
        // transformGroupIndex walks the whole GROUPS_INDEX, so a second init builds every group
        // again and rewrites the same keys.
        transformGroupIndex();
    }

    /**
     * The path is parsed as a URI. Each query parameter becomes a string extra, and only the URI
     * path is looked up. So "/main/detail?id=7" adds extra id="7" and looks up "/main/detail".
     * ROUTES is checked before FUNCS, and a path found in neither throws NoRouteFoundException.
     */
    private synchronized void prepareCard(Postcard postcard) {
        String path = postcard.getPath();
        if (path != null) {
            Uri uri = Uri.parse(path);
            if (uri != null) {
                path = uri.getPath();
                for (String name : uri.getQueryParameterNames()) {
                    postcard.withString(name, uri.getQueryParameter(name));
                }
            }
        }
        RouteMeta routeItem = Warehouse.ROUTES.get(path);
        if (routeItem == null && (routeItem = Warehouse.FUNCS.get(path)) == null) {
            throw new NoRouteFoundException("没找到对应路由：分组=" + postcard.getGroup() + "   路径=" + postcard.getPath());
        }
        postcard.setDestination(routeItem.getDestination());
        postcard.setType(routeItem.getType());
    }

    private void startActivity(Object obj, Context context, Intent intent, int requestCode, Postcard postcard, NavigationCallback navigationCallback) {
        Bundle optionsBundle = postcard.getOptionsBundle();
        // A requestCode above zero means a for-result start. For an Activity or Fragment caller,
        // the options bundle goes into the intent extras. Otherwise the bundle is passed to
        // ActivityCompat as launch options.
        if (requestCode > 0) {
            if (obj instanceof Activity) {
                if (optionsBundle != null) {
                    intent.putExtras(optionsBundle);
                }
                ((Activity) obj).startActivityForResult(intent, requestCode);
            } else if (obj instanceof Fragment) {
                if (optionsBundle != null) {
                    intent.putExtras(optionsBundle);
                }
                ((Fragment) obj).startActivityForResult(intent, requestCode);
            } else if (obj instanceof android.app.Fragment) {
                if (optionsBundle != null) {
                    intent.putExtras(optionsBundle);
                }
                ((android.app.Fragment) obj).startActivityForResult(intent, requestCode);
            } else {
                ActivityCompat.startActivityForResult((Activity) context, intent, requestCode, optionsBundle);
            }
        } else {
            ContextCompat.startActivity(context, intent, optionsBundle);
        }
        // A custom transition is applied only when at least one animation is non-zero and the
        // context is an Activity.
        if ((postcard.getEnterAnim() != 0 || postcard.getExitAnim() != 0) && (context instanceof Activity)) {
            ((Activity) context).overridePendingTransition(postcard.getEnterAnim(), postcard.getExitAnim());
        }
        // onArrival runs after the start call returns, not when the new activity appears.
        if (navigationCallback != null) {
            navigationCallback.onArrival(postcard);
        }
    }

    /**
     * Each group class is built through its no-arg constructor and loads into a fresh map. After
     * the "/new" rewrite, ActivityRoute entries go to ROUTES and FuncRoute entries go to FUNCS,
     * and any other RouteMeta is dropped. A later group overwrites an earlier group's entry for
     * the same path.
     */
    public static void transformGroupIndex() throws NoSuchMethodException, IllegalAccessException,
            InvocationTargetException, InstantiationException {
        for (Map.Entry<String, List<Class<? extends IRouteGroup>>> entry : Warehouse.GROUPS_INDEX.entrySet()) {
            String key = entry.getKey();
            for (Class<? extends IRouteGroup> cls : entry.getValue()) {
                String str = "Root映射表[ " + key + " : " + cls.toString() + "]";
                HashMap<String, RouteMeta> hashMap = new HashMap<>();
                ((IRouteGroup) cls.getConstructor(new Class[0]).newInstance(new Object[0])).loadInto(hashMap);
                for (Map.Entry<String, RouteMeta> routeEntry : transformWithNewRoutes(hashMap).entrySet()) {
                    RouteMeta value = routeEntry.getValue();
                    if (value instanceof ActivityRoute) {
                        Warehouse.ROUTES.put(routeEntry.getKey(), (ActivityRoute) value);
                    } else if (value instanceof FuncRoute) {
                        Warehouse.FUNCS.put(routeEntry.getKey(), (FuncRoute) value);
                    }
                }
                for (Map.Entry<String, ActivityRoute> entry3 : Warehouse.ROUTES.entrySet()) {
                    String str2 = "Group映射表[ " + entry3.getKey() + " : " + entry3.getValue().getDestination().toString() + "]";
                }
                for (Map.Entry<String, FuncRoute> entry4 : Warehouse.FUNCS.entrySet()) {
                    String str3 = "Group映射表[ " + entry4.getKey() + " : " + entry4.getValue().getDestination().toString() + "]";
                }
            }
        }
    }

    // Routes ending in "/new" replace the route registered under the path without that suffix.
    public static Map<String, RouteMeta> transformWithNewRoutes(Map<String, RouteMeta> map) {
        // A null or empty map is returned as it is.
        if (map != null && map.size() != 0) {
            HashMap<String, RouteMeta> hashMap = new HashMap<>();
            Iterator<String> it = map.keySet().iterator();
            while (it.hasNext()) {
                String next = it.next();
                // Keys ending in "/new" are first moved out of the map, so the renames below run
                // after the iteration has finished.
                if (next.endsWith("/new")) {
                    hashMap.put(next, map.get(next));
                    it.remove();
                    map.remove(next);
                }
            }
            for (Map.Entry<String, RouteMeta> entry : hashMap.entrySet()) {
                String path = entry.getKey();
                // "/main/home/new" is stored as "/main/home" and replaces any route already there.
                // The cut is made at the last "/new".
                map.put(path.substring(0, path.lastIndexOf("/new")), entry.getValue());
            }
        }
        return map;
    }

    public Postcard build(String path) {
        if (!TextUtils.isEmpty(path)) {
            // When extractGroup returns null, the two-argument build throws the invalid-address
            // exception.
            return build(path, extractGroup(path));
        }
        throw new RuntimeException("路由地址无效!");
    }

    public static void init(Application application, IRouteRoot... routeRoots) {
        init(application, routeRoots, new String[0]);
    }

    /**
     * Any exception from loadInfo is only printed, which can leave the Warehouse maps partly
     * filled.
     */
    public static void init(Application application, IRouteRoot[] routeRoots, String... moduleNames) {
        mContext = application;
        try {
            loadInfo(routeRoots, moduleNames);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public Postcard build(String path, String group) {
        if (!TextUtils.isEmpty(path) && !TextUtils.isEmpty(group)) {
            return new Postcard(path, group);
        }
        throw new RuntimeException("路由地址无效!");
    }

    /**
     * Returns the fragment or function instance for those route types, and null for activities,
     * for missing routes and for failed construction.
     */
    public Object navigation(Object obj, Postcard postcard, int requestCode, NavigationCallback navigationCallback) {
        try {
            prepareCard(postcard);
            if (navigationCallback != null) {
                navigationCallback.onFound(postcard);
            }
            switch (postcard.getType()) {
                case ACTIVITY:
                case EXTEND_ACTIVITY:
                    // The context is the Activity itself, a fragment's host activity, or a view's
                    // context, and the Application in all other cases.
                    Context context = obj instanceof Activity ? (Context) obj : obj instanceof Fragment ? ((Fragment) obj).getActivity() : obj instanceof android.app.Fragment ? ((android.app.Fragment) obj).getActivity() : obj instanceof View ? ((View) obj).getContext() : mContext;
                    Intent intent = new Intent(context, postcard.getDestination());
                    intent.putExtras(postcard.getExtras());
                    int flags = postcard.getFlags();
                    // Flags other than -1 are added as given, with no automatic NEW_TASK.
                    if (-1 != flags) {
                        intent.addFlags(flags);
                    } else if (!(context instanceof Activity)) {
                        // Needed when starting from a non-Activity context
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    }
                    // On the main thread the activity starts at once. From any other thread the
                    // start is posted to mHandler, so navigation returns before onArrival runs.
                    if (Looper.myLooper() == Looper.getMainLooper()) {
                        startActivity(obj, context, intent, requestCode, postcard, navigationCallback);
                    } else {
                        this.mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                PageRouter.this.startActivity(obj, context, intent, requestCode, postcard, navigationCallback);
                            }
                        });
                    }
                    break;
                case FRAGMENT:
                case EXTEND_FRAGMENT:
                    try {
                        // The fragment is built through its no-arg constructor and given the
                        // extras as arguments. If construction fails, the exception is printed and
                        // null is returned.
                        Object fragment = postcard.getDestination().getConstructor(new Class[0]).newInstance(new Object[0]);
                        if (fragment instanceof android.app.Fragment) {
                            ((android.app.Fragment) fragment).setArguments(postcard.getExtras());
                        } else if (fragment instanceof Fragment) {
                            ((Fragment) fragment).setArguments(postcard.getExtras());
                        }
                        return fragment;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case FUNC:
                    try {
                        // The instance is invoked with the target, the Postcard and the extras
                        // only if it implements IFunc, but it is returned either way.
                        Object newInstance = postcard.getDestination().getConstructor(new Class[0]).newInstance(new Object[0]);
                        if (newInstance instanceof IFunc) {
                            Object target = postcard.getTarget();
                            Bundle extras = postcard.getExtras();
                            ((IFunc) newInstance).invoke(target, postcard, extras);
                        }
                        return newInstance;
                    } catch (Exception e) {
                        e.printStackTrace();
                        break;
                    }
                default:
                    break;
            }
            return null;
        } catch (NoRouteFoundException e) {
            // A missing route is reported through onLost when a callback is given, and null is
            // returned in both cases.
            e.printStackTrace();
            if (navigationCallback != null) {
                navigationCallback.onLost(postcard);
                return null;
            }
            return null;
        }
    }
}
