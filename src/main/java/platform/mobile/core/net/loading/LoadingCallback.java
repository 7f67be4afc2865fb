package platform.mobile.core.net.loading;

/**
 * Shows and hides a loading indicator around a request (see RxSchedulers.loadingTransformer).
 */
public interface LoadingCallback {
    void showLoading();

    void hideLoading();
}
