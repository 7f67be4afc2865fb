package app.contract;

import android.content.Context;

import core.net.ResponseCallback;

import java.util.List;
import java.util.Map;

/**
 * Data of the unified search: the rows of the last answer (section headers carry "tabname").
 */
public interface SearchDataSource {
    /**
     * Searches; the callback gets seq back (onResponse(seq), onFailure(seq, message, null)).
     */
    void search(Context context, String keyword, ResponseCallback<Integer> callback, int seq);

    List<Map<String, String>> getResults();

    int getResultCount();

    /**
     * The page's kind (extra "TAG"): -1 unified search, 0 organisation, 1 offline, 4 contacts tab.
     */
    int getTag();

    List<Map<String, String>> getRecentList();

    /**
     * Adds the app to the user's apps (added false) or removes it (added true).
     */
    void setAppAdded(String applicationGuid, boolean added, ResponseCallback<Void> callback);
}
