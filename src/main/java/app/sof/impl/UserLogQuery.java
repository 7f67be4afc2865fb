/*
 * Reads user log entries by taking the cert service from the registry once, at construction, and
 * delegating fetchLogs to it.
 */
package app.sof.impl;

import com.renlelio.mkey.sof.entity.UserLogInfo;

import java.util.List;

public class UserLogQuery implements app.sof.core.sdk.service.device.api.UserLogApi {
    public app.sof.core.sdk.storage.CertService service;

    public UserLogQuery(){
        // getServices must not return null, or construction fails with a NullPointerException.
        app.sof.core.sdk.service.registry.CryptoServices delegate = app.sof.core.sdk.service.registry.provider.LogRepositoryProvider.getServices();
        if (service == null) {
            service = delegate.getCertService();
        }
    }

    @Override
    public List<UserLogInfo> fetchLogs() {
        return service.getUserLogs();
    }
}
