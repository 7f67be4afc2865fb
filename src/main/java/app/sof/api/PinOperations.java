/*
 * Declares the PIN contract: requestCheckPin, requestSetPin and requestPinCheck return void and
 * answer through callbacks. getPinResult and verifyPinCode return a PinResultVo directly.
 */
package app.sof.api;

import android.content.Context;

public interface PinOperations {
    public void requestCheckPin(com.renlelio.mkey.sof.interfaces.CheckPinResultCallBack callBack);
    public void requestSetPin(com.renlelio.mkey.sof.interfaces.SetPinResultCallBack callBack);
    /**
     * This takes the same callback type as requestCheckPin, so both can feed one PIN-check
     * handler.
     */
    public void requestPinCheck(com.renlelio.mkey.sof.interfaces.CheckPinResultCallBack callBack);
    public void initPinUi(Context context);

    public com.renlelio.mkey.sof.entity.PinResultVo getPinResult(String value, int type);
    public com.renlelio.mkey.sof.entity.PinResultVo verifyPinCode(String userId, Long timeoutSeconds, String appId, String deviceId, String pinOrBlank, String currentPin, String extra);
    public void recordPinEvent(long eventId, String description, String detail, String key, String value);
}
