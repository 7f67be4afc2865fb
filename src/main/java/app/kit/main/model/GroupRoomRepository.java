/*
 * Holds the user's chat groups and rooms as two lists, viewed together as two sections with fixed
 * header titles. A remote load fetches getGroupList, or getPublicGroupList when publicGroups is
 * set, and refills both lists from the answer's grouplist and roomlist. A local load just answers
 * with what is already held. Because items is a view over the two lists, refilling them in place
 * updates every caller holding items.
 */
package app.kit.main.model;

import android.content.Context;

import com.google.gson.JsonObject;
import com.quaralia.workplatform.dzjy.ytggzy.R;

import app.kit.main.contract.GroupRoomModel;
import app.launch.ContactListModelImpl;
import app.update.ProviderConfig;
import core.net.ResponseCallback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Chat groups and rooms of the signed-in user (REST getGroupList), or only the public groups (REST
 * getPublicGroupList) when publicGroups is set.
 */
public class GroupRoomRepository implements GroupRoomModel {
    public final Context context;
    public final List<Map<String, String>> groups = new ArrayList<>();
    public final List<Map<String, String>> rooms = new ArrayList<>();
    /**
     * This is a fixed-size view over groups and rooms, with index 0 for groups and 1 for rooms.
     * Those two lists must be cleared and refilled, never replaced.
     */
    public final List<List<Map<String, String>>> items = Arrays.asList(groups, rooms);
    public final List<Map<String, String>> headers;
    /**
     * Read at each remote load, so it must be set before load is called.
     */
    public boolean publicGroups;

    public GroupRoomRepository(Context context) {
        this.context = context;
        headers = Arrays.asList(Collections.singletonMap("title", context.getString(R.string.frm_contact_group)),
                Collections.singletonMap("title", context.getString(R.string.frm_group_header_room)));
    }

    /**
     * Only a remote load asks the server; a local one answers with the lists as they are.
     */
    @Override
    public void load(boolean remote, final ResponseCallback callback) {
        if (!remote) {
            // Answers synchronously with null data, so the callback must not expect an answer
            // object here.
            callback.onResponse(null);
            return;
        }
        ContactListModelImpl.call(publicGroups ? "getPublicGroupList" : "getGroupList", null, null, new ResponseCallback<JsonObject>() {
            @Override
            public void onResponse(JsonObject custom) {
                groups.clear();
                groups.addAll(ContactListModelImpl.rows(custom, "grouplist"));
                rooms.clear();
                rooms.addAll(ContactListModelImpl.rows(custom, "roomlist"));
                callback.onResponse(custom);
            }

            @Override
            public void onFailure(int code, String msg, JsonObject data) {
                // On failure both lists keep their previous rows.
                callback.onFailure(code, msg, data);
            }
        });
    }

    @Override
    public List<Map<String, String>> getHeaderTitles() {
        return headers;
    }

    @Override
    public List<List<Map<String, String>>> getItems() {
        return items;
    }

    @Override
    public String getProviderName() {
        return ProviderConfig.getInstance().getProviderGuid();
    }

    @Override
    public List<Map<String, String>> getGroups() {
        return groups;
    }

    @Override
    public List<Map<String, String>> getRooms() {
        return rooms;
    }
}
