/*
 * Process-wide singleton that records whether the app is in the foreground, when it last went to
 * the background, and which page was last resumed. Each update is synchronized; the public fields
 * are read directly.
 */
package lib.framework.app.lifecycle;

import android.app.Activity;

import java.lang.ref.WeakReference;

/**
 * Foreground/background state of the app and its last resumed page.
 */
public final class AppStateMonitor {
    private static final AppStateMonitor INSTANCE = new AppStateMonitor();

    public boolean foreground;
    public long backgroundTime;
    /**
     * Held weakly so a destroyed page is not kept alive; get() can return null.
     */
    public WeakReference<Activity> resumedActivity;

    private AppStateMonitor() {
    }

    public static AppStateMonitor getInstance() {
        return INSTANCE;
    }

    /**
     * Forgets the state (on logout).
     */
    public synchronized void reset() {
        // Only the time and page are cleared; foreground keeps its value.
        backgroundTime = 0;
        resumedActivity = null;
    }

    public synchronized void onEnterBackground() {
        foreground = false;
        // Wall-clock milliseconds; 0 means none recorded since process start or reset.
        backgroundTime = System.currentTimeMillis();
    }

    public synchronized void onEnterForeground() {
        foreground = true;
    }

    public synchronized void onActivityResumed(Activity activity) {
        resumedActivity = new WeakReference<>(activity);
    }
}
