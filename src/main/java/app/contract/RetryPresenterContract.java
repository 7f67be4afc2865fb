package app.contract;

/**
 * Presenter of the start-parameter retry page.
 */
public interface RetryPresenterContract {
    void start();

    void onDestroy();

    void enableRetry();

    void loadData();
}
