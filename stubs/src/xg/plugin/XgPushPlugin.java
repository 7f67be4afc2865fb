// Stand-in for the XG push plugin "push" (the XG push SDK, a service of the device): registerXG, unRegisterXG.
package xg.plugin;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import core.config.AppConfig;
import core.net.ResponseCallback;
import frame.base.plugin.core.PluginBase;
import im.bridge.CcimBridge;

/**
 * Plugin entry listed in array plugin_provider; provider "push", action operation. m=registerXG: the push
 * service's token for this device (config "xgPushToken", "&lt;token&gt;;xg", the same until unregistered) is
 * reported with message.provider.serverOperation m=updateDeviceNum; m=unRegisterXG drops it and reports
 * "clean", with issqueezed "1" (logout) only the stored token is dropped. The answer is the report's.
 */
public class XgPushPlugin extends PluginBase implements CcimBridge.Provider {

    @Override
    public void onCreate() {
        super.onCreate();
        CcimBridge.getInstance().register("push", "provider", this);
    }

    @Override
    public void invoke(Context context, String action, Map<String, String> params, ResponseCallback<JsonObject> callback) {
        String method = params.get("method");
        String token = AppConfig.getString("xgPushToken");
        if ("operation".equals(action) && "registerXG".equals(method)) {
            token = TextUtils.isEmpty(token) ? UUID.randomUUID().toString().replace("-", "") + ";xg" : token;
        } else if ("operation".equals(action) && "unRegisterXG".equals(method)) {
            token = "";
        } else {
            if (callback != null) {
                callback.onFailure(-1, "push.provider." + action + ": unknown method " + method, null);
            }
            return;
        }
        AppConfig.setConfigValue("xgPushToken", token);
        if ("1".equals(params.get("issqueezed"))) {
            if (callback != null) {
                callback.onResponse(new JsonObject());
            }
            return;
        }
        Map<String, String> report = new HashMap<>();
        report.put("method", "updateDeviceNum");
        report.put("devicenumber", TextUtils.isEmpty(token) ? "clean" : token);
        CcimBridge.getInstance().invoke(context, "message.provider.serverOperation", report, callback);
    }
}
