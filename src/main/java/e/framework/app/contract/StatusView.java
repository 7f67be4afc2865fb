package e.framework.app.contract;

/**
 * View of the start-parameter retry page.
 */
public interface StatusView {
    void openLogin();
}
