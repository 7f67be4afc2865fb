package app.kit.main.contract;

import java.util.List;
import java.util.Map;

/**
 * Host of a one-type message list: told when the list has changed.
 */
public interface MessageSetCallback {
    void onDataChanged(boolean success, int pageCount, List<Map<String, Object>> items, int pageNumber);
}
