package app.contract;

import core.net.ResponseCallback;

import java.util.List;
import java.util.Map;

/**
 * Units, people and recent contacts of the contact lists. The lists returned stay the same objects,
 * so adapters built on them see every load.
 */
public interface ContactListModel {
    /**
     * The units opened so far, top first (maps with "ouguid", "ouname").
     */
    List<Map<String, String>> getOuStack();

    /**
     * The rows of the last load: child units then people, or the recent contacts.
     */
    List<Map<String, String>> getDataList();

    /**
     * Loads the units and people of params' unit ("" = top level) and makes it the last unit of the
     * stack. Page 0 reads the synced local copy of the organisation, other pages ask the server.
     */
    void requestOuData(int page, Map<String, String> params, ResponseCallback callback);

    void requestRecent(ResponseCallback callback);

    void deleteRecent(int position, ResponseCallback callback);

    /**
     * Checks that the unit exists (answers its info).
     */
    void requestOuInfo(String ouguid, ResponseCallback callback);
}
