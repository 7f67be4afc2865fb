/*
 * Implements PinFlowApi without any UI, answering synchronously on the calling thread with fixed
 * PINs so that PIN flows run without user input. The old PIN in the reset answer matches the PIN
 * given by the check and set answers, so a set, check and reset sequence stays consistent.
 */
package app.sof.impl;

import android.content.Context;

public class TestPinCallbacks implements app.sof.core.sdk.service.device.api.PinFlowApi {
    @Override
    public void openVerificationCode(Context context, com.renlelio.mkey.sof.interfaces.VertificationCodeBack callBack){

    }

    @Override
    public void openCheckPin(Context context, com.renlelio.mkey.sof.interfaces.CheckPinResultCallBack callBack) {
        com.renlelio.mkey.sof.entity.PinResultVo temp=new com.renlelio.mkey.sof.entity.PinResultVo();
        temp.setSetPin("111111");
        // Unlike an activity-based flow, the callback runs before openCheckPin returns.
        callBack.checkPinResultCallBack(context,temp);
    }

    @Override
    public void openWhiteList(Context context, com.renlelio.mkey.sof.interfaces.WhiteListPhoneCallBack callBack) {

    }

    @Override
    public void openResetPin(Context context, com.renlelio.mkey.sof.interfaces.ResetPinResultCallBack callBack) {
        com.renlelio.mkey.sof.entity.PinResultVo temp=new com.renlelio.mkey.sof.entity.PinResultVo();
        temp.setNewPin("222222");
        temp.setOldPin("111111");
        callBack.callBackResetPin(context,temp);
    }

    @Override
    public void openSetPin(Context context, com.renlelio.mkey.sof.interfaces.SetPinResultCallBack callBack) {
        com.renlelio.mkey.sof.entity.PinResultVo temp=new com.renlelio.mkey.sof.entity.PinResultVo();
        temp.setSetPin("111111");
        callBack.setPinResultCallBack(context,temp);
    }

    @Override
    public void finalize(){}
}
