package e.framework.app.contract;

/**
 * View of the splash screen, implemented by InitActivity.
 */
public interface InitView {

    void navigateNext();

    void openMainStatus();

    void openInitStatus();

    void openLogin();

    void showWarning(String message);

    /** The launch ad time is over. */
    void showAd();
}
