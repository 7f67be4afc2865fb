/*
 * Reads the screen width and height in pixels from the display metrics of the given context's
 * resources, fresh on each call.
 */
package core.util.device;

import android.content.Context;

/**
 * Screen facts.
 */
public class DeviceUtils {

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
