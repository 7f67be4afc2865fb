/*
 * Wraps two DirectoryApi requests for the chooser: the users under the top units, and the IM
 * sequence ids of given users. Replies are unpacked from the userlist and infolist members, and
 * failures are forwarded unchanged.
 */
package app.chooseperson.model;

import android.content.Context;

import com.google.gson.JsonObject;
import com.quaralia.app.widget.chooseperson.bean.UserBean;

import app.chooseperson.contract.OuUserModel;
import app.launch.DirectoryApi;
import core.net.ResponseCallback;

import java.util.List;
import java.util.Map;

/**
 * The people of the top units (REST getRootUserList) and people's IM ids (REST getSequenceIdList; DirectoryApi).
 */
public class OuUserModelImpl implements OuUserModel {

    @Override
    public void fetchRootOu(final ResponseCallback<List<UserBean>> callback) {
        // The request sends no parameters, so the answer does not depend on any chosen unit.
        DirectoryApi.request("getRootUserList", new JsonObject(), new ResponseCallback<JsonObject>() {
            @Override
            public void onResponse(JsonObject data) {
                callback.onResponse(DirectoryApi.list(data, "userlist", UserBean.class));
            }

            @Override
            public void onFailure(int code, String msg, JsonObject data) {
                callback.onFailure(code, msg, data);
            }
        });
    }

    @Override
    public void fetchSequenceIds(Context context, String userGuids, final ResponseCallback<List<Map<String, String>>> callback) {
        JsonObject params = new JsonObject();
        // The ids are sent as the single joined string the caller built; the context argument is
        // not used.
        params.addProperty("userguids", userGuids);
        DirectoryApi.request("getSequenceIdList", params, new ResponseCallback<JsonObject>() {
            @Override
            public void onResponse(JsonObject data) {
                // The rows stay as raw string maps rather than beans.
                callback.onResponse(DirectoryApi.rows(data, "infolist"));
            }

            @Override
            public void onFailure(int code, String msg, JsonObject data) {
                callback.onFailure(code, msg, data);
            }
        });
    }
}
