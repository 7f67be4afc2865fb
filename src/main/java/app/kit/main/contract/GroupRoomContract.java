package app.kit.main.contract;

import java.util.List;
import java.util.Map;

/**
 * Presenter of the chat groups and rooms page.
 */
public interface GroupRoomContract {
    void start();

    void onDestroy();

    void loadRemote();

    void loadLocal();

    /**
     * Opens the chat of a child: section 0 groups, 1 rooms.
     */
    void onItemClick(int groupPosition, int childPosition);

    void onItemAdded(Map<String, String> group);

    void onItemUpdated(Map<String, String> group);

    /**
     * groupcode "1" a group, "2" a room, "" either.
     */
    void onItemRemoved(String groupId, String groupcode);

    List<List<Map<String, String>>> getItems();
}
