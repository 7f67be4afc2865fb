package platform.frame.app.contract;

/**
 * View of the main status page (session restore).
 */
public interface IMainStatusView {
    void onRefreshSuccess();

    void showInitError();
}
