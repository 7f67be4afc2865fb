/* Stand-in for the mobile-key certificate SDK (com.renlelio.mkey.sof), which no registry serves. */
package app.sof.core.sdk.service.device.api;

/**
 * The key device (SKF-style): every method returns a result code (0 = success) and writes its output into the
 * arrays it is given; boxed Long/Integer arguments are handles and lengths passed in only.
 */
public interface EncryptionApi {
    int queryCounts(Long handle, Integer firstCount, Integer secondCount);
    int signPart(Long handle, String name, byte[] data, int dataLen, byte[] signature, Integer signatureLen);
    int connectDevice(String name, Long handle);
    int exportRsaPublicKey(Long handle, boolean signFlag, byte[] keyData, Integer keyLen);
    int decryptData(Long handle, String name, byte[] data, int dataLen, byte[] out, Integer outLen);
    int openContainer(Long handle, String name, Long containerHandle);
    int verifyData(Long handle, String name, byte[] data, int dataLen, byte[] signature, Integer signatureLen);
    int generateRsaKeyPair(Long handle, String name, int bits, byte[] keyBlob, Integer blobLen);
    int encryptWithParams(Long handle, String name, byte[] data, int dataLen, byte[] params, int paramsLen,
            byte[] out, Integer outLen);
    int enumApplications(String[] names);
    int getContainerType(Long handle, Integer type);
    int exportEnvelopedKey(Long handle, String name, byte[] data, Integer dataLen, byte[] keyBlob, Integer blobLen);
    int hashData(byte[] data, int dataLen, byte[] key, int keyLen, byte[] out, int outLen);
    int decryptWithParams(Long handle, String name, byte[] data, int dataLen, byte[] params, int paramsLen,
            byte[] out, Integer outLen);
    int createApplication(String name, String value, int flags, int options, Long handle);
    int generateRandom(Long handle, byte[] seed , int length, byte[] random, Integer randomLen);
    int deleteContainer(Long handle, String name);
    int selectDevice(String name);
    int updateCredentials(String name, String oldValue, String newValue);
    int encrypt(byte[] key, int keyLen, byte[] data, int dataLen, byte[] out, Integer outLen);
    int signPartWithData(Long handle, String name, byte[] firstPart, int firstLen, byte[] secondPart,
            int secondLen, byte[] thirdPart, int thirdLen, byte[] signature, Integer signatureLen);
    int changePin(Long handle, String oldPin, String newPin, Integer retryCount);
    int setSymmetricKey(int algorithm, byte[] key, int keyLen, byte[] iv, int ivLen, Long keyHandle);
    int encryptFinal(byte[] key, int keyLen, byte[] data, int dataLen, byte[] out, Integer outLen);
    int importKey(Long handle, String name, byte[] keyData, int keyLen, byte[] extra, int extraLen, int flags);
    int decryptWithKey(Long handle, String name, byte[] data, int dataLen, byte[] out, Integer outLen);
    int closeHandle(Long handle);
    int importCertificate(Long handle, boolean signFlag, byte[] cert, int certLen);
    int exportEccPublicKey(Long handle, boolean signFlag, byte[] keyData, Integer keyLen);
    int signFirstPart(Long handle, String name, byte[] data, int dataLen, byte[] signature, Integer signatureLen);
    int createContainer(Long handle, String name, Long containerHandle);
    int importEnvelopedKey(Long handle, String name, int algorithm, byte[] wrapped, int wrappedLen,
            byte[] keyBlob, byte[] extra, Integer outLen);
    int generateEccKeyPair(Long handle, String name, byte[] keyBlob, Integer blobLen);
    int decryptEnvelope(Long handle, String name, byte[] data, int dataLen, byte[] out, Integer outLen);
    int enumContainers(Long handle, String[] names);
    int writeData(Long handle, String name, byte[] data, int dataLen);
    int macData(byte[] data, int dataLen, byte[] key, int keyLen, byte[] out, int outLen);
    int exportCertificate(Long handle, boolean signFlag, byte[] cert, Integer certLen);
    int verifyPin(Long handle, String pin, Integer retryCount);
    int rsaSign(Long handle, String name, byte[] data, int dataLen, byte[] signature, Integer signatureLen);

    void finalize();
}
