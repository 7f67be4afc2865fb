package common.platform.app.contract;

/**
 * Contact card page, as its presenter sees it.
 */
public interface ContactDetailView {
    void renderHeader();

    void showMenu();
}
