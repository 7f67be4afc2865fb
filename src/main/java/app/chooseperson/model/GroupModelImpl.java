/*
 * Fetches groups and group members through DirectoryApi and maps the replies onto the chooser's
 * beans. fetchGroups picks its endpoint from the type field, so type must be set before the call.
 * Both methods ignore the context and the page index and pass any failure to the caller unchanged.
 */
package app.chooseperson.model;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.quaralia.app.widget.chooseperson.bean.GroupBean;
import com.quaralia.app.widget.chooseperson.bean.GroupUserBean;

import app.chooseperson.contract.GroupModel;
import app.launch.DirectoryApi;
import core.net.ResponseCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The groups whose members can be chosen (DirectoryApi): type 0 the user's chat groups and rooms (REST
 * getGroupList), 1 the public groups (REST getPublicGroupList); members by REST getGroupUserList. All the groups
 * come in one page.
 */
public class GroupModelImpl implements GroupModel {
    /**
     * 0 my groups, 1 public groups.
     */
    public int type;

    @Override
    public void fetchGroups(Context context, int pageIndex, final ResponseCallback<List<GroupBean>> callback) {
        // Only type 1 asks for the public groups; every other value, including the default 0, asks
        // for the user's own groups.
        DirectoryApi.request(type == 1 ? "getPublicGroupList" : "getGroupList", new JsonObject(), new ResponseCallback<JsonObject>() {
            @Override
            public void onResponse(JsonObject data) {
                List<Map<String, String>> rows = DirectoryApi.rows(data, "grouplist");
                // Rooms are appended after the groups, so the group rows come first in the result.
                rows.addAll(DirectoryApi.rows(data, "roomlist"));
                List<GroupBean> groups = new ArrayList<>();
                for (Map<String, String> row : rows) {
                    GroupBean group = new GroupBean();
                    // A row without a groupid is taken as a room: for example, {roomid: "r1",
                    // roomname: "Team"} becomes guid "r1" with name "Team".
                    group.groupguid = TextUtils.isEmpty(row.get("groupid")) ? row.get("roomid") : row.get("groupid");
                    group.groupname = TextUtils.isEmpty(row.get("groupname")) ? row.get("roomname") : row.get("groupname");
                    groups.add(group);
                }
                callback.onResponse(groups);
            }

            @Override
            public void onFailure(int code, String msg, JsonObject data) {
                callback.onFailure(code, msg, data);
            }
        });
    }

    @Override
    public void fetchGroupUsers(Context context, String groupGuid, int pageIndex, final ResponseCallback<List<GroupUserBean>> callback) {
        JsonObject params = new JsonObject();
        // The group guid is sent under the key groupid; it is the same value fetchGroups stored as
        // groupguid, whether that came from a groupid or a roomid.
        params.addProperty("groupid", groupGuid);
        DirectoryApi.request("getGroupUserList", params, new ResponseCallback<JsonObject>() {
            @Override
            public void onResponse(JsonObject data) {
                callback.onResponse(DirectoryApi.list(data, "userlist", GroupUserBean.class));
            }

            @Override
            public void onFailure(int code, String msg, JsonObject data) {
                callback.onFailure(code, msg, data);
            }
        });
    }
}
