/*
 * Adapts the MKeyWithPin certificate SDK to the app's factory, certificate and signing interfaces.
 * State kept across calls: the context, the initialization result, appId and userName from
 * initializeSdk, and the last certificate session and PIN signer, which certOper() and signer()
 * reuse or create on demand. Asynchronous SDK calls answer through a Context, so each such call
 * wraps the caller's callback in a Relay bound to the stored context. setContext, bindContext or
 * initSignUi must run before any SDK call, since every session and the device id are built from
 * the stored context.
 */
package app.sof.impl;

import android.content.Context;
import android.content.ContextWrapper;
import android.provider.Settings;
import android.util.Base64;

import com.renlelio.mkey.sof.certoper.CertOperWithPin;
import com.renlelio.mkey.sof.certoper.CertOperWithoutPin;
import com.renlelio.mkey.sof.entity.ApplyCertResultVo;
import com.renlelio.mkey.sof.entity.EncKeyInfo;
import com.renlelio.mkey.sof.entity.Enterprise;
import com.renlelio.mkey.sof.entity.ResultVo;
import com.renlelio.mkey.sof.entity.SignResultVo;
import com.renlelio.mkey.sof.entity.User;
import com.renlelio.mkey.sof.entity.UserCert;
import com.renlelio.mkey.sof.factory.MKeyFactory;
import com.renlelio.mkey.sof.interfaces.ApplyEnterpriseCertCallBack;
import com.renlelio.mkey.sof.interfaces.ApplyUserCertCallBack;
import com.renlelio.mkey.sof.interfaces.CheckWhiteListCallBack;
import com.renlelio.mkey.sof.interfaces.DelayCertCallBack;
import com.renlelio.mkey.sof.interfaces.GenEnterpriseCSRCallBack;
import com.renlelio.mkey.sof.interfaces.GenUserCSRCallBack;
import com.renlelio.mkey.sof.interfaces.InitializeCallBack;
import com.renlelio.mkey.sof.interfaces.ReApplyEnterpriseCertCallBack;
import com.renlelio.mkey.sof.interfaces.ReApplyUserCertCallBack;
import com.renlelio.mkey.sof.interfaces.SignDataCallBack;
import com.renlelio.mkey.sof.interfaces.UpdateCertCallBack;
import com.renlelio.mkey.sof.interfaces.UpdateCertStatusCallBack;
import com.renlelio.mkey.sof.interfaces.UpdateEntInfoCallBack;
import com.renlelio.mkey.sof.interfaces.UpdateUserInfoCallBack;
import com.renlelio.mkey.sof.mkey.MKeyWithPin;
import com.renlelio.mkey.sof.signature.SignatureWithPin;
import com.renlelio.mkey.sof.signature.SignatureWithoutPin;
import com.renlelio.mkey.sof.signature.impl.SignatureWithPinImpl;
import com.renlelio.mkey.sof.signature.impl.SignatureWithoutPinAltImpl;
import com.renlelio.mkey.sof.signature.impl.SignatureWithoutPinImpl;

import java.io.File;
import java.security.MessageDigest;
import java.util.Collections;
import java.util.List;

import app.sof.api.CertOperations;
import app.sof.api.SignOperations;
import app.sof.api.SofFactory;
import app.sof.constant.LastResult;
import app.sof.constant.ResultCode;
import app.sof.core.sdk.cert.KeyPairSession;
import app.sof.core.sdk.cert.SignSession;
import app.sof.core.sdk.crypto.ContainerSession;
import app.sof.core.sdk.crypto.SignatureResultHandler;
import app.sof.core.sdk.data.DataStore;
import app.sof.core.sdk.data.SignRequest;
import app.sof.core.sdk.service.registry.provider.LogRepositoryProvider;

/**
 * The SOF layer over the certificate SDK (MKeyWithPin): the factory, the certificate operations on the current key
 * slot and the signatures. The callbacks passed in get the SDK's answers, which the SDK itself delivers to its
 * context (see Relay). Factory arguments keep the order of the SDK call they stand for. Types the SDK has no
 * session for (containers, data stores, verifiers, PIN-dialog certificate sessions) come back null. Calls without an
 * SDK counterpart: updateCertStatus answers "not supported", verifyEncKey false, unbindDevice, registerUser and
 * signDocument do nothing. Nothing in the first commit calls this layer; it is made with new and setContext.
 */
public class SofServiceImpl implements SofFactory, CertOperations, SignOperations {
    /**
     * Description carried by the result that updateCertStatus reports.
     */
    public static final String NOT_SUPPORTED = "not supported by the key";
    /** Validity asked for when a call names none. */
    public static final int DEFAULT_MONTHS = 12;
    /**
     * One SDK instance taken at construction; each method sets its context again right before
     * asking for a session, so the context set last is the one that receives the answer.
     */
    private final MKeyWithPin mKey = MKeyFactory.getMKeyWithPinInstance();
    /**
     * Null until setContext; getDeviceId and every session request depend on it.
     */
    private Context context;
    /**
     * Set only when the SDK answers initialize, so isInitialized stays false before that answer
     * arrives.
     */
    private ResultVo initResult;
    private String appId;
    /**
     * Returned as the session id.
     */
    private String userName;
    /**
     * Written by each createCertOperNoPin call, even with a null result, and reused by certOper().
     */
    private CertOperWithoutPin certOper;
    /**
     * Written by createSignerWithPin and cleared by releaseSigner, after which signer() asks the
     * SDK again.
     */
    private SignatureWithPin signer;

    // ---- SofFactory ----

    @Override
    public void setContext(Context context) {
        this.context = context;
    }

    /** MKeyWithPin.initialize(userName, appId, caName = the request signature the server checks). */
    @Override
    public void initializeSdk(String appId, String userName, String caName, InitializeCallBack initializeCallBack) {
        // Both are stored before initialize runs, so getAppId and getSessionId answer even when
        // initialization fails or has not answered yet.
        this.appId = appId;
        this.userName = userName;
        // The result is recorded before the caller's callback runs, so isInitialized already
        // reflects it inside that callback; the cast fixes the lambda's interface, since Relay
        // forwards the answer by casting to InitializeCallBack.
        mKey.setContext(new Relay(context, (InitializeCallBack) vo -> {
            initResult = vo;
            initializeCallBack.initializeCallBack(vo);
        })).initialize(userName, appId, caName);
    }

    @Override
    public boolean isInitialized() {
        // False when no answer has come or its code is anything other than SAR_OK.
        return initResult != null && initResult.getResultCode() == ResultCode.SAR_OK.getCode();
    }

    @Override
    public ResultVo getInitResult() {
        return initResult;
    }

    @Override
    public String getSessionId() {
        return userName;
    }

    @Override
    public KeyPairSession createKeyStore(String mkey_id, String app_id, String key_type) {
        // Bound to the plain context, so this session's answers go to that context rather than to
        // a Relay.
        return mKey.setContext(context).getAsymmetricInstance(mkey_id, app_id, key_type);
    }

    @Override
    public CertOperWithPin createCertOperWithPin(String type, String certSerial, String extra, int mode, boolean flag) {
        return null;
    }

    @Override
    public SignatureWithPin createSignerWithPin(String key_type, String uniqueId, String operation, String input_data) {
        // The SDK's answer, null included, becomes the signer that signHash, signText and the
        // other synchronous calls use.
        signer = mKey.setContext(context).getSignatureInstance(key_type, uniqueId, operation, input_data);
        return signer;
    }

    @Override
    public ContainerSession createEncryptorWithPin(String mkey_id, String app_id, String key_type, String input_data) {
        return null;
    }

    @Override
    public CertOperWithoutPin createCertOperNoPin(String type, String certSerial, String mkey_id, int mode, boolean flag) {
        // Replaces the cached session, so later certificate operations act on this slot.
        certOper = mKey.setContext(context).getCertOperInstance(type, certSerial, mkey_id, mode, flag);
        return certOper;
    }

    @Override
    public CertOperWithoutPin createCertOperNoPinV2(String userId, String companyName, String idCard, int mode, boolean attemptReuse) {
        // Arguments are forwarded by position, so userId fills the type slot, companyName
        // certSerial and idCard mkey_id.
        return createCertOperNoPin(userId, companyName, idCard, mode, attemptReuse);
    }

    /** The no-PIN signer of slot signature_type; its results go to the context (a SignDataCallBack). */
    @Override
    public SignatureWithoutPin createSignerNoPin(String signature_type, String uniqueId, String operation, String input_data) {
        // uniqueId, operation and input_data are not used; false picks the regular signer rather
        // than the "Alt" one.
        return mKey.setContext(context).getSignatureWithoutPinInstance(signature_type, false);
    }

    /** The "Alt" no-PIN signer (SHA-1 digest for RSA keys) of slot keyId. */
    @Override
    public SignatureWithoutPin createSignerNoPinForKey(String keyType, String signature_type, String keyId, String input_data) {
        // keyType, signature_type and input_data are not used; true picks the "Alt" signer.
        return mKey.setContext(context).getSignatureWithoutPinInstance(keyId, true);
    }

    @Override
    public ContainerSession createEncryptor(String keyId, String keyType, String action, String input_data) {
        return null;
    }

    @Override
    public SignRequest createSignatureSession(String mkey_id, String app_id, String key_type) {
        return null;
    }

    @Override
    public DataStore createDataStore(String mkey_id, String app_id, String key_type) {
        return null;
    }

    @Override
    public SignatureResultHandler createSignatureVerifier(String signature_key_root, String input_key_root, String signature_type, String path) {
        return null;
    }

    @Override
    public SignSession createCertStore(String mkey_id, String app_id, String key_type) {
        return null;
    }

    @Override
    public DataStore createDataQuery(String mkey_id, String app_id, String key_type) {
        return null;
    }

    @Override
    public SignSession createCertQuery(String mkey_id, String app_id, String key_type) {
        return null;
    }

    /** Whether pin is the key's PIN (a wrong PIN also counts towards the lock). */
    @Override
    public boolean checkPinValid(String pin, String mkey_id) {
        // mkey_id is not used; the check goes through the PIN operations of the services held by
        // LogRepositoryProvider, and only SAR_OK counts as valid.
        return LogRepositoryProvider.getServices().getPinOperations().getPinResult(pin, 0).getResultCode() == ResultCode.SAR_OK.getCode();
    }

    // ---- CertOperations (on the slot of the last createCertOperNoPin, else the first certified slot) ----

    /** The serial of the current certificate (signData is not needed to find it). */
    @Override
    public String getCertSerial(String signData) {
        // certOper(null) creates a session when none is cached, so this call can have that side
        // effect.
        return certOper(null).getCertInfo(3);
    }

    @Override
    public String getCertTypeName(int certType) {
        // Any value other than 2, such as 0 or 1, names "user".
        return certType == 2 ? "enterprise" : "user";
    }

    @Override
    public void bindContext(Context context) {
        // Only the stored context changes; a signer cached earlier keeps the context it was
        // created with.
        setContext(context);
    }

    /** SDK requests cannot be cancelled; nothing to do. */
    @Override
    public void cancelRequest(Long requestId) {
    }

    @Override
    public List<UserCert> listUserCerts() {
        UserCert certs = getDefaultCert();
        // At most one entry; a null default certificate gives an empty list.
        return certs == null ? Collections.emptyList() : Collections.singletonList(certs);
    }

    @Override
    public UserCert getDefaultCert() {
        return mKey.getUserList();
    }

    @Override
    public String getAppId() {
        return appId;
    }

    @Override
    public String getDeviceId() {
        // Uses Settings.Secure.ANDROID_ID of the stored context, so setContext must have run.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    @Override
    public void genUserCsr(User user, GenUserCSRCallBack callBack) {
        // The session is bound to the plain context here, and the SDK call receives the callback
        // itself.
        certOper(null).genUserCSR(user, callBack);
    }

    @Override
    public void genUserCsrDefault(User user, GenUserCSRCallBack callBack) {
        genUserCsr(user, callBack);
    }

    @Override
    public void genUserCsrWithPin(User user, String setPin, GenUserCSRCallBack callBack) {
        // setPin is not passed on.
        genUserCsr(user, callBack);
    }

    @Override
    public void genEnterpriseCsr(Enterprise enterprise, String setPin, GenEnterpriseCSRCallBack callback) {
        // setPin is not used.
        certOper(null).genEnterpriseCSR(enterprise, callback);
    }

    @Override
    public void genEnterpriseCsrDefault(Enterprise enterprise, GenEnterpriseCSRCallBack callback) {
        genEnterpriseCsr(enterprise, null, callback);
    }

    @Override
    public void genEnterpriseKeyCsr(Enterprise enterprise, GenEnterpriseCSRCallBack callback) {
        genEnterpriseCsr(enterprise, null, callback);
    }

    /** New keys and a certificate for the user; the key's PIN becomes setPin. */
    @Override
    public void applyUserCert(User user, String checkCode, int certType, String setPin, ApplyUserCertCallBack callback) {
        // certType is not used; validity is DEFAULT_MONTHS, and the answer reaches callback
        // through a Relay, which casts it to ApplyUserCertCallBack.
        certOper(callback).applyUserCert(user, setPin, DEFAULT_MONTHS, checkCode);
    }

    @Override
    public void applyUserCertByType(User user, int certType, String setPin, ApplyUserCertCallBack callback) {
        applyUserCert(user, null, certType, setPin, callback);
    }

    @Override
    public void applyUserCertSimple(User user, int certType, String setPin, ApplyUserCertCallBack callback) {
        applyUserCert(user, null, certType, setPin, callback);
    }

    @Override
    public void reapplyUserCert(User user, String checkCode, String setPin, ReApplyUserCertCallBack callBack) {
        // The serial is read from the same session first, so the re-application names the
        // certificate currently in that slot.
        String serial = getCertSerial(null);
        certOper(callBack).reApplyUserCert(user, setPin, serial, checkCode);
    }

    @Override
    public void reapplyUserCertWithCode(User user, String oldCheckCode, String newCheckCode, String setPin, ReApplyUserCertCallBack callback) {
        // oldCheckCode is dropped; only newCheckCode is sent.
        reapplyUserCert(user, newCheckCode, setPin, callback);
    }

    @Override
    public void reapplyUserCertWithKey(User user, String oldCheckCode, String setPin, ReApplyUserCertCallBack callback) {
        // oldCheckCode is sent as the check code.
        reapplyUserCert(user, oldCheckCode, setPin, callback);
    }

    @Override
    public void updateUserInfo(User user, String setPin, UpdateUserInfoCallBack callBack) {
        // setPin is not used.
        certOper(null).updateUserInfo(user, callBack);
    }

    @Override
    public void updateUserName(User user, String userName, UpdateUserInfoCallBack callBack) {
        // The caller's User object is changed before it is sent.
        user.setUserName(userName);
        updateUserInfo(user, null, callBack);
    }

    @Override
    public void updateUserContact(User user, String linkTel, String setPin, UpdateUserInfoCallBack callBack) {
        user.setMobile(linkTel);
        updateUserInfo(user, setPin, callBack);
    }

    @Override
    public void applyEnterpriseCert(Enterprise enterprise, int cert_kind, String setPin, ApplyEnterpriseCertCallBack callback) {
        // cert_kind is not used and no enterprise password is sent.
        certOper(callback).applyEnterpriseCert(enterprise, setPin, DEFAULT_MONTHS, null);
    }

    @Override
    public void applyEnterpriseCertByCode(Enterprise enterprise, int cert_kind, String setPin, ApplyEnterpriseCertCallBack callback) {
        applyEnterpriseCert(enterprise, cert_kind, setPin, callback);
    }

    @Override
    public void applyEnterpriseCertExt(Enterprise enterprise, String enterprise_pwd, int cert_kind, String setPin, ApplyEnterpriseCertCallBack callback) {
        // Same as applyEnterpriseCert, but enterprise_pwd goes in the last argument.
        certOper(callback).applyEnterpriseCert(enterprise, setPin, DEFAULT_MONTHS, enterprise_pwd);
    }

    /** Re-applies with the key's current PIN, which newEntPwd must be. */
    @Override
    public void reapplyEnterpriseCert(Enterprise enterprise, String newEntPwd, String newCheckCode, String newLegalIDCode, ReApplyEnterpriseCertCallBack callback) {
        // newLegalIDCode is not used.
        String serial = getCertSerial(null);
        certOper(callback).reApplyEnterpriseCert(enterprise, newEntPwd, serial, newCheckCode);
    }

    @Override
    public void reapplyEnterpriseCertSimple(Enterprise enterprise, String newEntPwd, String newLegalIDCode, ReApplyEnterpriseCertCallBack callback) {
        reapplyEnterpriseCert(enterprise, newEntPwd, null, newLegalIDCode, callback);
    }

    @Override
    public void reapplyEnterpriseCertWithKey(Enterprise enterprise, String oldCheckCode, String setPin, ReApplyEnterpriseCertCallBack callback) {
        // setPin is passed as newEntPwd and oldCheckCode as the check code.
        reapplyEnterpriseCert(enterprise, setPin, oldCheckCode, null, callback);
    }

    @Override
    public void updateEnterpriseInfo(Enterprise enterprise, String newEntPwd, UpdateEntInfoCallBack callback) {
        // newEntPwd is not used.
        certOper(null).updateEntInfo(enterprise, callback);
    }

    @Override
    public void updateEnterpriseContact(Enterprise enterprise, String newEntPwd, String linkTel, UpdateEntInfoCallBack callback) {
        // The caller's Enterprise object is changed before it is sent.
        enterprise.setContactMoblie(linkTel);
        updateEnterpriseInfo(enterprise, newEntPwd, callback);
    }

    @Override
    public void updateEnterpriseName(Enterprise enterprise, String newEntPwd, UpdateEntInfoCallBack callback) {
        // The enterprise is sent as it is, so the new name must already be set on it.
        updateEnterpriseInfo(enterprise, newEntPwd, callback);
    }

    @Override
    public void updateCertStatus(long cert_id, String newEntPwd, UpdateCertStatusCallBack callback) {
        // The answer is given synchronously, before this method returns.
        callback.updateCertStatusCallBack(new ResultVo(ResultCode.SAR_UNKNOWN_ERR.getCode(), NOT_SUPPORTED));
    }

    /** New keys and certificates for the same subject after checking setPin (cert_id is not needed). */
    @Override
    public void updateCert(int cert_id, String newEntPwd, String setPin, UpdateCertCallBack callback) {
        // cert_id is not used; validity is DEFAULT_MONTHS and newEntPwd goes in the last argument.
        certOper(callback).updateCert(setPin, DEFAULT_MONTHS, newEntPwd);
    }

    @Override
    public void renewCert(int cert_id, String setPin, UpdateCertCallBack callback) {
        // No enterprise password is sent.
        updateCert(cert_id, null, setPin, callback);
    }

    @Override
    public void revokeCert(int cert_id, String setPin, UpdateCertCallBack callback) {
        // The revocation result is rewrapped as an ApplyCertResultVo with the same code and
        // description, so an UpdateCertCallBack can take it.
        certOper(null).revokeCert(setPin, r -> callback.updateCertCallBack(new ApplyCertResultVo(r.getResultCode(), r.getResultDesc())));
    }

    @Override
    public void delayCert(int cert_id, String setPin, DelayCertCallBack callback) {
        // cert_id and setPin are not used; the certificate is extended by DEFAULT_MONTHS.
        certOper(callback).delayCert(DEFAULT_MONTHS, null);
    }

    @Override
    public void unbindDevice(String app_id, String new_device_id, String check_code, Long keyId) {
    }

    /** Asks for the phone number on the SDK's white-list screen, then asks the authority about it. */
    @Override
    public void checkWhiteList(Context context, CheckWhiteListCallBack callBack) {
        // The context the screen passes back is ignored; the check runs on the plain-context
        // session and answers callBack directly.
        new PinActivityLauncher().openWhiteList(context, (ctx, phone) -> certOper(null).checkWhiteList(phone, callBack));
    }

    @Override
    public void registerUser(String attach, String cert_serial, String username, String user_company, String user_idcard, String user_mail, Long user_type, String user_tel, Long certType, String appId, int delay_time, boolean isC1) {
    }

    @Override
    public boolean verifyEncKey(String certSerial, String setPin, EncKeyInfo enckeyinfo, String time) {
        return false;
    }

    // ---- SignOperations: "payload"/"input_data" is the PIN of the synchronous calls; the asynchronous calls use
    // the key unlocked by the PIN verified last. "WithCert" = PKCS#7 with the data, "Detached" = PKCS#7 without,
    // "Strict" = the "Alt" signer, every other form is a raw signature. ----

    /** SHA-256 of data (Base64); payload is not used. */
    @Override
    public SignResultVo hashBytes(byte[] data, String payload) {
        try {
            // NO_WRAP keeps the result on one line; the 32-byte digest always encodes to 44
            // characters.
            return ok(Base64.encodeToString(MessageDigest.getInstance("SHA-256").digest(data), Base64.NO_WRAP));
        } catch (Exception e) {
            // Any exception, such as a null data array, gives SAR_SIGN_FAILED with no signature.
            return new SignResultVo(ResultCode.SAR_SIGN_FAILED.getCode(), ResultCode.SAR_SIGN_FAILED.getDesc(), null);
        }
    }

    @Override
    public void signDocument(String appId, String deviceId, String docType, Long flag, String action, Long userId, String input, String extra) {
    }

    /** Signs the hash bytes (Base64) as data. */
    @Override
    public SignResultVo signHash(String hash, String payload) {
        // A hash that is not valid Base64 makes decode throw IllegalArgumentException, which is
        // not caught here.
        return signer().signDataWithByte(Base64.decode(hash, Base64.NO_WRAP), payload);
    }

    @Override
    public SignResultVo signText(String text, String input_data) {
        return signer().signData(text, input_data);
    }

    @Override
    public SignResultVo signBytesResult(byte[] data, String payload) {
        return signer().signDataWithByte(data, payload);
    }

    @Override
    public void signStringDefault(String text, SignDataCallBack callBack) {
        // A fresh Relay is made for each call, so this result reaches only this callBack.
        noPin(callBack, false).signData(text);
    }

    @Override
    public void signBytesWithKey(byte[] data, SignDataCallBack callBack) {
        noPin(callBack, false).signDataWithByte(data);
    }

    @Override
    public void signStringWithKey(String text, SignDataCallBack callBack) {
        noPin(callBack, false).signData(text);
    }

    @Override
    public void signBytesWithCert(byte[] data, SignDataCallBack callBack) {
        noPin(callBack, false).signDataByP7WithByte(data);
    }

    @Override
    public SignResultVo signBytesDetached(byte[] data, String payload) {
        String signature = signer().signDataByP7DeWithByte(data, payload);
        // A null signature from the SDK becomes SAR_SIGN_FAILED; any other value is wrapped as
        // SAR_OK.
        return signature == null ? new SignResultVo(ResultCode.SAR_SIGN_FAILED.getCode(), ResultCode.SAR_SIGN_FAILED.getDesc(), null) : ok(signature);
    }

    @Override
    public void signBytesPlain(byte[] data, SignDataCallBack callBack) {
        noPin(callBack, false).signDataWithByte(data);
    }

    @Override
    public void signStringPlain(String text, SignDataCallBack callBack) {
        noPin(callBack, false).signData(text);
    }

    /** Whether signature (Base64) signs data with the key of certificate (DER, Base64). */
    @Override
    public boolean verifyBytes(String signature, byte[] data, String certificate) {
        // The bytes are sent as single-line Base64, one of the data forms verifySignatureWithCert
        // is given.
        return verifySignatureWithCert(signature, Base64.encodeToString(data, Base64.NO_WRAP), certificate);
    }

    @Override
    public void initSignUi(Context context) {
        // Only stores the context; no signer is created here.
        setContext(context);
    }

    /** Signs data with the PIN verified last, with the key of slot alias. */
    @Override
    public SignResultVo signWithKeyAlias(String alias, String data) {
        SignatureWithPin s = mKey.setContext(context).getSignatureInstance(alias, null, null, null);
        // When the SDK gives no signer, the last result it recorded in LastResult is reported
        // instead.
        return s == null ? new SignResultVo(LastResult.resultCode, LastResult.resultDesc, null) : s.signData(data, null);
    }

    @Override
    public boolean hasSignature(String markerFilePath) {
        // A null path gives false without touching the file system.
        return markerFilePath != null && new File(markerFilePath).exists();
    }

    @Override
    public void releaseSigner(Long handle) {
        // handle is not used.
        signer = null;
    }

    /** Whether signature signs data (text or Base64) with the current certificate. */
    @Override
    public boolean verifySignature(String signature, String data) {
        // The certificate is exported from the current session, which certOper(null) creates if
        // none is cached.
        return verifySignatureWithCert(signature, data, certOper(null).exportUserCert());
    }

    @Override
    public void signBytesDefault(byte[] data, SignDataCallBack callBack) {
        noPin(callBack, false).signDataWithByte(data);
    }

    @Override
    public void signBytesAsync(byte[] data, SignDataCallBack callBack) {
        noPin(callBack, false).signDataWithByte(data);
    }

    @Override
    public boolean verifyBytesDefault(String signature, byte[] data) {
        // verifyBytes Base64-encodes data before the check.
        return verifyBytes(signature, data, certOper(null).exportUserCert());
    }

    @Override
    public void signStringAsync(String text, SignDataCallBack callBack) {
        noPin(callBack, false).signData(text);
    }

    @Override
    public void signBytesStrict(byte[] data, SignDataCallBack callBack) {
        noPin(callBack, true).signDataWithByte(data);
    }

    @Override
    public void signStringStrict(String text, SignDataCallBack callBack) {
        noPin(callBack, true).signData(text);
    }

    @Override
    public boolean verifySignatureWithCert(String signature, String data, String certificate) {
        // A fresh, unbound signer is used, so the outcome depends only on the three arguments and
        // not on any slot.
        return new SignatureWithPinImpl().verifySignedData(signature, data, certificate);
    }

    @Override
    public void signStringWithCert(String text, SignDataCallBack callBack) {
        noPin(callBack, false).signDataByP7(text);
    }

    // ---- helpers ----

    /** The current certificate session, answering callback (when given) with the SDK's results. */
    private CertOperWithoutPin certOper(Object callback) {
        // The SDK is asked only when nothing is cached; if it returns null, a session built
        // directly with the same arguments is cached in its place.
        if (certOper == null && createCertOperNoPin(null, null, "RSA", 2048, false) == null) {
            certOper = new CertOperWithoutPin(null, null, "RSA", 2048, false);
        }
        // The context is set again on every use: a new Relay when a callback is given, else the
        // plain context, so a callback from an earlier call gets no later answers.
        return certOper.setContext(callback == null ? context : new Relay(context, callback));
    }

    /** The signer of the current slot; without a certificate an unbound one, which answers SAR_CERT_NOT_EXIST. */
    private SignatureWithPin signer() {
        if (signer == null) {
            // All arguments are null; a non-null answer is cached in signer.
            createSignerWithPin(null, null, null, null);
        }
        // The fallback is not cached, so the next call asks the SDK again.
        return signer != null ? signer : new SignatureWithPinImpl().setContext(context);
    }

    private SignatureWithoutPin noPin(SignDataCallBack callBack, boolean alt) {
        // The Relay is set as the SDK's context before the instance is requested, so the instance
        // answers this callBack.
        Relay relay = new Relay(context, callBack);
        SignatureWithoutPin s = mKey.setContext(relay).getSignatureWithoutPinInstance(null, alt);
        // With no SDK instance, the fallback type follows alt and is bound to the same Relay.
        return s != null ? s : alt ? new SignatureWithoutPinAltImpl().setContext(relay) : new SignatureWithoutPinImpl().setContext(relay);
    }

    private static SignResultVo ok(String signData) {
        // Success result shared by the synchronous calls.
        return new SignResultVo(ResultCode.SAR_OK.getCode(), ResultCode.SAR_OK.getDesc(), signData);
    }

    /**
     * The context the SDK answers: it implements every result interface and hands each answer to the callback
     * given with the call, when that callback takes this kind of answer.
     */
    public static class Relay extends ContextWrapper implements InitializeCallBack, ApplyUserCertCallBack,
            ReApplyUserCertCallBack, ApplyEnterpriseCertCallBack, ReApplyEnterpriseCertCallBack, UpdateCertCallBack,
            DelayCertCallBack, SignDataCallBack {
        /**
         * Each override casts this to the interface of its answer, so a target without that
         * interface throws ClassCastException when such an answer arrives.
         */
        private final Object target;

        public Relay(Context base, Object target) {
            // ContextWrapper forwards all Context calls to base, so the SDK can use the Relay as
            // an ordinary context.
            super(base);
            this.target = target;
        }

        @Override
        public void initializeCallBack(ResultVo vo) {
            ((InitializeCallBack) target).initializeCallBack(vo);
        }

        @Override
        public void applyUserCertCallBack(ApplyCertResultVo r) {
            ((ApplyUserCertCallBack) target).applyUserCertCallBack(r);
        }

        @Override
        public void reApplyUserCertCallBack(ApplyCertResultVo r) {
            ((ReApplyUserCertCallBack) target).reApplyUserCertCallBack(r);
        }

        @Override
        public void applyEnterpriseCertCallBack(ApplyCertResultVo r) {
            ((ApplyEnterpriseCertCallBack) target).applyEnterpriseCertCallBack(r);
        }

        @Override
        public void reApplyEnterpriseCertCallBack(ApplyCertResultVo r) {
            ((ReApplyEnterpriseCertCallBack) target).reApplyEnterpriseCertCallBack(r);
        }

        @Override
        public void updateCertCallBack(ApplyCertResultVo r) {
            ((UpdateCertCallBack) target).updateCertCallBack(r);
        }

        @Override
        public void delayCertCallBack(ApplyCertResultVo r) {
            ((DelayCertCallBack) target).delayCertCallBack(r);
        }

        @Override
        public void signDataCallBack(SignResultVo result) {
            ((SignDataCallBack) target).signDataCallBack(result);
        }
    }
}
