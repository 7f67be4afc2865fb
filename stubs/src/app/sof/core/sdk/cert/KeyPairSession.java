/* Stand-in for the mobile-key certificate SDK (com.renlelio.mkey.sof), which no registry serves. */
package app.sof.core.sdk.cert;

import android.content.Context;

import com.renlelio.mkey.sof.core.MKeyStore;

import app.crypto.pin.DefaultPinCipher;
import app.sof.constant.AlgConfig;
import app.sof.constant.LastResult;
import app.sof.constant.ResultCode;

/**
 * Asymmetric encryption and decryption with one slot of the key, done by the first commit's PIN cipher
 * (DefaultPinCipher over the key device): encryption with any certificate, decryption after checking the PIN.
 */
public class KeyPairSession {
    private final String certApplyNO;

    public KeyPairSession(String certApplyNO) {
        this.certApplyNO = certApplyNO;
    }

    /** The session needs no context; kept for the SDK's call shape. */
    public KeyPairSession setContext(Context context) {
        return this;
    }

    /** data encrypted with the public key of cert (DER, Base64); Base64, or null (MKeyWithPin.getLastError). */
    public String encrypt(String cert, String data) {
        DefaultPinCipher cipher = cipher();
        return cipher == null ? null : cipher.encryptData(cert, data);
    }

    /** The text of encData (Base64) decrypted with the slot's key after checking pin; null on failure. */
    public String decrypt(String encData, String pin) {
        DefaultPinCipher cipher = cipher();
        String plain = cipher == null ? null : cipher.decryptPin(encData, pin);
        if (plain == null) {
            return null;
        }
        int end = plain.length();
        while (end > 0 && plain.charAt(end - 1) == 0) {
            end--;
        }
        return plain.substring(0, end);
    }

    private DefaultPinCipher cipher() {
        MKeyStore store = MKeyStore.current();
        MKeyStore.Entry e = store == null ? null : store.certified(certApplyNO);
        if (e == null) {
            LastResult.set(store == null ? ResultCode.SAR_NOT_INITIALIZED : ResultCode.SAR_CERT_NOT_EXIST);
            return null;
        }
        AlgConfig.register(e.certApplyNO, e.algorithm);
        DefaultPinCipher cipher = new DefaultPinCipher();
        cipher.init(store.userId, "mkey", e.certApplyNO, 0L, store.userId, e.keyId, e.certApplyNO);
        return cipher;
    }
}
