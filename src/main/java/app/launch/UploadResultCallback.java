/*
 * Handles the result of the crash-log upload started by LogUploadCallback.
 */
package app.launch;

import com.google.gson.JsonObject;

import core.config.AppConfig;
import platform.mobile.core.net.subscriber.ApiSubscriber;
import core.util.common.PathUtils;
import mobile.platform.core.utils.helper.FileHelper;

import java.io.File;

public class UploadResultCallback extends ApiSubscriber<JsonObject> {
    /**
     * 外部类对象
     */
    public final LogUploadCallback owner;

    public UploadResultCallback(LogUploadCallback logUploadCallback) {
        super();
        owner = logUploadCallback;

    }

    @Override
    public void onError(int errorCode, String errorMsg, JsonObject additions) {
        // The Crash folder under the root path is deleted on failure as on success, so local crash
        // files are not kept; only the stored error-log entry survives a failed upload.
        FileHelper.deleteFile(new File(PathUtils.getRootPath() + "Crash/"));
    }

    @Override
    public void onSuccess(JsonObject object) {
        // 上传成功后，将移除上传失败的日志缓存
        AppConfig.removeErrorLog((String) owner.map.get("time"));
        FileHelper.deleteFile(new File(PathUtils.getRootPath() + "Crash/"));
    }
}
