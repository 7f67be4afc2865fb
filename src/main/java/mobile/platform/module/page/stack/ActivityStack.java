/*
 * Keeps a static list of created, not yet destroyed activities in creation order. The list is
 * filled by lifecycle callbacks registered on one application at a time. start switches to a new
 * application by unregistering from the old one and emptying the list. stop only unregisters and
 * leaves the list as it is. The public methods synchronize on the class.
 */
package mobile.platform.module.page.stack;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Tracks the created activities through ActivityLifecycleCallbacks, from start(Application) until
 * stop().
 */
public final class ActivityStack {
    private static final List<Activity> ACTIVITIES = new ArrayList<>();
    private static Application application;
    private static final Application.ActivityLifecycleCallbacks CALLBACKS = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            // Appended, so later positions are newer; getTopActivity scans from the end.
            ACTIVITIES.add(activity);
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            // Destroyed pages leave the list, so it holds only pages still alive.
            ACTIVITIES.remove(activity);
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }
    };

    private ActivityStack() {
    }

    public static synchronized void start(Application app) {
        // A repeat call with the same application does nothing, so the callbacks are never
        // registered twice on it.
        if (application != app) {
            stop();
            // Pages tracked for the previous application are dropped before tracking restarts.
            ACTIVITIES.clear();
            application = app;
            app.registerActivityLifecycleCallbacks(CALLBACKS);
        }
    }

    /**
     * Stops tracking; activities created later are not listed.
     */
    public static synchronized void stop() {
        if (application != null) {
            application.unregisterActivityLifecycleCallbacks(CALLBACKS);
            application = null;
        }
    }

    /**
     * The most recently created activity that is not finishing, or null.
     */
    public static synchronized Activity getTopActivity() {
        for (int i = ACTIVITIES.size() - 1; i >= 0; i--) {
            // Finishing pages are skipped. For example, with [A, B, C] and C finishing, the result
            // is B; if all are finishing it is null.
            if (!ACTIVITIES.get(i).isFinishing()) {
                return ACTIVITIES.get(i);
            }
        }
        return null;
    }

    /**
     * Finishes every tracked activity except the top one, which stays to show what comes next.
     */
    public static synchronized void clear() {
        // Chosen before anything is finished, so the page that stays is the newest one that was
        // still live.
        Activity top = getTopActivity();
        for (Activity activity : new ArrayList<>(ACTIVITIES)) {
            if (activity != top && !activity.isFinishing()) {
                activity.finish();
            }
        }
        // The list is rebuilt to hold only the kept top page, or left empty when every page was
        // finishing.
        ACTIVITIES.clear();
        if (top != null) {
            ACTIVITIES.add(top);
        }
    }
}
