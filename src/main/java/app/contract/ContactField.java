package app.contract;

import android.content.Context;

import com.google.gson.JsonElement;

import core.net.ResponseCallback;

/**
 * One field of the signed-in user's profile: its key (e.g. "mobile", "email") and current value.
 */
public interface ContactField {

    String getKey();

    String getValue();

    /**
     * Saves a new value on the server.
     */
    void save(Context context, String value, ResponseCallback<JsonElement> callback);
}
