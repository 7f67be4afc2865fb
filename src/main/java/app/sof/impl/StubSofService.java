/*
 * Implements EncryptionApi with canned answers: every int method returns 0 whatever its input.
 * Only generateRandom, enumApplications and enumContainers write into caller arrays. Lengths and
 * handles declared as boxed Long or Integer cannot carry values back, because Java passes the
 * reference by value and the wrappers are immutable, so callers keep their own values. The
 * constructor fetches the registry's cert service into a public field.
 */
package app.sof.impl;

public class StubSofService implements app.sof.core.sdk.service.device.api.EncryptionApi {
    public long fixedKeyA=124578963L;
    public long fixedKeyB=963258147L;
    /**
     * This field is public and mutable, so code holding the instance may replace the service after
     * construction.
     */
    public app.sof.core.sdk.storage.CertService service;

    public StubSofService(){
        // getServices must return a non-null registry, or the next call throws
        // NullPointerException. service is still null here because the field has no initializer,
        // so this assignment always happens.
        app.sof.core.sdk.service.registry.CryptoServices delegate = app.sof.core.sdk.service.registry.provider.LogRepositoryProvider.getServices();
        if (service == null) {
            service = delegate.getCertService();
        }
    }
    @Override
    public int queryCounts(java.lang.Long handle, java.lang.Integer firstCount, java.lang.Integer secondCount){
        return  0;
    }
    @Override
    public int signPart(java.lang.Long handle, java.lang.String name, byte[] data, int dataLen, byte[] signature, java.lang.Integer signatureLen){
        byte[] keys="signature_part_data".getBytes();
        return 0;
    }
    @Override
    public int connectDevice(java.lang.String name, java.lang.Long handle){
        return 0;
    }
    @Override
    public int exportRsaPublicKey(java.lang.Long handle, boolean signFlag, byte[] keyData, java.lang.Integer keyLen){
        byte[] keys="rsa_public_key_data".getBytes();
        return 0;
    }
    @Override
    public int decryptData(java.lang.Long handle, java.lang.String name, byte[] data, int dataLen, byte[] out, java.lang.Integer outLen){
        byte[] keys="\u4f60\u597d".getBytes();
        return 0; }
    @Override
    public int openContainer(java.lang.Long handle, java.lang.String name, java.lang.Long containerHandle){
        return 0;
    }
    @Override
    public int verifyData(java.lang.Long handle, java.lang.String name, byte[] data, int dataLen, byte[] signature, java.lang.Integer signatureLen){
        return 0;
    }
    @Override
    public int generateRsaKeyPair(java.lang.Long handle, java.lang.String name, int bits, byte[] keyBlob, java.lang.Integer blobLen){
        byte[] keys="rsa_public_key_blob".getBytes();
        return 0;
    }

    @Override
    public int encryptWithParams(java.lang.Long handle, java.lang.String name, byte[] data, int dataLen, byte[] params, int paramsLen, byte[] out, java.lang.Integer outLen){
        return 0;
    }
    @Override
    public int enumApplications(java.lang.String[] names){
        names[0]="app1";
        names[1]="app2";
        return 0;
    }
    @Override
    public int getContainerType(java.lang.Long handle, java.lang.Integer type){return 0;}
    @Override
    public int exportEnvelopedKey(java.lang.Long handle, java.lang.String name, byte[] data, java.lang.Integer dataLen, byte[] keyBlob, java.lang.Integer blobLen){
        byte[] keys="threshold_enveloped_key_blob".getBytes();
        return 0;
    }
    @Override
    public int hashData(byte[] data, int dataLen, byte[] key, int keyLen, byte[] out, int outLen){
        return 0;
    }
    @Override
    public int decryptWithParams(java.lang.Long handle, java.lang.String name, byte[] data, int dataLen, byte[] params, int paramsLen, byte[] out, java.lang.Integer outLen) {
        byte[] keys="\u4f60\u597d".getBytes();
        return 0;
    }
    @Override
    public int createApplication(java.lang.String name, java.lang.String value, int flags, int options, java.lang.Long handle){return 0;}
    @Override
    public int generateRandom(java.lang.Long handle, byte[] seed , int length, byte[] random, java.lang.Integer randomLen) {

        // fills the output with the sequence 0, 1, 2, ...
        for(int i=0;i<random.length;i++){
            random[i]=(byte) i;
        }
        length=random.length;
        return 0;
    }
    @Override
    public int deleteContainer(java.lang.Long handle, java.lang.String name){return 0;}
    @Override
    public int selectDevice(java.lang.String name){return 0;}
    @Override
    public int updateCredentials(java.lang.String name, java.lang.String oldValue, java.lang.String newValue){return 0;}
    @Override
    public int encrypt(byte[] data, int dataLen, byte[] key, int keyLen, byte[] out, java.lang.Integer outLen){
        byte[] keys="encrypt_data".getBytes();
        return 0;
    }
    @Override
    public int signPartWithData(java.lang.Long handle, java.lang.String name, byte[] firstPart, int firstLen, byte[] secondPart, int secondLen, byte[] thirdPart, int thirdLen, byte[] signature, java.lang.Integer signatureLen){
        byte[] keys="signature_part_data".getBytes();
        return 0;
    }
    @Override
    public int changePin(java.lang.Long handle, java.lang.String oldPin, java.lang.String newPin, java.lang.Integer retryCount){return 0;}
    @Override
    public int setSymmetricKey(int algorithm, byte[] key, int keyLen, byte[] iv, int ivLen, java.lang.Long keyHandle){return 0;}
    @Override
    public int encryptFinal(byte[] data, int dataLen, byte[] key, int keyLen, byte[] out, java.lang.Integer outLen){
        byte[] keys="encrypt_data".getBytes();
        return 0;
    }
    @Override
    public int importKey(java.lang.Long handle, java.lang.String name, byte[] keyData, int keyLen, byte[] extra, int extraLen, int flags){return 0;}
    @Override
    public int decryptWithKey(java.lang.Long handle, java.lang.String name, byte[] data, int dataLen, byte[] out, java.lang.Integer outLen){
        byte[] keys="\u4f60\u597d".getBytes();
        return 0;
    }
    @Override
    public int closeHandle(java.lang.Long handle){return 0;}
    @Override
    public int importCertificate(java.lang.Long handle, boolean signFlag, byte[] cert, int certLen){return 0;}
    @Override
    public int exportEccPublicKey(java.lang.Long handle, boolean signFlag, byte[] keyData, java.lang.Integer keyLen){
        byte[] keys="ecc_public_key".getBytes();
        return 0;
    }
    @Override
    public int signFirstPart(java.lang.Long handle, java.lang.String name, byte[] data, int dataLen, byte[] signature, java.lang.Integer signatureLen){
        byte[] keys="signature_data_p1".getBytes();
        return 0;
    }
    @Override
    public int createContainer(java.lang.Long handle, java.lang.String name, java.lang.Long containerHandle){
        return 0;
    }
    @Override
    public int importEnvelopedKey(java.lang.Long handle, java.lang.String name, int algorithm, byte[] wrapped, int wrappedLen, byte[] keyBlob, byte[] extra, java.lang.Integer outLen){
        return 0;
    }
    @Override
    public int generateEccKeyPair(java.lang.Long handle, java.lang.String name, byte[] keyBlob, java.lang.Integer blobLen){
        byte[] keys="ecc_public_key_blob".getBytes();
        return 0;
    }
    @Override
    public int decryptEnvelope(java.lang.Long handle, java.lang.String name, byte[] data, int dataLen, byte[] out, java.lang.Integer outLen){
        byte[] keys="\u4f60\u597d".getBytes();
        return 0;
    }
    @Override
    public int enumContainers(java.lang.Long handle, java.lang.String[] names) {
        names[0]="container1";

        return 0;
    }
    @Override
    public int writeData(java.lang.Long handle, java.lang.String name, byte[] data, int dataLen){return 0;}
    @Override
    public int macData(byte[] data, int dataLen, byte[] key, int keyLen, byte[] out, int outLen) {
        return 0;
    }
    @Override
    public int exportCertificate(java.lang.Long handle, boolean signFlag, byte[] cert, java.lang.Integer certLen){
        byte[] keys="certifation_data".getBytes();
        return 0;
    }
    @Override
    public int verifyPin(java.lang.Long handle, java.lang.String pin, java.lang.Integer retryCount){return 0;}
    @Override
    public int rsaSign(java.lang.Long handle, java.lang.String name, byte[] data, int dataLen, byte[] signature, java.lang.Integer signatureLen){
        byte[] keys="rsa_signature_data".getBytes();
        return 0;
    }

    @Override
    public void finalize(){}
}
