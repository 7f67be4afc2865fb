/*
 * Answers two screen questions: whether the window reports a display cutout, and the display width
 * in pixels.
 */
package com.quaralia.app.bzt.util;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.WindowInsets;

/**
 * Screen facts.
 */
public class DisplayUtil {

    /**
     * True when the window reports a display cutout (API 28+).
     */
    public static boolean hasNotchScreen(Activity activity) {
        // Display cutouts exist only from API 28, so older devices always answer false.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return false;
        }
        // Root insets are null until the decor view is attached, which also gives false.
        WindowInsets insets = activity.getWindow().getDecorView().getRootWindowInsets();
        return insets != null && insets.getDisplayCutout() != null;
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
