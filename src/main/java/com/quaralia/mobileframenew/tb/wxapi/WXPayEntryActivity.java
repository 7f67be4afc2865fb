/*
 * Activity that receives WeChat SDK responses and reports pay results to a JS bridge callback.
 * onCreate and onNewIntent both pass the delivered intent to an IWXAPI built with the
 * "WX_PAY_APP_ID" AppConfig value, and the SDK then calls onReq or onResp on this activity. onResp
 * forwards only pay responses, as a JSON object holding the error code as text, to the static
 * payCallback, then clears it and closes the activity.
 */
package com.quaralia.mobileframenew.tb.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.quaralia.ejs.jsbridge.Callback;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import core.config.AppConfig;

import org.json.JSONException;
import org.json.JSONObject;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
    /**
     * Must be set before the response arrives, and serves one response. When it is null the
     * response is dropped.
     */
    public static Callback payCallback;
    public IWXAPI wxApi;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.wxApi = WXAPIFactory.createWXAPI(this, AppConfig.getString("WX_PAY_APP_ID"));
        // handleIntent calls back into onReq or onResp on this activity.
        this.wxApi.handleIntent(getIntent(), this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The SDK handle is detached when the activity is destroyed.
        this.wxApi.detach();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return the newest delivery before it is handled.
        setIntent(intent);
        this.wxApi.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
    }

    @Override
    public void onResp(BaseResp baseResp) {
        // Responses that are not pay results, or that arrive with no callback set, close the
        // activity without reporting anything.
        if (baseResp.getType() != ConstantsAPI.COMMAND_PAY_BY_WX || payCallback == null) {
            finish();
            return;
        }
        JSONObject result = new JSONObject();
        try {
            // The error code is stored as a string, so errCode 0 becomes "0".
            result.put("errCode", "" + baseResp.errCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        payCallback.applySuccess(result);
        payCallback = null;
        finish();
    }
}
