package e.frame.app.provider;

import android.content.Context;

import com.google.gson.JsonObject;
import com.quaralia.app.jsapi.BigCardEjsApi;
import com.quaralia.app.plugin.MobileshieldNewApi;
import com.quaralia.app.plugin.TBEJSApi;
import com.quaralia.app.project.plugin.BJMEJSApi;
import com.quaralia.app.project.plugin.JJEJSApi;
import com.quaralia.app.restapi.ZTBEJSApi;
import com.quaralia.ejs.jsbridge.JSBridge;

import java.util.Map;

import core.net.ResponseCallback;
import im.bridge.CcimBridge;

/**
 * Provider of the workplatform plugin (registered as "workplatform" by
 * com.quaralia.app.plugin.ApplicationLogic). Creating it also registers the plugin's JS APIs
 * {@link TBEJSApi} ("tbejsapi") and {@link BigCardEjsApi} ("basicCard", the portal's web cards) with the
 * web container under their RegisterName, and the bid-opening pages' {@link BJMEJSApi} ("bjmejsapi") and
 * {@link JJEJSApi} (no RegisterName of its own: "jjejsapi", the pattern of the others). No caller names an
 * action of the provider, so every action is answered as unsupported.
 */
public class WorkPlatformProvider implements CcimBridge.Provider {

    public WorkPlatformProvider() {
        JSBridge.register(TBEJSApi.RegisterName, TBEJSApi.class);
        JSBridge.register(BigCardEjsApi.RegisterName, BigCardEjsApi.class);
        JSBridge.register(BJMEJSApi.RegisterName, BJMEJSApi.class);
        JSBridge.register("jjejsapi", JJEJSApi.class);
        // The certificate pages' APIs have no RegisterName: they are called under their class names in lower case.
        JSBridge.register("mobileshieldnewapi", MobileshieldNewApi.class);
        JSBridge.register("ztbejsapi", ZTBEJSApi.class);
    }

    @Override
    public void invoke(Context context, String action, Map<String, String> params, ResponseCallback<JsonObject> callback) {
        if (callback != null) {
            callback.onFailure(-1, "workplatform: unsupported " + action + " " + params.get("method"), null);
        }
    }
}
