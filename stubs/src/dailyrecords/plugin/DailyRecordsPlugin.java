// Stand-in for the usage-log (dailyrecords) plugin of the platform SDK: provider "dailyrecords",
// action localOperation m=write {log, type} writes the record to the device log and answers success.
package dailyrecords.plugin;

import android.content.Context;
import android.util.Log;

import com.google.gson.JsonObject;

import java.util.Map;

import core.net.ResponseCallback;
import frame.base.plugin.core.PluginBase;
import im.bridge.CcimBridge;

/**
 * Plugin entry listed in array plugin_provider.
 */
public class DailyRecordsPlugin extends PluginBase implements CcimBridge.Provider {

    @Override
    public void onCreate() {
        super.onCreate();
        CcimBridge.getInstance().register("dailyrecords", "provider", this);
    }

    @Override
    public void invoke(Context context, String action, Map<String, String> params, ResponseCallback<JsonObject> callback) {
        boolean write = "localOperation".equals(action) && "write".equals(params.get("method"));
        if (write) {
            Log.i("dailyrecords", "type " + params.get("type") + ": " + params.get("log"));
        }
        if (callback == null) {
            return;
        }
        if (write) {
            callback.onResponse(new JsonObject());
        } else {
            callback.onFailure(-1, "dailyrecords: unknown " + action + " " + params.get("method"), null);
        }
    }
}
