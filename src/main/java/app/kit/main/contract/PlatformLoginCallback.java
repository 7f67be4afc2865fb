package app.kit.main.contract;

/**
 * Host of the platform settings page.
 */
public interface PlatformLoginCallback {

    void showPlatformInfo(String url, String appKey);

    /**
     * The start parameters of the new platform were loaded and the entry saved.
     */
    void onPlatformLoaded();

    void showError(String msg);
}
