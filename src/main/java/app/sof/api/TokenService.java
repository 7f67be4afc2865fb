package app.sof.api;

/**
 * deriveKey and digest return String results; the other two report nothing back.
 */
public interface TokenService {
    void saveRecord(String description, String keyType, String keyId, Long handleId, String inputData, Long authData, String authDesc);
    void closeHandle(Long handle);
    String deriveKey(String certType, String deviceId);
    String digest(String alg, String message);
}
