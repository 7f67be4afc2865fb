/* Stand-in for the mobile-key certificate SDK (com.renlelio.mkey.sof), which no registry serves. */
package app.sof.core.sdk.service.device.api;

import com.renlelio.mkey.sof.entity.UserLogInfo;

import java.util.List;

/**
 * Reads the key's operation log.
 */
public interface UserLogApi {

    List<UserLogInfo> fetchLogs();
}
