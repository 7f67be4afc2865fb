/*
 * Process-wide application object that keeps a list of live activities, the resumed activity and
 * foreground state. onCreate publishes the singleton, reads the main activity name, hooks
 * ProcessLifecycleOwner start and stop events, then registers itself for activity callbacks. Those
 * callbacks feed activityStack, currentActivity and the launching flag, while the process observer
 * updates foreground and lastStopTime and calls the empty onForeground and onBackground hooks.
 * getResources pins the font scale to 1.0 for every caller.
 */
package com.quaralia.core.application;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Process;
import android.text.TextUtils;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.multidex.MultiDexApplication;

import lib.frame.core.callback.SdkCallback;
import core.util.common.UserSession;
import core.util.common.ClipboardUtil;
import lib.image.loader.config.Config;
import lib.image.loader.config.ConfigManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 应用全局入口
 */
public class FrmApplication extends MultiDexApplication implements Application.ActivityLifecycleCallbacks {
    /**
     * Set once by onCreate; getInstance throws until then.
     */
    public static FrmApplication instance;


    /**
     * Starts false, so the first process start is seen as a move to the foreground.
     */
    public boolean foreground = false;
    /**
     * Stays true until an activity whose class name equals mainActivityName is created.
     */
    public boolean launching = true;

    public String mainActivityName;
    /**
     * 0 until the app first goes to the background; onForeground uses this to tell a first launch
     * from a return.
     */
    public long lastStopTime;
    /**
     * Holds activities in creation order and drops each one when it is destroyed;
     * finishAllActivities empties it.
     */
    public List<Activity> activityStack;
    /**
     * The most recently resumed activity; it is not cleared on pause or destroy, so it can point
     * to a finished activity.
     */
    public Activity currentActivity;

    public FrmApplication() {
        this.activityStack = new ArrayList();
    }

    public static synchronized FrmApplication getInstance() {
        if (instance == null) {
            throw new IllegalStateException("Application未初始化");
        } else {
            return instance;
        }
    }

    public static synchronized void setInstance(FrmApplication application) {
        // A second call is ignored, so the first application object stays the singleton.
        if (instance == null) {
            instance = application;
        }

    }

    public void releaseResources() {
        UserSession.getInstance().clear();
    }

    public Activity getCurrentActivity() {
        return this.currentActivity;
    }

    public Resources getResources() {
        Resources resources = super.getResources();
        // Any system font scale other than 1.0 is undone by replacing the configuration with
        // defaults, so text keeps its designed size.
        if (resources.getConfiguration().fontScale != 1.0F) {
            Configuration configuration = new Configuration();
            configuration.setToDefaults();
            resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        }

        return resources;
    }

    public long getLastStopTime() {
        return this.lastStopTime;
    }

    public List<Activity> getActivityStack() {
        return this.activityStack;
    }

    public void initSdk() {
        Config.Builder builder = new Config.Builder(this.getApplicationContext());
        Config config = builder.
                setCallback(new SdkCallback(this)).
                build();
        ConfigManager configManager = ConfigManager.getInstance();
        configManager.init(config);
    }

    public static boolean isForeground(FrmApplication application) {
        return application.foreground;
    }

    public static boolean setForeground(FrmApplication application, boolean foreground) {
        application.foreground = foreground;
        return foreground;
    }

    public static long lastStopTimeOf(FrmApplication application) {
        return application.lastStopTime;
    }

    public static long setLastStopTime(FrmApplication application, long lastStopTime) {
        application.lastStopTime = lastStopTime;
        return lastStopTime;
    }

    public boolean isLaunching() {
        return this.launching;
    }

    /**
     * Returns false only when this pid is listed under a name other than the package name. A
     * missing ActivityManager or process list or an unlisted pid counts as the main process.
     */
    public boolean isMainProcess() {
        ActivityManager activityManager = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager != null) {
            List<ActivityManager.RunningAppProcessInfo> appProcessInfoList = activityManager.getRunningAppProcesses();
            Iterator iterator = appProcessInfoList == null ? java.util.Collections.emptyIterator() : appProcessInfoList.iterator();

            while (iterator.hasNext()) {
                ActivityManager.RunningAppProcessInfo runningAppProcessInfo = (ActivityManager.RunningAppProcessInfo) iterator.next();
                if (runningAppProcessInfo.pid == Process.myPid() && !TextUtils.equals(runningAppProcessInfo.processName, this.getPackageName())) {
                    return false;
                }
            }
        }

        return true;
    }

    public void onActivityCreated(Activity activity, Bundle bundle) {
        this.activityStack.add(activity);
        // Created activities are compared by class name with mainActivityName, so launching ends
        // only when that exact class appears.
        if (TextUtils.equals(activity.getClass().getName(), this.mainActivityName)) {
            this.setLaunching(false);
        }

    }

    public void onActivityDestroyed(Activity activity) {
        this.activityStack.remove(activity);
    }

    public void onActivityPaused(Activity activity) {
    }

    public void onActivityResumed(Activity activity) {
        this.currentActivity = activity;
    }

    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
    }

    public void onActivityStarted(Activity activity) {
    }

    public void onActivityStopped(Activity activity) {
    }

    public void onBackground() {
    }

    public void onConfigurationChanged(Configuration configuration) {
        if (configuration.fontScale != 1.0F) {
            // Re-applies the font scale reset from getResources before the framework handles the
            // change.
            this.getResources();
        }

        super.onConfigurationChanged(configuration);
    }

    public void onCreate() {
        super.onCreate();
        //单例
        initMainActivityName();
        // initMainActivityName runs before the activity callbacks are registered, so the first
        // onActivityCreated already has a name to compare against.
        setInstance(this);
        //生命周期监听
        ProcessLifecycleOwner.get().getLifecycle().addObserver(new LifecycleObserver() {
            @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
            public void onAppBackground() {
                setForeground(FrmApplication.this, false);
                // Records when the app went to the background; the launching check on the next
                // start depends on this value.
                setLastStopTime(FrmApplication.this, System.currentTimeMillis());
                FrmApplication.this.onBackground();
            }

            @OnLifecycleEvent(Lifecycle.Event.ON_START)
            public void onAppForeground() {
                // Only a change from background to foreground calls onForeground, even if start
                // events repeat.
                if (!isForeground(FrmApplication.this)) {
                    setForeground(FrmApplication.this, true);
                    // launching is true only when no stop time is recorded yet, which means this
                    // is the first start; on that start the resumed activity may not be recorded
                    // yet, so the activity passed can be null.
                    FrmApplication.this.onForeground(FrmApplication.this.currentActivity, lastStopTimeOf(FrmApplication.this) <= 0L);
                }

            }
        });
        // Registering after the fields are set up means every later activity is tracked by the
        // callbacks below.
        this.registerActivityLifecycleCallbacks(this);
    }

    public void onForeground(Activity activity, boolean launching) {
    }

    /**
     * 结束所有Activity
     * context 上下文
     */
    public void finishAllActivities(Context context) {
        // Context is only checked for null; with null, nothing is released or finished.
        if (context == null) {
            return;
        }
        // The user session is cleared before any activity is finished.
        releaseResources();
        for (Activity activity : activityStack) {
            if (activity == null) {
                continue;
            }
            // finish only schedules destruction, so onActivityDestroyed does not change the list
            // while this loop runs.
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        // Emptied at once so isExited is true right away, before the destroy callbacks arrive.
        activityStack.clear();
    }

    public void setLaunching(boolean launching) {
        this.launching = launching;
    }

    public void initMainActivityName() {
        mainActivityName = ClipboardUtil.getMainActivityName(this);
    }

    /**
     * True when no activity of the app is alive, i.e. the user has left every page.
     */
    public boolean isExited() {
        return activityStack.isEmpty();
    }
}
