/*
 * Keeps a two-section list of chat groups and rooms in step with the model and the list view. Both
 * loads call model.load with the presenter itself as the callback, so the shared onResponse and
 * onFailure handle them and then stop the refresh indicator. An item click builds a parameter map
 * and asks the chat bridge to open a chat page. Add, update and remove events edit the model's
 * group or room lists in place and redraw the view. onDestroy drops both view references, and the
 * UI callbacks check these before use.
 */
package app.message.presenter;

import android.text.TextUtils;

import com.quaralia.workplatform.dzjy.ytggzy.R;
import com.google.gson.JsonObject;

import app.kit.main.model.GroupRoomRepository;
import app.kit.main.contract.GroupRoomContract;
import app.kit.main.contract.GroupRoomModel;
import platform.frame.app.contract.IChatGroupView;
import core.net.ResponseCallback;
import im.bridge.CcimBridge;
import ui.base.page.BaseView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GroupRoomPresenter implements GroupRoomContract, ResponseCallback {
    public BaseView view;
    public IChatGroupView listView;
    public final GroupRoomModel model;

    public GroupRoomPresenter(BaseView view, IChatGroupView listView) {
        this.view = view;
        this.listView = listView;
        this.model = new GroupRoomRepository(view.getContext());
    }

    @Override
    public void loadRemote() {
        // Passes true here and false in loadLocal. Either way, the result reaches this presenter's
        // onResponse or onFailure.
        model.load(true, this);
    }

    @Override
    public void loadLocal() {
        model.load(false, this);

    }

    public final void refreshList() {
        if (listView != null) {
            this.listView.showData(model.getHeaderTitles(), model.getItems());
        }
    }

    @Override
    public void onItemClick(int groupPosition, int childPosition) {
        Map<String, String> params = new HashMap<>();
        // Section 0 holds groups, keyed by "groupid" and "groupname". Section 1 holds rooms, keyed
        // by "roomid" and "roomname". Any other section leaves params empty, but the bridge is
        // still called.
        if (groupPosition == 0) {
            Map<String, String> item = model.getItems().get(0).get(childPosition);
            params.put("method", "goChatting");
            params.put("sequenceid", item.get("groupid"));
            params.put("name", item.get("groupname"));
            params.put("usertype", "2");
        } else if (groupPosition == 1) {
            Map<String, String> item = model.getItems().get(1).get(childPosition);
            params.put("method", "goChatting");
            params.put("sequenceid", item.get("roomid"));
            params.put("name", item.get("roomname"));
            // Rooms get usertype "2" when the model's provider name equals the tested string, and
            // "3" otherwise. Groups always get "2".
            params.put("usertype", TextUtils.equals(model.getProviderName(), "ccim") ? "2" : "3");
        }
        // Only failures are acted on: the error text is shown as a toast if the view is still
        // attached.
        CcimBridge.getInstance().invokeProvider(view.getContext(), model.getProviderName(), "provider", "openNewPage", params, new ResponseCallback<JsonObject>() {
            @Override
            public void onResponse(JsonObject object) {
            }

            @Override
            public void onFailure(int errorCode, String errorDes, JsonObject responseJson) {
                if (view != null) {
                    view.showToast(errorDes);
                }
            }
        });
    }

    @Override
    public void onItemAdded(Map<String, String> group) {
        if (group == null) {
            return;
        }

        if (view != null) {
            view.getStatusPage().hideStatus();
        }

        // Type "2" entries join the groups list and type "3" entries join the rooms list. Any
        // other or missing type is ignored, but the status page has already been hidden.
        if (TextUtils.equals("2", group.get("type"))) {
            this.model.getGroups().add(group);
            if (listView != null) {
                listView.showData(model.getHeaderTitles(), model.getItems());
            }
        } else if (TextUtils.equals("3", group.get("type"))) {
            this.model.getRooms().add(group);
            if (listView != null) {
                listView.showData(model.getHeaderTitles(), model.getItems());
            }
        }
    }

    @Override
    public void onItemUpdated(Map<String, String> group) {
        if (group == null) {
            return;
        }
        String type = group.get("type");
        if ("2".equals(type)) {

            String groupId = group.get("groupid");
            String groupname = group.get("groupname");
            String introduction = group.get("introduction");
            // Matches on the id and overwrites only the name and introduction fields that the
            // update carries, so a null field keeps its old value. Only the first match changes.
            // When no id matches, nothing is redrawn.
            for (Map<String, String> group1 : this.model.getGroups()) {
                if (TextUtils.equals(group1.get("groupid"), groupId)) {
                    if (groupname != null) {
                        group1.put("groupname", groupname);
                    }
                    if (introduction != null) {
                        group1.put("introduction", introduction);
                    }

                    refreshList();
                    break;
                }
            }
        } else if ("3".equals(type)) {
            String roomId = group.get("roomid");
            String roomname = group.get("roomname");
            String introduction = group.get("introduction");
            for (Map<String, String> room : this.model.getRooms()) {
                if (TextUtils.equals(room.get("roomid"), roomId)) {
                    if (roomname != null) {
                        room.put("roomname", roomname);
                    }
                    if (introduction != null) {
                        room.put("introduction", introduction);
                    }
                    refreshList();
                    break;
                }
            }
        }

    }

    @Override
    public void onItemRemoved(String groupId, String groupcode) {
        // A groupcode of "1" searches groups and "2" searches rooms. A null or empty code searches
        // groups first and then rooms. The same groupId is compared against "groupid" or "roomid".
        if ("1".equals(groupcode) || TextUtils.isEmpty(groupcode)) {
            for (Map<String, String> group : this.model.getGroups()) {
                if (TextUtils.equals(group.get("groupid"), groupId)) {
                    // Returning right after the removal keeps the for-each iterator from advancing
                    // over the changed list.
                    this.model.getGroups().remove(group);
                    refreshList();
                    return;
                }
            }
        }
        if ("2".equals(groupcode) || TextUtils.isEmpty(groupcode)) {
            for (Map<String, String> room : this.model.getRooms()) {
                if (TextUtils.equals(room.get("roomid"), groupId)) {
                    this.model.getRooms().remove(room);
                    refreshList();
                    return;
                }
            }
        }

    }

    @Override
    public List<List<Map<String, String>>> getItems() {
        return this.model.getItems();
    }

    @Override
    public void start() {
        loadRemote();
    }

    @Override
    public void onDestroy() {
        if (listView != null) {
            listView = null;
        }
        if (view != null) {
            view = null;
        }
    }

    @Override
    public void onResponse(Object response) {
        if (view != null) {
            view.hideLoading();
        }
        if (listView != null) {
            listView.showData(model.getHeaderTitles(), model.getItems());
        }
        if (listView != null) {
            listView.stopRefreshing();
        }
    }

    @Override
    public void onFailure(int errorCode, String errorDes, JsonObject o) {
        if (view != null && listView != null) {
            view.hideLoading();
            listView.stopRefreshing();
            // Falls back to a string resource when the error description is null or empty.
            view.showToast(TextUtils.isEmpty(errorDes) ? view.getContext().getString(R.string.org_im_getgroupsfail) : errorDes);
        }
    }
}
