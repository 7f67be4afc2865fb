package app.kit.main.contract;

import core.net.ResponseCallback;

import java.util.List;
import java.util.Map;

/**
 * Chat groups and rooms of the signed-in user.
 */
public interface GroupRoomModel {
    /**
     * remote: ask the server; else use what was last loaded.
     */
    void load(boolean remote, ResponseCallback callback);

    /**
     * One map per section (key "title").
     */
    List<Map<String, String>> getHeaderTitles();

    /**
     * The sections' rows: [groups, rooms].
     */
    List<List<Map<String, String>>> getItems();

    /**
     * The IM plugin that opens the chats.
     */
    String getProviderName();

    List<Map<String, String>> getGroups();

    List<Map<String, String>> getRooms();
}
