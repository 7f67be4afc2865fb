/*
 * Implements PinFlowApi by handing each callback to a static setter on an activity class and then
 * starting that activity from the given context. The result therefore arrives through the callback
 * only once the activity acts on it. openVerificationCode only registers its callback and starts
 * nothing.
 */
package app.sof.impl;

import android.content.Context;
import android.content.Intent;

public class PinActivityLauncher implements app.sof.core.sdk.service.device.api.PinFlowApi {
    /**
     * Holds the intent from the most recent open call, and each call overwrites it.
     */
    public Intent launchIntent;

    @Override
    public void openVerificationCode(Context context, com.renlelio.mkey.sof.interfaces.VertificationCodeBack callBack){
        // Registers on CheckWhiteListActivity, the same class openWhiteList starts, but launches
        // no activity here.
        com.renlelio.mkey.sof.activity.CheckWhiteListActivity.setOnClickListenerCallBack(callBack);
    }

    @Override
    public void openCheckPin(Context context, com.renlelio.mkey.sof.interfaces.CheckPinResultCallBack callBack) {
        // The callback is set before startActivity so that it is in place before the activity can
        // be created.
        com.renlelio.mkey.sof.activity.InputPinActivity.setOnClickListenerCallBack(callBack);
        launchIntent=new Intent(context, com.renlelio.mkey.sof.activity.InputPinActivity.class);
        // The intent carries no FLAG_ACTIVITY_NEW_TASK, so the context should be an Activity,
        // because Android can reject a start from a plain application context.
        context.startActivity(launchIntent);
    }

    @Override
    public void openWhiteList(Context context, com.renlelio.mkey.sof.interfaces.WhiteListPhoneCallBack callBack) {
        com.renlelio.mkey.sof.activity.CheckWhiteListActivity.setOnClickListenerCallBack(callBack);
        launchIntent=new Intent(context, com.renlelio.mkey.sof.activity.CheckWhiteListActivity.class);
        context.startActivity(launchIntent);
    }

    @Override
    public void openResetPin(Context context, com.renlelio.mkey.sof.interfaces.ResetPinResultCallBack callBack) {
        com.renlelio.mkey.sof.activity.ChangePinActivity.setOnClickListenerCallBack(callBack);
        launchIntent=new Intent(context, com.renlelio.mkey.sof.activity.ChangePinActivity.class);
        context.startActivity(launchIntent);
    }

    @Override
    public void openSetPin(Context context, com.renlelio.mkey.sof.interfaces.SetPinResultCallBack callBack) {
        com.renlelio.mkey.sof.activity.SetPinDialogActivity.setOnClickListenerCallBack(callBack);
        launchIntent=new Intent(context, com.renlelio.mkey.sof.activity.SetPinDialogActivity.class);
        context.startActivity(launchIntent);
    }

    @Override
    public void finalize(){}
}
