/* Stand-in for the mobile-key certificate SDK (com.renlelio.mkey.sof), which no registry serves. */
package app.sof.core.sdk.service.registry;

import app.sof.api.PinOperations;
import app.sof.core.sdk.service.device.SoftKeyDevice;
import app.sof.core.sdk.service.device.api.EncryptionApi;
import app.sof.core.sdk.storage.CertService;
import app.sof.core.sdk.storage.LogStore;
import app.sof.device.CertParser;
import app.sof.device.NetClient;
import app.sof.device.PinDao;

/**
 * The SDK's service registry: the key device, the PIN manager, the certificate parser, the PIN store, the
 * client of the certificate server and the operation log. Each service is made on first use.
 */
public class CryptoServices {
    private EncryptionApi encryptionApi;
    private PinOperations pinOperations;
    private final CertParser certParser = new CertParser();
    private final PinDao pinDao = new PinDao();
    private final NetClient netClient = new NetClient();
    private final LogStore logStore = new LogStore();

    /** The key device: the first commit's StubSofService with the cryptography filled in (SoftKeyDevice). */
    public synchronized EncryptionApi getEncryptionApi() {
        if (encryptionApi == null) {
            encryptionApi = new SoftKeyDevice();
        }
        return encryptionApi;
    }

    public synchronized PinOperations getPinOperations() {
        if (pinOperations == null) {
            pinOperations = new SdkPinOperations();
        }
        return pinOperations;
    }

    public CertParser getCertParser() {
        return certParser;
    }

    public PinDao getPinDao() {
        return pinDao;
    }

    public NetClient getNetClient() {
        return netClient;
    }

    public CertService getCertService() {
        return logStore;
    }

    public LogStore getLogStore() {
        return logStore;
    }
}
