/* Stand-in for the mobile-key certificate SDK (com.renlelio.mkey.sof), which no registry serves. */
package com.renlelio.mkey.sof.interfaces;

import android.content.Context;
import com.renlelio.mkey.sof.entity.PinResultVo;

/**
 * Receives the old and new PIN entered in ChangePinActivity.
 */
public interface ResetPinResultCallBack {

    void callBackResetPin(Context context, PinResultVo result);
}
