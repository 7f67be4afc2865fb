package app.core.util.device;

import android.os.Build;

/**
 * Tells the vendor ROM from the build properties (MIUI and Flyme allow a light status bar
 * before Android 6).
 */
public final class RomUtils {
    private RomUtils() {
    }

    public static boolean isMiui() {
        return "Xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static boolean isFlyme() {
        return Build.DISPLAY != null && Build.DISPLAY.toLowerCase().contains("flyme");
    }
}
