/*
 * Static checks of the device maker, matching a fixed lowercase name against the manufacturer or
 * brand the build reports.
 */
package app.core.push.device;

import android.os.Build;

/**
 * The device maker whose push service the app uses, from Build.MANUFACTURER or Build.BRAND.
 */
public final class VendorChecker {
    private VendorChecker() {
    }

    public static boolean isHuawei() {
        return is("huawei");
    }

    public static boolean isXiaomi() {
        return is("xiaomi");
    }

    public static boolean isMeizu() {
        return is("meizu");
    }

    public static boolean isOppo() {
        return is("oppo");
    }

    public static boolean isVivo() {
        return is("vivo");
    }

    /**
     * True when either field equals the name ignoring case; e.g. a brand of "HUAWEI" matches
     * "huawei" even when the manufacturer differs. A null field never matches.
     */
    private static boolean is(String maker) {
        return maker.equalsIgnoreCase(Build.MANUFACTURER) || maker.equalsIgnoreCase(Build.BRAND);
    }
}
