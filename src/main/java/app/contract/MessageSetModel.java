package app.contract;

import com.google.gson.JsonObject;

import core.net.ResponseCallback;

import java.util.List;
import java.util.Map;

/**
 * Messages of one type, loaded page by page.
 */
public interface MessageSetModel {
    /**
     * Starts over with the given type at page 1.
     */
    void init(String typeId);

    /**
     * The type id.
     */
    String getType();

    /**
     * Page (1-based) the next load fetches; page 1 replaces the items, later pages are appended.
     */
    void setTab(int page);

    void load(ResponseCallback<JsonObject> callback);

    List<Map<String, Object>> getItems();

    int getPageCount();

    int getPageNumber();

    void delete(int position, ResponseCallback<JsonObject> callback);

    void markRead(int position, ResponseCallback<JsonObject> callback);

    /**
     * 1 when a change of a message must reload whole lists (the unread list loses the item).
     */
    int getInitFlag();

    void release();
}
