/* Stand-in for the mobile-key certificate SDK (com.renlelio.mkey.sof), which no registry serves. */
package app.sof.core.sdk.service.registry.provider;

import app.sof.core.sdk.service.registry.CryptoServices;

/**
 * Holds the one service registry of the SDK.
 */
public class LogRepositoryProvider {
    private static final CryptoServices SERVICES = new CryptoServices();

    public static CryptoServices getServices() {
        return SERVICES;
    }
}
