package app.kit.main.contract;

/**
 * Presenter of the platform settings page (ChangeEnvActivity).
 */
public interface PlatformLoginContract {

    void loadPlatformInfo();

    void saveConfig(String url, String appKey);

    void start();

    void onDestroy();
}
