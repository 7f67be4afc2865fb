package app.sof.api;

/**
 * encryptData and decryptPin return String results; the other two report nothing back.
 */
public interface TokenService {
    void init(String cardNo, String appName, String certId, Long thumbPrint, String tokenId, Long keyId, String userId);
    void checkKeyId(Long keyId);
    String encryptData(String cert, String inputData);
    String decryptPin(String encryptedData, String pin);
}
