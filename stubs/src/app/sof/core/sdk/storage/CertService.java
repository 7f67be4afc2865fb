/* Stand-in for the mobile-key certificate SDK (com.renlelio.mkey.sof), which no registry serves. */
package app.sof.core.sdk.storage;

import com.renlelio.mkey.sof.entity.UserLogInfo;

import java.util.List;

/**
 * The SDK's certificate storage service: here only the operation log of the key.
 */
public interface CertService {

    List<UserLogInfo> getUserLogs();
}
