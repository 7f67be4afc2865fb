/*
 * Builds one unit of the tree from two DirectoryApi requests: getOuList gives the sub-units, then
 * getUserList with the same ouguid parameter gives the unit's users. The callback receives the
 * filled OUBean, or the failure of whichever request failed.
 */
package app.chooseperson.model;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.quaralia.app.widget.chooseperson.bean.OUBean;
import com.quaralia.app.widget.chooseperson.bean.UserBean;

import app.chooseperson.contract.OuModel;
import app.launch.DirectoryApi;
import core.net.ResponseCallback;

/**
 * The unit tree from the platform (REST getOuList, then getUserList; DirectoryApi).
 */
public class OuModelImpl implements OuModel {
    public final Context context;

    public OuModelImpl(Context context) {
        this.context = context;
    }

    /**
     * The top unit ("") has the top units as sub-units and no people of its own.
     */
    @Override
    public void fetchOu(int type, final String ouGuid, final ResponseCallback<OUBean> callback) {
        // The type argument is not used; params is final because the second request reuses it.
        final JsonObject params = new JsonObject();
        params.addProperty("ouguid", ouGuid);
        DirectoryApi.request("getOuList", params, new ResponseCallback<JsonObject>() {
            @Override
            public void onResponse(JsonObject data) {
                final OUBean ou = new OUBean();
                ou.ouguid = ouGuid;
                ou.oulist.addAll(DirectoryApi.list(data, "oulist", OUBean.class));
                // An empty or null guid means the top unit, which is answered with its sub-units
                // only and never asks for users.
                if (TextUtils.isEmpty(ouGuid)) {
                    callback.onResponse(ou);
                    return;
                }
                DirectoryApi.request("getUserList", params, new ResponseCallback<JsonObject>() {
                    @Override
                    public void onResponse(JsonObject data) {
                        ou.userlist.addAll(DirectoryApi.list(data, "userlist", UserBean.class));
                        callback.onResponse(ou);
                    }

                    @Override
                    public void onFailure(int code, String msg, JsonObject data) {
                        // A user-list failure discards the sub-units already read, so the caller
                        // sees only the failure.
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
