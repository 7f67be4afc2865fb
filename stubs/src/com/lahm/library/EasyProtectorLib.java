// Stand-in for the EasyProtector device-safety library (not served by a registry): the three checks
// the splash calls, made from what the device itself reports.
package com.lahm.library;

import android.content.Context;
import android.os.Build;

import java.io.File;

public class EasyProtectorLib {

    /** Callback the library hands the detailed emulator report to; the app passes null. */
    public interface EmulatorCheckCallback {
        void findEmulator(String emulatorInfo);
    }

    public static boolean checkIsRunningInEmulator(Context context, EmulatorCheckCallback callback) {
        String fingerprint = String.valueOf(Build.FINGERPRINT).toLowerCase();
        String model = String.valueOf(Build.MODEL).toLowerCase();
        String hardware = String.valueOf(Build.HARDWARE).toLowerCase();
        boolean emulator = fingerprint.startsWith("generic") || fingerprint.contains("emulator")
                || model.contains("emulator") || model.contains("android sdk built for")
                || hardware.equals("goldfish") || hardware.equals("ranchu");
        if (emulator && callback != null) {
            callback.findEmulator(fingerprint + " " + model + " " + hardware);
        }
        return emulator;
    }

    public static boolean checkIsRoot() {
        for (String dir : new String[]{"/system/bin/", "/system/xbin/", "/sbin/", "/system/sd/xbin/"}) {
            if (new File(dir + "su").exists()) {
                return true;
            }
        }
        return false;
    }

    public static boolean checkIsXposedExist() {
        try {
            Class.forName("de.robv.android.xposed.XposedBridge");
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }
}
