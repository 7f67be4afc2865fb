/* Stand-in for the mobile-key certificate SDK (com.renlelio.mkey.sof), which no registry serves. */
package com.renlelio.mkey.sof.mkey;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.renlelio.mkey.sof.entity.ResultVo;
import com.renlelio.mkey.sof.interfaces.InitializeCallBack;

import app.sof.constant.ResultCode;

/**
 * SDK entry for keys protected by a PIN. Only initialisation is here: it keeps the business account and
 * reports success. Calls that need the certificate authority come with the SDK side of the app.
 */
public class MKeyWithPin {
    private Context context;
    private String userId;
    private String businessNo;
    private String signature;

    public MKeyWithPin setContext(Context context) {
        this.context = context;
        return this;
    }

    /**
     * Keeps the user id, business number and request signature and answers the context, when it is an
     * InitializeCallBack, on the main thread.
     */
    public void initialize(String userId, String businessNo, String signature) {
        this.userId = userId;
        this.businessNo = businessNo;
        this.signature = signature;
        final Context target = context;
        if (target instanceof InitializeCallBack) {
            new Handler(Looper.getMainLooper()).post(() -> ((InitializeCallBack) target).initializeCallBack(
                    new ResultVo(ResultCode.SAR_OK.getCode(), ResultCode.SAR_OK.getDesc())));
        }
    }
}
