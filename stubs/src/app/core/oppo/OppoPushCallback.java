// Stand-in for the OPPO push SDK's callback interface (the SDK is a service of the device).
package app.core.oppo;

/**
 * Answers of the OPPO push service; code 0 is success.
 */
public interface OppoPushCallback {
    void onRegister(int code, String registerId);

    void onUnRegister(int code);

    void onSetPushTime(int code, String time);

    void onGetPushStatus(int code, int status);

    void onGetNotificationStatus(int code, int status);
}
