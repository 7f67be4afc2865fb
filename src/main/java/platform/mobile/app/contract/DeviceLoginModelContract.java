/*
 * Declares the calls of the device-code authorisation model: registering a reliable device from a
 * device token and code, and loading tabs and user info, with replies through ResponseCallback.
 */
package platform.mobile.app.contract;

import android.content.Context;

import com.google.gson.JsonObject;

import core.net.ResponseCallback;

/**
 * Model of the device-code authorisation page (LoginRepository).
 */
public interface DeviceLoginModelContract {

    void addReliableDevice(String deviceToken, String deviceCode, ResponseCallback<JsonObject> callback);

    void getTabList();

    void requestUserInfo(Context context, ResponseCallback<JsonObject> callback);
}
