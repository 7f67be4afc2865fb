/*
 * Declares signing and verification over byte arrays, strings and hashes in three styles.
 * Synchronous methods return a SignResultVo; callback methods return void and answer through
 * SignDataCallBack; verifiers return a boolean. signDocument, initSignUi and releaseSigner return
 * void and take no callback.
 */
package app.sof.api;

import android.content.Context;

public interface SignOperations {
    /**
     * The SignResultVo methods (hashBytes, signHash, signText, signBytesResult, signBytesDetached,
     * signWithKeyAlias) each take two arguments and return only once the result exists, so the
     * caller blocks until then.
     */
    public com.renlelio.mkey.sof.entity.SignResultVo hashBytes(byte[] data, String payload);
    public void signDocument(String appId, String deviceId, String docType, Long flag, String action, Long userId, String input, String extra);
    public com.renlelio.mkey.sof.entity.SignResultVo signHash(String hash, String payload);
    public com.renlelio.mkey.sof.entity.SignResultVo signText(String text, String input_data);
    public com.renlelio.mkey.sof.entity.SignResultVo signBytesResult(byte[] data, String payload);
    /**
     * The callback variants come in byte[] and String pairs: Default, WithKey, WithCert, Plain,
     * Async and Strict. The final on their parameters does not bind implementations or callers.
     */
    public void signStringDefault(final String text, final com.renlelio.mkey.sof.interfaces.SignDataCallBack callBack);
    public void signBytesWithKey(final byte[] data, final com.renlelio.mkey.sof.interfaces.SignDataCallBack callBack);
    public void signStringWithKey(final String text, final com.renlelio.mkey.sof.interfaces.SignDataCallBack callBack);
    public void signBytesWithCert(final byte[] data, final com.renlelio.mkey.sof.interfaces.SignDataCallBack callBack);
    public com.renlelio.mkey.sof.entity.SignResultVo signBytesDetached(byte[] data, String payload);
    public void signBytesPlain(final byte[] data, final com.renlelio.mkey.sof.interfaces.SignDataCallBack callBack);
    public void signStringPlain(final String text, final com.renlelio.mkey.sof.interfaces.SignDataCallBack callBack);
    /**
     * verifyBytes and verifySignatureWithCert take an explicit certificate string, while
     * verifyBytesDefault and verifySignature do not.
     */
    public boolean verifyBytes(String signature, byte[] data, String certificate);
    public void initSignUi(Context context);
    public com.renlelio.mkey.sof.entity.SignResultVo signWithKeyAlias(String alias, String data);
    /**
     * This takes a file path rather than data and answers with a boolean.
     */
    public boolean hasSignature(String markerFilePath);
    public void releaseSigner(Long handle);
    public boolean verifySignature(String signature, String data);
    public void signBytesDefault(final byte[] data, final com.renlelio.mkey.sof.interfaces.SignDataCallBack callBack);
    public void signBytesAsync(final byte[] data, final com.renlelio.mkey.sof.interfaces.SignDataCallBack callBack);
    public boolean verifyBytesDefault(String signature, byte[] data);
    public void signStringAsync(final String text, final com.renlelio.mkey.sof.interfaces.SignDataCallBack callBack);
    public void signBytesStrict(final byte[] data, final com.renlelio.mkey.sof.interfaces.SignDataCallBack callBack);
    public void signStringStrict(final String text, final com.renlelio.mkey.sof.interfaces.SignDataCallBack callBack);
    public boolean verifySignatureWithCert(String signature, String data, String certificate);
    public void signStringWithCert(final String text, final com.renlelio.mkey.sof.interfaces.SignDataCallBack callBack);
}
