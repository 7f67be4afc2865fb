package app.contract;

import java.util.List;
import java.util.Map;

/**
 * The result list of the unified search page.
 */
public interface SearchView {
    /**
     * Shows the list before any search (null: an empty list).
     */
    void showInitialState(List<Map<String, String>> items);

    void showRecent(List<Map<String, String>> items);

    void showResults(List<Map<String, String>> items);

    void refreshItem(int position);

    void setKeyword(String keyword);
}
