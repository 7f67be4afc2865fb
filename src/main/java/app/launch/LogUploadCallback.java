/*
 * Receives the SM2-encrypted log from the bridge, replaces the entry's log text with it, and
 * uploads the entry, with UploadResultCallback handling the result. If encryption fails, nothing
 * is uploaded and the stored entry is left in place.
 */
package app.launch;

import com.quaralia.app.restapi.SystemApiCall;
import com.google.gson.JsonObject;

import core.net.ResponseCallback;
import platform.mobile.core.net.transformer.RxSchedulers;

import java.util.Map;

/**
 * 加密crash日志回调
 */
public class LogUploadCallback implements ResponseCallback<JsonObject> {
    /**
     * 待上传的日志数据
     */
    public final Map map;

    public LogUploadCallback(CrashLogTask crashLogTask, Map map) {
        this.map = map;
    }

    @Override
    public void onResponse(JsonObject jsonObject) {
        String content = jsonObject.get("result").getAsString();
        map.put("log", content);

        SystemApiCall.uploaderrorlog(map).compose(RxSchedulers.defaultTransformer()).subscribe(new UploadResultCallback(this));

    }

    @Override
    public void onFailure(int errorCoue, String errorMsg, JsonObject additions) {
    }
}
