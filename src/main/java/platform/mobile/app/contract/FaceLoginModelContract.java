package platform.mobile.app.contract;

import android.content.Context;

import com.google.gson.JsonObject;

import core.net.ResponseCallback;

/**
 * Model of the face verification of a new device (LoginRepository).
 */
public interface FaceLoginModelContract {

    void fetchFaceFeature(Context context, ResponseCallback<JsonObject> callback);

    void addReliableByFace(String userId, String code, ResponseCallback<JsonObject> callback);

    void getTabList();

    void requestUserInfo(Context context, ResponseCallback<JsonObject> callback);
}
