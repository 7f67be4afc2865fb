/*
 * Static window helpers: system bar heights from the platform's own dimen resources, the theme's
 * action bar size, the real display height, the connected network type and the fullscreen flag.
 * Each call reads fresh from the context, theme, WindowManager or ConnectivityManager, and nothing
 * is stored.
 */
package e.framework.core.util.device;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.WindowManager;

/**
 * Window and bar sizes, network state and full-screen switch.
 */
public class WindowUtils {

    public static int getStatusBarHeight(Context context) {
        return dimen(context, "status_bar_height");
    }

    public static int getNavigationBarHeight(Context context) {
        return dimen(context, "navigation_bar_height");
    }

    public static int getActionBarHeight(Activity activity) {
        TypedValue tv = new TypedValue();
        // resolveAttribute returns false when the theme defines no actionBarSize, and 0 is
        // returned then; otherwise the complex dimension is converted to pixels with the current
        // metrics.
        if (activity.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            return TypedValue.complexToDimensionPixelSize(tv.data, activity.getResources().getDisplayMetrics());
        }
        return 0;
    }

    public static int getScreenHeight(WindowManager windowManager) {
        DisplayMetrics dm = new DisplayMetrics();
        // getRealMetrics measures the whole display, so the result can differ from
        // DeviceUtils.getScreenHeight, which uses the resources' display metrics.
        windowManager.getDefaultDisplay().getRealMetrics(dm);
        return dm.heightPixels;
    }

    /**
     * The ConnectivityManager type of the active network, or -1 when there is none.
     */
    public static int getNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // A network that is present but not connected also gives -1.
        return info != null && info.isConnected() ? info.getType() : -1;
    }

    public static void setFullScreen(Activity activity, boolean fullScreen) {
        if (fullScreen) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    private static int dimen(Context context, String name) {
        // Looks the name up in the "android" package; an id of 0 means the platform has no such
        // dimen, and 0 px is returned.
        int id = context.getResources().getIdentifier(name, "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }
}
