package com.quaralia.core.util.reflect;

import android.content.Context;

import platform.mobile.core.application.AppContext;

/**
 * Resource ids looked up by name in the app's package.
 */
public final class ResManager {
    private ResManager() {
    }

    /**
     * Id of string resource name, 0 when absent.
     */
    public static int getStringInt(String name) {
        return getResourseIdByName("string", name);
    }

    /**
     * Id of resource type/name, 0 when absent.
     */
    public static int getResourseIdByName(String type, String name) {
        Context context = AppContext.getContext();
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
