package app.launch;

import android.content.Context;
import android.content.Intent;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import app.contract.ContactField;
import core.net.ResponseCallback;
import core.util.common.UserSession;

import org.json.JSONObject;

/**
 * The field named by the intent's extras "key" and "text"; saved by REST updateUserInfo {key, value}, then also
 * kept in the session's user info.
 */
public class ContactFieldImpl implements ContactField {
    public final String key;
    public final String value;

    public ContactFieldImpl(Intent intent) {
        key = intent.getStringExtra("key");
        String text = intent.getStringExtra("text");
        value = text == null ? "" : text;
    }

    @Override
    public String getKey() {
        return key;
    }

    @Override
    public String getValue() {
        return value;
    }

    @Override
    public void save(Context context, final String text, final ResponseCallback<JsonElement> callback) {
        JsonObject params = new JsonObject();
        params.addProperty("key", key);
        params.addProperty("value", text);
        SessionServiceImpl.call(MessageRepositoryImpl.request("updateUserInfo", params), new ResponseCallback<JsonObject>() {
            @Override
            public void onResponse(JsonObject data) {
                try {
                    JSONObject user = UserSession.getInstance().getUserInfo();
                    user.put(key, text);
                    UserSession.getInstance().saveUserInfo(user.toString());
                } catch (Exception ignored) {
                    // the server has the value; the session catches up on the next getUserInfo
                }
                callback.onResponse(data);
            }

            @Override
            public void onFailure(int errorCode, String errorMsg, JsonObject data) {
                callback.onFailure(errorCode, errorMsg, data);
            }
        });
    }
}
