/*
 * Declares the SDK entry point. It offers a context setter, an initializeSdk that reports through
 * InitializeCallBack, and the state queries isInitialized, getInitResult and getSessionId. It also
 * has factories for key, certificate, signing, encryption and data sessions, several of which take
 * the same mkey_id, app_id, key_type triple. PIN and no-PIN variants are separate methods that
 * return CertOperWithPin or CertOperWithoutPin, and SignatureWithPin or SignatureWithoutPin.
 */
package app.sof.api;

import android.content.Context;

import com.renlelio.mkey.sof.certoper.CertOperWithPin;
import com.renlelio.mkey.sof.certoper.CertOperWithoutPin;
import com.renlelio.mkey.sof.entity.ResultVo;
import com.renlelio.mkey.sof.interfaces.InitializeCallBack;
import com.renlelio.mkey.sof.signature.SignatureWithPin;
import com.renlelio.mkey.sof.signature.SignatureWithoutPin;

import app.sof.core.sdk.cert.KeyPairSession;
import app.sof.core.sdk.cert.SignSession;
import app.sof.core.sdk.data.DataStore;
import app.sof.core.sdk.data.SignRequest;
import app.sof.core.sdk.crypto.ContainerSession;
import app.sof.core.sdk.crypto.SignatureResultHandler;

public interface SofFactory {
    public void setContext(Context context);
    public void initializeSdk(String appId, String userName, String caName, InitializeCallBack initializeCallBack);
    public boolean isInitialized();
    public ResultVo getInitResult();
    public String getSessionId();

    public KeyPairSession createKeyStore(String mkey_id, String app_id, String key_type);
    /**
     * createCertOperWithPin and createCertOperNoPin both take an int mode and a boolean flag but
     * differ in which String ids they take. createCertOperNoPinV2 takes user identity fields
     * instead.
     */
    public CertOperWithPin createCertOperWithPin(String type, String certSerial, String extra, int mode, boolean flag);
    public SignatureWithPin createSignerWithPin(String key_type, String uniqueId, String operation, String input_data);
    public ContainerSession createEncryptorWithPin(String mkey_id, String app_id, String key_type, String input_data);
    public CertOperWithoutPin createCertOperNoPin(String type, String certSerial, String mkey_id, int mode, boolean flag);
    public CertOperWithoutPin createCertOperNoPinV2(String userId, String companyName, String idCard, int mode, boolean attemptReuse);
    public SignatureWithoutPin createSignerNoPin(String signature_type, String uniqueId, String operation, String input_data);
    public SignatureWithoutPin createSignerNoPinForKey(String keyType, String signature_type, String keyId, String input_data);
    public ContainerSession createEncryptor(String keyId, String keyType, String action, String input_data);
    public SignRequest createSignatureSession(String mkey_id, String app_id, String key_type);
    /**
     * createDataStore and createDataQuery have identical signatures and both return DataStore.
     * createCertStore and createCertQuery likewise both return SignSession.
     */
    public DataStore createDataStore(String mkey_id, String app_id, String key_type);
    public SignatureResultHandler createSignatureVerifier(String signature_key_root, String input_key_root, String signature_type, String path);
    public SignSession createCertStore(String mkey_id, String app_id, String key_type);
    public DataStore createDataQuery(String mkey_id, String app_id, String key_type);
    public SignSession createCertQuery(String mkey_id, String app_id, String key_type);
    /**
     * Answers synchronously with a boolean for a PIN checked against one mkey_id, with no
     * callback.
     */
    public boolean checkPinValid(String pin, String mkey_id);
}
