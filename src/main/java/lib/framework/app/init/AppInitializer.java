/*
 * Runs once at application start to start activity tracking for the application instance.
 * ActivityStack.start ignores a repeat call with the same instance.
 */
package lib.framework.app.init;

import com.quaralia.core.application.FrmApplication;

import mobile.platform.module.page.stack.ActivityStack;

/**
 * Framework set-up run once from Application.onCreate.
 */
public final class AppInitializer {
    private AppInitializer() {
    }

    public static void init() {
        ActivityStack.start(FrmApplication.getInstance());
    }
}
