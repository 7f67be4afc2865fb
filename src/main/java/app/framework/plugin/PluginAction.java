package app.framework.plugin;

import android.content.Context;

import com.google.gson.JsonObject;

import core.net.ResponseCallback;

import java.util.Map;

/**
 * One action of a plugin provider; the data map's "method" entry picks the job.
 */
public abstract class PluginAction {

    public abstract void invoke(Context context, Map<String, String> data, ResponseCallback<JsonObject> callBack);

    /**
     * The form with extra, non-string data (bitmaps, views); by default the extra data is dropped.
     */
    public void invoke(Context context, Map<String, String> data, Object extraData, ResponseCallback<JsonObject> callBack) {
        invoke(context, data, callBack);
    }

    /**
     * False (and the callback told) when the value is null.
     */
    public boolean checkNotNull(Object value, ResponseCallback<JsonObject> callBack) {
        if (value == null) {
            dataError(callBack);
            return false;
        }
        return true;
    }

    public void dataError(ResponseCallback<JsonObject> callBack) {
        if (callBack != null) {
            callBack.onFailure(-1, "invalid data", null);
        }
    }
}
