package app.kit.main.util;

import android.content.Context;

import platform.mobile.core.application.AppContext;

/**
 * The platforms set up on this device, one entry per platform URL (preferences file "platform_info").
 */
public final class PlatformInfoStore {
    public static final String FILE = "platform_info";

    private PlatformInfoStore() {
    }

    public static void save(String platformUrl, String info) {
        AppContext.getContext().getSharedPreferences(FILE, Context.MODE_PRIVATE).edit().putString(platformUrl, info).apply();
    }
}
