/*
 * Gives the profile screen the signed-in user's info as a string map read from the session,
 * refreshes that info from the server, and replaces the head photo. After each successful change
 * of the session (requestLatestInfo, switchUser), readSession runs before the callback, so
 * infoData matches what was just saved. requestInfo only re-reads the session, with no network
 * call. values is a separate scratch map for edited row values, and nothing here sends it.
 */
package app.launch;

import android.content.Context;
import android.util.Base64;

import com.google.gson.JsonObject;

import app.contract.ContactInfoModel;
import core.net.ResponseCallback;
import core.util.common.UserSession;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import okio.BufferedSource;
import okio.Okio;

import org.json.JSONObject;

/**
 * The profile is the session's user info (contact provider m=getUserInfo); a new head photo goes to REST
 * uploadHeadPhoto {photo: Base64 JPEG} -> {photourl}, which becomes the user's "photourl".
 */
public class ContactInfoModelImpl implements ContactInfoModel {
    public final Context context;
    /**
     * Null until the first readSession. Each read swaps in a new map instead of editing the old
     * one, so a map handed out earlier is not changed later.
     */
    public Map<String, String> infoData;
    /**
     * Row values set by putValue. They are kept apart from infoData and are never written to the
     * session here.
     */
    public final Map<String, String> values = new HashMap<>();

    public ContactInfoModelImpl(Context context) {
        this.context = context;
    }

    @Override
    public void requestInfo(ResponseCallback<JsonObject> callback) {
        readSession();
        callback.onResponse(new JsonObject());
    }

    @Override
    public void requestLatestInfo(final ResponseCallback<JsonObject> callback) {
        new LoginRepository().requestUserInfo(context, new ResponseCallback<JsonObject>() {
            @Override
            public void onResponse(JsonObject data) {
                // A null answer keeps the old session info, but the session is still re-read and
                // the callback still gets null.
                if (data != null) {
                    UserSession.getInstance().saveUserInfo(data.toString());
                }
                readSession();
                callback.onResponse(data);
            }

            @Override
            public void onFailure(int errorCode, String errorMsg, JsonObject data) {
                callback.onFailure(errorCode, errorMsg, data);
            }
        });
    }

    public final void readSession() {
        JSONObject user = UserSession.getInstance().getUserInfo();
        Map<String, String> data = new HashMap<>();
        // optString turns every value, nested ones included, into text, so infoData holds only
        // strings.
        for (Iterator<String> keys = user.keys(); keys.hasNext(); ) {
            String key = keys.next();
            data.put(key, user.optString(key));
        }
        infoData = data;
    }

    @Override
    public Map<String, String> getInfoData() {
        return infoData;
    }

    @Override
    public void putValue(String rowKey, String value) {
        values.put(rowKey, value);
    }

    @Override
    public String getValue(String rowKey) {
        return values.get(rowKey);
    }

    @Override
    public void switchUser(String photoPath, final ResponseCallback<JsonObject> callback) {
        JsonObject params = new JsonObject();
        // The whole photo file is read into memory and sent as Base64 without line breaks. A
        // missing or unreadable file fails with -1 before any request is made.
        try (BufferedSource source = Okio.buffer(Okio.source(new File(photoPath)))) {
            params.addProperty("photo", Base64.encodeToString(source.readByteArray(), Base64.NO_WRAP));
        } catch (Exception e) {
            callback.onFailure(-1, null, null);
            return;
        }
        SessionServiceImpl.call(MessageRepositoryImpl.request("uploadHeadPhoto", params), new ResponseCallback<JsonObject>() {
            @Override
            public void onResponse(JsonObject data) {
                try {
                    JSONObject user = UserSession.getInstance().getUserInfo();
                    // An answer without photourl throws here and reports -1 with the server data,
                    // leaving the session as it was.
                    user.put("photourl", data.get("photourl").getAsString());
                    UserSession.getInstance().saveUserInfo(user.toString());
                    readSession();
                    callback.onResponse(data);
                } catch (Exception e) {
                    callback.onFailure(-1, null, data);
                }
            }

            @Override
            public void onFailure(int errorCode, String errorMsg, JsonObject data) {
                callback.onFailure(errorCode, errorMsg, data);
            }
        });
    }
}
