package base.framework.app.contract;

import com.google.gson.JsonObject;
import com.quaralia.app.bean.QuickBean;

import java.util.List;
import java.util.Map;

/**
 * The message tab (MainMessageFragment) as its presenter calls it.
 */
public interface MessageListAdapter {
    /** Shows all rows (an empty list shows the empty page). */
    void updateModuleList(List<Map<String, Object>> list);

    /** Shows the pinned rows in the grid. */
    void updateTopListAll(List<Map<String, Object>> list);

    /** Adds a row to the grid (pinned) or takes it out. */
    void updateTopList(Map<String, Object> item, boolean isAdd);

    /** Redraws a row whose entries changed. */
    void updateItem(Map<String, Object> item);

    void removeItem(Map<String, Object> item);

    void finishRefresh();

    /** The quick-start entries of the nav bar. */
    void setBoardItems(List<QuickBean> items);

    /** Without a network: the IM state row shows the error. */
    void showOfflineState();

    /** Shows the desktop login row for {state "1", devicestring, mutmobilenoti}, hides it otherwise. */
    void onPcStateLoaded(JsonObject data);

    void showImLogging();

    void onImDisconnected();

    void refreshAdapters();

    /** Notifications were switched: the rows are redrawn. */
    default void onSwitchChanged() {
        refreshAdapters();
    }

    /** Everything was marked read: the rows are redrawn. */
    default void onClearSuccess() {
        refreshAdapters();
    }

    default void onClearFailure() {
    }
}
