package lib.frame.app.contract;

/**
 * The system settings page as ClearCachePresenter sees it.
 */
public interface SystemSettingView {

    void showCacheSize(String cacheSize);
}
