package app.launch;

import android.content.Context;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import app.contract.ContactDetailModel;
import app.update.ProviderConfig;
import core.config.AppConfig;
import core.net.ResponseCallback;
import lib.frame.contact.provider.ContactProvider;

import java.util.HashMap;
import java.util.Map;

/**
 * Looks up the person of a chat or a contact card (REST getContactInfo {userguid | sequenceid} -> the
 * person's fields: userguid, loginid, displayname, sequenceid, ouguid, ouname, title, sex, mobile,
 * telephoneoffice, telephonehome, email, photourl); the fields are then in getResultMap(). Offline,
 * execute leaves only the two ids given, and the card reads the synced local copy of the person.
 */
public class ChatOpenRequest implements ContactDetailModel {
    public final Context context;
    public final String userguid;
    public final String sequenceid;
    public final boolean isOffline;
    public final Map<String, String> resultMap = new HashMap<>();
    public boolean loaded;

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

    /**
     * The person, null until a name is known.
     */
    @Override
    public Map<String, String> getContactInfo() {
        return resultMap.containsKey("displayname") ? resultMap : null;
    }

    @Override
    public String getChatType() {
        return ProviderConfig.getInstance().getChatType();
    }

    /**
     * The mail page of the platform (config "email_service_url").
     */
    @Override
    public String getPageUrl() {
        return AppConfig.getString("email_service_url");
    }

    @Override
    public void loadDetail(final ResponseCallback<JsonObject> callback) {
        if (isOffline) {
            refresh(callback);
            return;
        }
        execute(new ResponseCallback<JsonObject>() {
            @Override
            public void onResponse(JsonObject contact) {
                loaded = true;
                callback.onResponse(contact);
            }

            @Override
            public void onFailure(int code, String msg, JsonObject data) {
                callback.onFailure(code, msg, data);
            }
        });
    }

    /**
     * Online nothing is known before loadDetail; offline the local copy is all there is.
     */
    @Override
    public void refresh(ResponseCallback<JsonObject> callback) {
        if (isOffline && !loaded) {
            Map<String, String> user = ContactProvider.localUser(userguid, sequenceid);
            if (user != null) {
                resultMap.putAll(user);
            }
            loaded = true;
        }
        callback.onResponse(new JsonObject());
    }

    @Override
    public boolean isLoaded() {
        return loaded;
    }

    @Override
    public void clearState() {
        loaded = false;
    }

    @Override
    public String getCopyText() {
        return null;
    }
}
