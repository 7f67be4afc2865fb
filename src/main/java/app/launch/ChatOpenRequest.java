package app.launch;

import android.content.Context;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import core.net.ResponseCallback;

import java.util.HashMap;
import java.util.Map;

/**
 * Looks up the person of a chat (REST getContactInfo {userguid | sequenceid} -> {userguid, loginid,
 * displayname, sequenceid, ouguid, ouname, mobile, email}); the fields are then in getResultMap(). Offline,
 * the map holds only the two ids given.
 */
public class ChatOpenRequest {
    public final Context context;
    public final String userguid;
    public final String sequenceid;
    public final boolean isOffline;
    public final Map<String, String> resultMap = new HashMap<>();

    public ChatOpenRequest(Context context, String userguid, String sequenceid, boolean isOffline) {
        this.context = context;
        this.userguid = userguid == null ? "" : userguid;
        this.sequenceid = sequenceid == null ? "" : sequenceid;
        this.isOffline = isOffline;
    }

    public void execute(final ResponseCallback<JsonObject> callback) {
        resultMap.clear();
        resultMap.put("userguid", userguid);
        resultMap.put("sequenceid", sequenceid);
        if (isOffline) {
            callback.onResponse(new JsonObject());
            return;
        }
        JsonObject params = new JsonObject();
        params.addProperty("userguid", userguid);
        params.addProperty("sequenceid", sequenceid);
        SessionServiceImpl.call(MessageRepositoryImpl.request("getContactInfo", params), new ResponseCallback<JsonObject>() {
            @Override
            public void onResponse(JsonObject contact) {
                if (contact != null) {
                    for (Map.Entry<String, JsonElement> entry : contact.entrySet()) {
                        if (entry.getValue().isJsonPrimitive()) {
                            resultMap.put(entry.getKey(), entry.getValue().getAsString());
                        }
                    }
                }
                callback.onResponse(contact);
            }

            @Override
            public void onFailure(int code, String msg, JsonObject data) {
                callback.onFailure(code, msg, data);
            }
        });
    }

    public Map<String, String> getResultMap() {
        return resultMap;
    }
}
