package mobile.platform.module.page.stack;

import com.quaralia.core.application.FrmApplication;

/**
 * Page state of the running app.
 */
public final class PageState {
    private PageState() {
    }

    /**
     * Marks the app as launching again, so the next main page counts as a fresh start.
     */
    public static void reset() {
        FrmApplication.getInstance().setLaunching(true);
    }
}
