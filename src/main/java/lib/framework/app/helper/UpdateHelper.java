package lib.framework.app.helper;

import android.app.Activity;
import android.content.Context;

import com.quaralia.ui.baseactivity.FrmBaseActivity;

import app.update.AppUpdater;
import platform.mobile.core.application.AppContext;

/**
 * Quiet update checks (no "no update" toast) on a page; one check at a time. The update dialog
 * appears when the platform's "update" method reports another version.
 */
public class UpdateHelper {
    private static AppUpdater updater;

    /**
     * Checks on the given page (an FrmBaseActivity; other contexts are ignored).
     */
    public static void checkUpdate(Context context) {
        if (!(context instanceof FrmBaseActivity) || ((FrmBaseActivity) context).pageControl == null) {
            return;
        }
        if (updater != null && updater.isUpdating()) {
            return;
        }
        updater = new AppUpdater(((FrmBaseActivity) context).pageControl);
        updater.setShowNoUpdateToast(false);
        updater.checkUpdate();
    }

    /**
     * Checks on the current page. flag "1" = on return to the foreground, "0" = on opening the
     * main page; both check the same way.
     */
    public static void checkUpdate(String flag) {
        Activity activity = AppContext.getInstance().getCurrentActivity();
        checkUpdate(activity);
    }
}
