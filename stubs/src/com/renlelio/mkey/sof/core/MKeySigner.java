/* Stand-in for the mobile-key certificate SDK (com.renlelio.mkey.sof), which no registry serves. */
package com.renlelio.mkey.sof.core;

import com.renlelio.mkey.sof.entity.SignResultVo;
import com.renlelio.mkey.sof.interfaces.SignDataCallBack;

import java.nio.charset.StandardCharsets;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import app.sof.constant.LastResult;
import app.sof.constant.ResultCode;

/**
 * The device's signer for one slot of the key (BaseSignature.signer). The *WithPin calls check the PIN given and
 * answer at once; the *Async calls use the key unlocked by the PIN verified last (else SAR_NOT_LOGIN) and answer
 * the callback on the main thread. Text is signed as UTF-8. Raw signatures: SHA256withRSA or SM3withSM2; the "Alt"
 * calls use SHA1withRSA for RSA keys. P7 = PKCS#7 SignedData with the data inside, P7De = detached.
 */
public class MKeySigner {
    private static final int RAW = 0;
    private static final int P7 = 1;
    private static final int P7_DETACHED = 2;
    private final String certApplyNO;

    public MKeySigner(String certApplyNO) {
        this.certApplyNO = certApplyNO;
    }

    public SignResultVo signWithPin(String data, String pin) {
        return sign(utf8(data), pin, RAW, false);
    }

    public SignResultVo signP7WithPin(String data, String pin) {
        return sign(utf8(data), pin, P7, false);
    }

    public SignResultVo signP7DeWithPin(String data, String pin) {
        return sign(utf8(data), pin, P7_DETACHED, false);
    }

    public SignResultVo signBytesWithPin(byte[] data, String pin) {
        return sign(data, pin, RAW, false);
    }

    public SignResultVo signBytesP7WithPin(byte[] data, String pin) {
        return sign(data, pin, P7, false);
    }

    public SignResultVo signBytesP7DeWithPin(byte[] data, String pin) {
        return sign(data, pin, P7_DETACHED, false);
    }

    public void signAsync(String data, SignDataCallBack callBack) {
        async(utf8(data), RAW, false, callBack);
    }

    public void signP7Async(String data, SignDataCallBack callBack) {
        async(utf8(data), P7, false, callBack);
    }

    public void signP7DeAsync(String data, SignDataCallBack callBack) {
        async(utf8(data), P7_DETACHED, false, callBack);
    }

    public void signBytesAsync(byte[] data, SignDataCallBack callBack) {
        async(data, RAW, false, callBack);
    }

    public void signBytesP7Async(byte[] data, SignDataCallBack callBack) {
        async(data, P7, false, callBack);
    }

    public void signBytesP7DeAsync(byte[] data, SignDataCallBack callBack) {
        async(data, P7_DETACHED, false, callBack);
    }

    public void signAltAsync(String data, SignDataCallBack callBack) {
        async(utf8(data), RAW, true, callBack);
    }

    public void signP7AltAsync(String data, SignDataCallBack callBack) {
        async(utf8(data), P7, true, callBack);
    }

    public void signP7DeAltAsync(String data, SignDataCallBack callBack) {
        async(utf8(data), P7_DETACHED, true, callBack);
    }

    public void signBytesAltAsync(byte[] data, SignDataCallBack callBack) {
        async(data, RAW, true, callBack);
    }

    public void signBytesP7AltAsync(byte[] data, SignDataCallBack callBack) {
        async(data, P7, true, callBack);
    }

    public void signBytesP7DeAltAsync(byte[] data, SignDataCallBack callBack) {
        async(data, P7_DETACHED, true, callBack);
    }

    /**
     * Whether signData (raw or PKCS#7, Base64) signs srcData (its Base64 decoding or its UTF-8 bytes) with the key of
     * cert (DER, Base64). LastResult says SAR_OK or SAR_SIGN_FAILED.
     */
    public static boolean verify(String signData, String srcData, String cert) {
        boolean ok = false;
        try {
            byte[] signature = MKeyCrypto.unb64(signData);
            X509Certificate certificate = MKeyCrypto.certificate(cert);
            List<byte[]> candidates = new ArrayList<>();
            try {
                candidates.add(MKeyCrypto.unb64(srcData));
            } catch (IllegalArgumentException notBase64) {
                // plain text only
            }
            candidates.add(utf8(srcData));
            for (byte[] data : candidates) {
                ok = ok || MKeyCrypto.verify(certificate, data, signature) || MKeyCrypto.verifyP7(signature, data, certificate);
            }
        } catch (Exception e) {
            ok = false;
        }
        LastResult.set(ok ? ResultCode.SAR_OK : ResultCode.SAR_SIGN_FAILED);
        return ok;
    }

    private void async(byte[] data, int form, boolean alt, SignDataCallBack callBack) {
        MKeyAsync.run(() -> {
            SignResultVo result = sign(data, null, form, alt);
            if (callBack != null) {
                MKeyAsync.post(() -> callBack.signDataCallBack(result));
            }
        });
    }

    /** Signs with the slot's signature key; pin null means the key must already be unlocked. */
    private SignResultVo sign(byte[] data, String pin, int form, boolean alt) {
        try {
            MKeyStore store = MKeyStore.require();
            MKeyStore.Entry e = store.certified(certApplyNO);
            if (e == null) {
                throw new MKeyException(ResultCode.SAR_CERT_NOT_EXIST);
            }
            if (pin != null) {
                store.verifyPin(pin);
            } else if (store.unlockedPin() == null) {
                throw new MKeyException(ResultCode.SAR_NOT_LOGIN);
            }
            if (data == null) {
                throw new MKeyException(ResultCode.SAR_SIGN_FAILED);
            }
            byte[] signature = form == RAW ? MKeyCrypto.sign(MKeyCrypto.privateKey(e.signKey), data, alt)
                    : MKeyCrypto.signP7(MKeyCrypto.privateKey(e.signKey), MKeyCrypto.certificate(e.signCert), data,
                    form == P7, alt);
            LastResult.set(ResultCode.SAR_OK);
            return new SignResultVo(ResultCode.SAR_OK.getCode(), ResultCode.SAR_OK.getDesc(), MKeyCrypto.b64(signature));
        } catch (MKeyException ex) {
            LastResult.resultCode = ex.code;
            LastResult.resultDesc = ex.getMessage();
            return new SignResultVo(ex.code, ex.getMessage(), null);
        } catch (Exception ex) {
            LastResult.set(ResultCode.SAR_SIGN_FAILED);
            return new SignResultVo(ResultCode.SAR_SIGN_FAILED.getCode(), ResultCode.SAR_SIGN_FAILED.getDesc(), null);
        }
    }

    private static byte[] utf8(String text) {
        return text == null ? null : text.getBytes(StandardCharsets.UTF_8);
    }
}
