/* Stand-in for the mobile-key certificate SDK (com.renlelio.mkey.sof), which no registry serves. */
package com.renlelio.mkey.sof.activity;

import com.renlelio.mkey.sof.entity.PinResultVo;
import com.renlelio.mkey.sof.interfaces.SetPinResultCallBack;

/**
 * Asks for a new PIN twice; differing entries answer SAR_PIN_INCORRECT.
 */
public class SetPinDialogActivity extends MKeyInputActivity {
    private static SetPinResultCallBack callBack;

    public static void setOnClickListenerCallBack(SetPinResultCallBack back) {
        callBack = back;
    }

    @Override
    protected String title() {
        return "Set PIN";
    }

    @Override
    protected String[] hints() {
        return new String[] {"PIN", "PIN again"};
    }

    @Override
    protected void onDone(String[] values) {
        PinResultVo result = new PinResultVo();
        if (!values[0].equals(values[1])) {
            result.setResultCode(app.sof.constant.ResultCode.SAR_PIN_INCORRECT.getCode());
            result.setResultDesc("the two PINs differ");
        }
        result.setSetPin(values[0]);
        if (callBack != null) {
            callBack.setPinResultCallBack(this, result);
        }
    }
}
