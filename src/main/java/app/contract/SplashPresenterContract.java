package app.contract;

import java.io.File;

/**
 * Presenter of the splash screen (InitActivity).
 */
public interface SplashPresenterContract {

    void start();

    void onDestroy();

    /** The launch ad image to show, or null for the bundled background. */
    File getAdFile();

    boolean isFullScreen();
}
