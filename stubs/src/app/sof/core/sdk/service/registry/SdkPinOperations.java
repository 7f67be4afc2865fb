/* Stand-in for the mobile-key certificate SDK (com.renlelio.mkey.sof), which no registry serves. */
package app.sof.core.sdk.service.registry;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;

import com.renlelio.mkey.sof.core.MKeyException;
import com.renlelio.mkey.sof.core.MKeyStore;
import com.renlelio.mkey.sof.entity.PinResultVo;
import com.renlelio.mkey.sof.interfaces.CheckPinResultCallBack;
import com.renlelio.mkey.sof.interfaces.SetPinResultCallBack;

import app.sof.api.PinOperations;
import app.sof.constant.LastResult;
import app.sof.constant.ResultCode;
import app.sof.core.sdk.service.device.api.PinFlowApi;
import app.sof.impl.PinActivityLauncher;
import app.sof.util.DebugLog;

/**
 * The SDK's PIN manager: checks PINs against the current key, and asks for them through the SDK's PIN screens
 * (the first commit's PinActivityLauncher) on the context given to initPinUi (else on the application's).
 */
public class SdkPinOperations implements PinOperations {
    private final PinFlowApi flows = new PinActivityLauncher();
    private Context context;

    @Override
    public void initPinUi(Context context) {
        this.context = context;
    }

    @Override
    public void requestCheckPin(CheckPinResultCallBack callBack) {
        flows.openCheckPin(context(), callBack);
    }

    @Override
    public void requestSetPin(SetPinResultCallBack callBack) {
        flows.openSetPin(context(), callBack);
    }

    /** The context of initPinUi, else the application's, whose screens start in a new task. */
    private Context context() {
        if (context != null) {
            return context;
        }
        return new ContextWrapper(MKeyStore.context()) {
            @Override
            public void startActivity(Intent intent) {
                super.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        };
    }

    /** Asks for the PIN and answers with the result of checking it (getPinResult). */
    @Override
    public void requestPinCheck(CheckPinResultCallBack callBack) {
        requestCheckPin((ctx, entered) -> callBack.checkPinResultCallBack(ctx, getPinResult(entered.getSetPin(), 0)));
    }

    /** Checks value as the key's PIN: SAR_OK with setPin = value, else the error (LastResult too). */
    @Override
    public PinResultVo getPinResult(String value, int type) {
        PinResultVo result = new PinResultVo();
        try {
            MKeyStore.require().verifyPin(value);
            result.setResultCode(ResultCode.SAR_OK.getCode());
            result.setResultDesc(ResultCode.SAR_OK.getDesc());
            result.setSetPin(value);
        } catch (MKeyException e) {
            result.setResultCode(e.code);
            result.setResultDesc(e.getMessage());
            LastResult.resultCode = e.code;
            LastResult.resultDesc = e.getMessage();
        }
        return result;
    }

    @Override
    public PinResultVo verifyPinCode(String userId, Long timeoutSeconds, String appId, String deviceId, String pinOrBlank,
            String currentPin, String extra) {
        return getPinResult(currentPin, 0);
    }

    /** Logs that a key session was opened (never the PIN itself). */
    @Override
    public void recordPinEvent(long eventId, String description, String detail, String key, String value) {
        DebugLog.log("PinOperations", "session " + eventId + " " + description + " " + detail + " " + key);
    }
}
