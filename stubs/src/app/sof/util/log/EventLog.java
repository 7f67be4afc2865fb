/* Stand-in for the mobile-key certificate SDK (com.renlelio.mkey.sof), which no registry serves. */
package app.sof.util.log;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.renlelio.mkey.sof.core.CaClient;
import com.renlelio.mkey.sof.core.MKeyException;
import com.renlelio.mkey.sof.entity.UserLogInfo;

import java.util.List;

import app.sof.core.sdk.service.registry.provider.LogRepositoryProvider;
import app.sof.util.DebugLog;

/**
 * The key's operation log: record keeps an entry (status 1 success, 2 failure), upload sends entries to the
 * certificate server (mcertUploadLog) and marks them uploaded.
 */
public class EventLog {

    public static void record(String certId, String tokenId, String app, int op, int status, String code, String msg) {
        UserLogInfo info = new UserLogInfo();
        info.certId = certId;
        info.tokenId = tokenId;
        info.appName = app;
        info.opCode = op;
        info.status = status;
        info.code = code;
        info.msg = msg;
        info.time = System.currentTimeMillis();
        LogRepositoryProvider.getServices().getLogStore().add(info);
    }

    /** Uploads the entries; they stay pending when the server cannot be reached. */
    public static void upload(List list) {
        JsonObject p = new JsonObject();
        p.add("logs", new Gson().toJsonTree(list));
        try {
            CaClient.call("mcertUploadLog", p);
            LogRepositoryProvider.getServices().getLogStore().markUploaded(list);
        } catch (MKeyException e) {
            DebugLog.log("EventLog", "upload failed: " + e.getMessage());
        }
    }
}
