/* Stand-in for the mobile-key certificate SDK (com.renlelio.mkey.sof), which no registry serves. */
package app.sof.core.sdk.service.device.api;

import android.content.Context;

import com.renlelio.mkey.sof.interfaces.CheckPinResultCallBack;
import com.renlelio.mkey.sof.interfaces.ResetPinResultCallBack;
import com.renlelio.mkey.sof.interfaces.SetPinResultCallBack;
import com.renlelio.mkey.sof.interfaces.VertificationCodeBack;
import com.renlelio.mkey.sof.interfaces.WhiteListPhoneCallBack;

/**
 * Asks the user for a PIN, a new PIN, a phone number or a verification code and answers the callback.
 */
public interface PinFlowApi {

    void openVerificationCode(Context context, VertificationCodeBack callBack);

    void openCheckPin(Context context, CheckPinResultCallBack callBack);

    void openWhiteList(Context context, WhiteListPhoneCallBack callBack);

    void openResetPin(Context context, ResetPinResultCallBack callBack);

    void openSetPin(Context context, SetPinResultCallBack callBack);

    void finalize();
}
