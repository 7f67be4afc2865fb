/* Stand-in for the mobile-key certificate SDK (com.renlelio.mkey.sof), which no registry serves. */
package com.renlelio.mkey.sof.mkey;

import android.content.Context;
import android.content.Intent;

import com.google.gson.JsonObject;
import com.renlelio.mkey.sof.certoper.CertOperWithoutPin;
import com.renlelio.mkey.sof.core.CaClient;
import com.renlelio.mkey.sof.core.MKeyAsync;
import com.renlelio.mkey.sof.core.MKeyCrypto;
import com.renlelio.mkey.sof.core.MKeyException;
import com.renlelio.mkey.sof.core.MKeyStore;
import com.renlelio.mkey.sof.entity.ResultVo;
import com.renlelio.mkey.sof.entity.UserCert;
import com.renlelio.mkey.sof.interfaces.InitializeCallBack;
import com.renlelio.mkey.sof.signature.SignatureWithPin;
import com.renlelio.mkey.sof.signature.SignatureWithoutPin;
import com.renlelio.mkey.sof.signature.impl.SignatureWithPinImpl;
import com.renlelio.mkey.sof.signature.impl.SignatureWithoutPinAltImpl;
import com.renlelio.mkey.sof.signature.impl.SignatureWithoutPinImpl;
import com.renlelio.mkey.sof.utils.log.LogTimeUploadService;

import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.Locale;

import app.sof.constant.LastResult;
import app.sof.constant.ResultCode;
import app.sof.core.sdk.cert.KeyPairSession;

/**
 * SDK entry for keys protected by a PIN: opens the user's soft key after the platform server has accepted the
 * business account, and hands out the certificate, signature and key-pair sessions of its slots.
 */
public class MKeyWithPin {
    private Context context;

    public MKeyWithPin setContext(Context context) {
        this.context = context;
        return this;
    }

    /**
     * Sends the business number, the user and the request signature (SHA-1 over the business key) to the server;
     * when it accepts them the user's key becomes the current one. Starts the periodic log upload. The result goes
     * to the context, when it is an InitializeCallBack, on the main thread.
     */
    public void initialize(String userId, String businessNo, String signature) {
        final Context target = context;
        MKeyStore.attach(target);
        target.startService(new Intent(target, LogTimeUploadService.class));
        MKeyAsync.run(() -> {
            ResultVo result;
            try {
                JsonObject p = new JsonObject();
                p.addProperty("businessNo", businessNo);
                p.addProperty("businessUserName", userId);
                p.addProperty("signature", signature);
                CaClient.call("mcertInit", p);
                MKeyStore.open(target, userId, businessNo);
                LastResult.set(ResultCode.SAR_OK);
                result = new ResultVo(ResultCode.SAR_OK.getCode(), ResultCode.SAR_OK.getDesc());
            } catch (MKeyException e) {
                result = fail(e);
            }
            ResultVo answer = result;
            if (target instanceof InitializeCallBack) {
                MKeyAsync.post(() -> ((InitializeCallBack) target).initializeCallBack(answer));
            }
        });
    }

    /** The certificates in the key (an empty list when none), or null before initialisation. */
    public UserCert getUserList() {
        MKeyStore store = MKeyStore.current();
        if (store == null) {
            fail(new MKeyException(ResultCode.SAR_NOT_INITIALIZED));
            return null;
        }
        UserCert list = new UserCert();
        SimpleDateFormat time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        for (MKeyStore.Entry e : store.certifiedEntries()) {
            try {
                X509Certificate cert = MKeyCrypto.certificate(e.signCert);
                UserCert.Cert c = new UserCert.Cert();
                c.serial = cert.getSerialNumber().toString(16);
                c.certApplyNO = e.certApplyNO;
                c.userCN = e.userCN;
                c.algorithm = e.algorithm;
                c.certType = e.certType;
                c.notBefore = time.format(cert.getNotBefore());
                c.notAfter = time.format(cert.getNotAfter());
                list.getCertList().add(c);
            } catch (Exception ex) {
                fail(new MKeyException(ResultCode.SAR_CERT_CODED_ERR));
            }
        }
        return list;
    }

    /** Changes the PIN when oldPin is right; false with getLastError() otherwise. */
    public boolean modifyPIN(String oldPin, String newPin) {
        try {
            MKeyStore store = MKeyStore.require();
            store.verifyPin(oldPin);
            if (newPin == null || newPin.isEmpty()) {
                throw new MKeyException(ResultCode.SAR_PIN_INCORRECT.getCode(), "new PIN is empty");
            }
            store.setPin(newPin);
            LastResult.set(ResultCode.SAR_OK);
            return true;
        } catch (MKeyException e) {
            fail(e);
            return false;
        }
    }

    /** Result of the last SDK call. */
    public ResultVo getLastError() {
        return new ResultVo(LastResult.resultCode, LastResult.resultDesc);
    }

    /** Encryption with a certificate and PIN-checked decryption with the slot's key; null without a certificate. */
    public KeyPairSession getAsymmetricInstance(String certApplyNO, String userCN, String algorithm) {
        MKeyStore.Entry e = certified(certApplyNO);
        return e == null ? null : new KeyPairSession(e.certApplyNO).setContext(context);
    }

    /** PIN-checked signatures with the slot's key; null without a certificate. */
    public SignatureWithPin getSignatureInstance(String certApplyNO, String userCN, String algorithm, String srcData) {
        MKeyStore.Entry e = certified(certApplyNO);
        if (e == null) {
            return null;
        }
        SignatureWithPinImpl signature = new SignatureWithPinImpl();
        signature.bindKey(e.certApplyNO);
        return signature.setContext(context);
    }

    /** Signatures with the unlocked key ("Alt": SHA-1 digest for RSA); results go to the context. */
    public SignatureWithoutPin getSignatureWithoutPinInstance(String certApplyNO, boolean alt) {
        MKeyStore.Entry e = certified(certApplyNO);
        if (e == null) {
            return null;
        }
        if (alt) {
            SignatureWithoutPinAltImpl signature = new SignatureWithoutPinAltImpl();
            signature.bindKey(e.certApplyNO);
            return signature.setContext(context);
        }
        SignatureWithoutPinImpl signature = new SignatureWithoutPinImpl();
        signature.bindKey(e.certApplyNO);
        return signature.setContext(context);
    }

    /** Certificate operations on slot certApplyNO with these key parameters; null before initialisation. */
    public CertOperWithoutPin getCertOperInstance(String certApplyNO, String userCN, String algorithm, int keyLen,
            boolean isDouble) {
        if (MKeyStore.current() == null) {
            fail(new MKeyException(ResultCode.SAR_NOT_INITIALIZED));
            return null;
        }
        return new CertOperWithoutPin(certApplyNO, userCN, algorithm, keyLen, isDouble).setContext(context);
    }

    /** Deletes every key and certificate and the PIN. */
    public boolean deleteKey() {
        MKeyStore store = MKeyStore.current();
        if (store == null) {
            fail(new MKeyException(ResultCode.SAR_NOT_INITIALIZED));
            return false;
        }
        store.clear();
        LastResult.set(ResultCode.SAR_OK);
        return true;
    }

    private static MKeyStore.Entry certified(String certApplyNO) {
        try {
            MKeyStore.Entry e = MKeyStore.require().certified(certApplyNO);
            if (e == null) {
                throw new MKeyException(ResultCode.SAR_CERT_NOT_EXIST);
            }
            return e;
        } catch (MKeyException ex) {
            fail(ex);
            return null;
        }
    }

    private static ResultVo fail(MKeyException e) {
        LastResult.resultCode = e.code;
        LastResult.resultDesc = e.getMessage();
        return new ResultVo(e.code, e.getMessage());
    }
}
