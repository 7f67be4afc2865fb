/* Stand-in for the mobile-key certificate SDK (com.renlelio.mkey.sof), which no registry serves. */
package com.renlelio.mkey.sof.activity;

import com.renlelio.mkey.sof.entity.PinResultVo;
import com.renlelio.mkey.sof.interfaces.ResetPinResultCallBack;

/**
 * Asks for the old and the new PIN.
 */
public class ChangePinActivity extends MKeyInputActivity {
    private static ResetPinResultCallBack callBack;

    public static void setOnClickListenerCallBack(ResetPinResultCallBack back) {
        callBack = back;
    }

    @Override
    protected String title() {
        return "Change PIN";
    }

    @Override
    protected String[] hints() {
        return new String[] {"Old PIN", "New PIN"};
    }

    @Override
    protected void onDone(String[] values) {
        PinResultVo result = new PinResultVo();
        result.setOldPin(values[0]);
        result.setNewPin(values[1]);
        if (callBack != null) {
            callBack.callBackResetPin(this, result);
        }
    }
}
