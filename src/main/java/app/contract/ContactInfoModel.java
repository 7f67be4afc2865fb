package app.contract;

import com.google.gson.JsonObject;

import java.util.Map;

import core.net.ResponseCallback;

/**
 * The signed-in user's profile fields and the values shown in the rows of the personal information page.
 */
public interface ContactInfoModel {

    /**
     * The profile as the session holds it.
     */
    void requestInfo(ResponseCallback<JsonObject> callback);

    /**
     * The profile fetched again from the server.
     */
    void requestLatestInfo(ResponseCallback<JsonObject> callback);

    /**
     * The profile fields, null before the first request.
     */
    Map<String, String> getInfoData();

    void putValue(String rowKey, String value);

    String getValue(String rowKey);

    /**
     * Uploads a new head photo (path of the image file) for the signed-in user.
     */
    void switchUser(String photoPath, ResponseCallback<JsonObject> callback);
}
