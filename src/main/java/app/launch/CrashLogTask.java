/*
 * Reads the stored error logs and, for each entry in order, asks the bridge to encrypt its log
 * text with the SM2 method, passing the entry to a LogUploadCallback that uploads the result. The
 * loop stops at the first entry with no time or log, so entries after it are not sent in this run.
 */
package app.launch;

import android.text.TextUtils;

import platform.mobile.core.application.AppContext;
import core.config.AppConfig;
import im.bridge.CcimBridge;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

public class CrashLogTask implements Callable {
    public CrashLogTask(LaunchManager launchManager) {

    }


    @Override
    public Object call() throws Exception {
        List<Map<String, String>> list = AppConfig.getErrorLogs();
        for (int i = 0; i < list.size(); i++) {
            Map<String, String> map = list.get(i);
            // 没有日志了，退出
            if (TextUtils.isEmpty(map.get("time"))
                    || TextUtils.isEmpty(map.get("log"))) {
                break;
            } else {
                Map<String, String> content = new HashMap<>();
                content.put("method", "encryptSM2");
                content.put("plaintext", map.get("log"));

                // Encryption and upload are asynchronous, so call() returns null without waiting
                // for any of them.
                CcimBridge.getInstance().invoke(AppContext.getInstance(), "sm.provider.operation", content, new LogUploadCallback(this, map));
            }
        }

        return null;
    }
}
