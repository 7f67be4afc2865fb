package lib.framework.module.page.stack;

import android.app.Activity;

import com.quaralia.core.application.FrmApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * Access to the application's activity stack (kept by FrmApplication's lifecycle callbacks).
 */
public final class ActivityStackUtil {
    private ActivityStackUtil() {
    }

    /**
     * The most recently created activity that is not finishing, or null.
     */
    public static Activity getTopActivity() {
        List<Activity> activities = FrmApplication.getInstance().getActivityStack();
        for (int i = activities.size() - 1; i >= 0; i--) {
            Activity activity = activities.get(i);
            if (activity != null && !activity.isFinishing()) {
                return activity;
            }
        }
        return null;
    }

    /**
     * Finishes every activity of the stack.
     */
    public static void clear() {
        List<Activity> activities = FrmApplication.getInstance().getActivityStack();
        for (Activity activity : new ArrayList<>(activities)) {
            if (activity != null && !activity.isFinishing()) {
                activity.finish();
            }
        }
        activities.clear();
    }
}
