/*
 * Loads chooser users from the directory service one request at a time, starting each next request
 * from the previous callback. loadSelectedUsers queues the users that have a userguid, and fill()
 * updates each one in place from getContactInfo. loadUsersOf walks a unit tree breadth first in
 * collect(), calling getUserList and then getOuList for each unit and appending its sub-units to
 * the queue. Each walk reports to the callback once, with null or the collected list, and stops at
 * its first failure.
 */
package platform.mobile.app.widget.chooseperson.model;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.quaralia.app.widget.chooseperson.bean.OUBean;
import com.quaralia.app.widget.chooseperson.bean.UserBean;

import app.launch.DirectoryApi;
import core.net.ResponseCallback;
import platform.mobile.app.widget.chooseperson.contract.ChooseDataSource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * Users of the chooser from the platform (DirectoryApi): details by REST getContactInfo, the people of a unit tree
 * by REST getUserList and getOuList.
 */
public class ChooseDataSourceImpl implements ChooseDataSource {

    /**
     * Asks for each user with a userguid in turn and fills in names, unit and sequenceid; a person the server does
     * not know (code 1006) stays as given.
     */
    @Override
    public void loadSelectedUsers(Context context, LinkedHashSet<UserBean> users, ResponseCallback callback) {
        // Users without a userguid are skipped and keep their fields. The queue is a separate
        // list, so draining it does not shrink the caller's set.
        List<UserBean> queue = new ArrayList<>();
        for (UserBean user : users) {
            if (!TextUtils.isEmpty(user.userguid)) {
                queue.add(user);
            }
        }
        fill(queue, callback);
    }

    private void fill(final List<UserBean> queue, final ResponseCallback callback) {
        if (queue.isEmpty()) {
            // Reached when every queued user is done, including at once for an empty or all-blank
            // set. The callback gets null because the users were updated in place.
            callback.onResponse(null);
            return;
        }
        // Removing the head drives the recursion: each response calls fill again with one user
        // fewer.
        final UserBean user = queue.remove(0);
        JsonObject params = new JsonObject();
        params.addProperty("userguid", user.userguid);
        DirectoryApi.request("getContactInfo", params, new ResponseCallback<JsonObject>() {
            @Override
            public void onResponse(JsonObject data) {
                // Only displayname, username, ouname and sequenceid are copied from a freshly
                // parsed bean onto the caller's object, so the caller's set keeps its own
                // instances.
                UserBean found = new Gson().fromJson(data, UserBean.class);
                user.displayname = found.displayname;
                user.username = found.username;
                user.ouname = found.ouname;
                user.sequenceid = found.sequenceid;
                fill(queue, callback);
            }

            @Override
            public void onFailure(int code, String msg, JsonObject data) {
                // Code 1006 skips this user and carries on. Any other code ends the chain, and the
                // users still queued stay unfilled.
                if (code == 1006) {
                    fill(queue, callback);
                } else {
                    callback.onFailure(code, msg, data);
                }
            }
        });
    }

    @Override
    public void loadUsersOf(Context context, String ouGuid, ResponseCallback<List<UserBean>> callback) {
        // The queue starts with the single given unit; it must be a mutable list because collect
        // removes from it and appends to it.
        collect(new ArrayList<>(Arrays.asList(ouGuid)), new ArrayList<>(), callback);
    }

    /**
     * Takes the next unit of the queue: its people join the list, its sub-units the queue.
     */
    private void collect(final List<String> queue, final List<UserBean> users, final ResponseCallback<List<UserBean>> callback) {
        if (queue.isEmpty()) {
            callback.onResponse(users);
            return;
        }
        final JsonObject params = new JsonObject();
        // Takes the head of the queue. The same params object is passed to getOuList, so both
        // requests ask about this unit.
        params.addProperty("ouguid", queue.remove(0));
        DirectoryApi.request("getUserList", params, new ResponseCallback<JsonObject>() {
            @Override
            public void onResponse(JsonObject data) {
                for (UserBean user : DirectoryApi.list(data, "userlist", UserBean.class)) {
                    // Skips users already collected, as far as UserBean equality tells them apart,
                    // so a person listed in several units is meant to appear once.
                    if (!users.contains(user)) {
                        users.add(user);
                    }
                }
                DirectoryApi.request("getOuList", params, new ResponseCallback<JsonObject>() {
                    @Override
                    public void onResponse(JsonObject data) {
                        for (OUBean ou : DirectoryApi.list(data, "oulist", OUBean.class)) {
                            // Sub-units go to the back of the queue, so units are visited level by
                            // level. For example, root A with children B and C, and D under B, is
                            // queried in the order A, B, C, D.
                            queue.add(ou.ouguid);
                        }
                        collect(queue, users, callback);
                    }

                    @Override
                    public void onFailure(int code, String msg, JsonObject data) {
                        // A failure of either request ends the walk, and the users gathered so far
                        // are not delivered.
                        callback.onFailure(code, msg, data);
                    }
                });
            }

            @Override
            public void onFailure(int code, String msg, JsonObject data) {
                callback.onFailure(code, msg, data);
            }
        });
    }
}
