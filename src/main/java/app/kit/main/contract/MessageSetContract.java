package app.kit.main.contract;

/**
 * Presenter of a one-type message list.
 */
public interface MessageSetContract {
    void start();

    void onDestroy();

    void release();

    void loadData();

    void refresh();

    /**
     * Chooses the page (1-based) the next load fetches.
     */
    void onTabSelected(int tabIndex);

    /**
     * Reloads from page 1.
     */
    boolean onPullRefresh();

    void onItemClick(int position);

    void onItemLongClick(int position);

    void onSettingClick();

    /**
     * The item menu of a long press; the plain list has none.
     */
    default void showItemMenu(int position) {
    }
}
