/* Stand-in for the mobile-key certificate SDK (com.renlelio.mkey.sof), which no registry serves. */
package com.renlelio.mkey.sof.activity;

import com.renlelio.mkey.sof.entity.PinResultVo;
import com.renlelio.mkey.sof.interfaces.CheckPinResultCallBack;

/**
 * Asks for the key's PIN; the callback gets it as setPin.
 */
public class InputPinActivity extends MKeyInputActivity {
    private static CheckPinResultCallBack callBack;

    public static void setOnClickListenerCallBack(CheckPinResultCallBack back) {
        callBack = back;
    }

    @Override
    protected String title() {
        return "Enter PIN";
    }

    @Override
    protected String[] hints() {
        return new String[] {"PIN"};
    }

    @Override
    protected void onDone(String[] values) {
        PinResultVo result = new PinResultVo();
        result.setSetPin(values[0]);
        if (callBack != null) {
            callBack.checkPinResultCallBack(this, result);
        }
    }
}
