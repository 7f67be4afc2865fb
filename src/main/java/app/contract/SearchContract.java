package app.contract;

/**
 * Presenter of the unified search page (SearchActivity).
 */
public interface SearchContract {
    void start();

    void search(String keyword);

    /**
     * A tap on a result row: action 1 row, 2 call, 3 details, 4 add / remove app.
     */
    void onItemClick(int position, String keyword, int action);

    int getItemCount();

    void onDestroy();
}
