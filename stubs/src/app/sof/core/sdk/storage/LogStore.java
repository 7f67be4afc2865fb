/* Stand-in for the mobile-key certificate SDK (com.renlelio.mkey.sof), which no registry serves. */
package app.sof.core.sdk.storage;

import com.renlelio.mkey.sof.entity.UserLogInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The key's operation log (EventLog.record), kept in memory; entries stay pending until they are uploaded.
 */
public class LogStore implements CertService {
    private final List<UserLogInfo> logs = new ArrayList<>();
    private final List<UserLogInfo> pending = new ArrayList<>();

    public synchronized void add(UserLogInfo info) {
        logs.add(info);
        pending.add(info);
    }

    /** The entries not uploaded yet (a copy). */
    public synchronized List<UserLogInfo> getPendingLogs() {
        return new ArrayList<>(pending);
    }

    public synchronized void markUploaded(List<?> uploaded) {
        pending.removeAll(uploaded);
    }

    @Override
    public synchronized List<UserLogInfo> getUserLogs() {
        return new ArrayList<>(logs);
    }
}
