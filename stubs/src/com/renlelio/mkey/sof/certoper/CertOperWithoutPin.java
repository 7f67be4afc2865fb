/* Stand-in for the mobile-key certificate SDK (com.renlelio.mkey.sof), which no registry serves. */
package com.renlelio.mkey.sof.certoper;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.renlelio.mkey.sof.core.CaClient;
import com.renlelio.mkey.sof.core.MKeyAsync;
import com.renlelio.mkey.sof.core.MKeyCrypto;
import com.renlelio.mkey.sof.core.MKeyException;
import com.renlelio.mkey.sof.core.MKeyStore;
import com.renlelio.mkey.sof.entity.ApplyCertResultVo;
import com.renlelio.mkey.sof.entity.Enterprise;
import com.renlelio.mkey.sof.entity.ResultVo;
import com.renlelio.mkey.sof.entity.User;
import com.renlelio.mkey.sof.interfaces.ApplyEnterpriseCertCallBack;
import com.renlelio.mkey.sof.interfaces.ApplyUserCertCallBack;
import com.renlelio.mkey.sof.interfaces.CheckWhiteListCallBack;
import com.renlelio.mkey.sof.interfaces.DelayCertCallBack;
import com.renlelio.mkey.sof.interfaces.GenEnterpriseCSRCallBack;
import com.renlelio.mkey.sof.interfaces.GenUserCSRCallBack;
import com.renlelio.mkey.sof.interfaces.ReApplyEnterpriseCertCallBack;
import com.renlelio.mkey.sof.interfaces.ReApplyUserCertCallBack;
import com.renlelio.mkey.sof.interfaces.UpdateCertCallBack;
import com.renlelio.mkey.sof.interfaces.UpdateCertStatusCallBack;
import com.renlelio.mkey.sof.interfaces.UpdateEntInfoCallBack;
import com.renlelio.mkey.sof.interfaces.UpdateUserInfoCallBack;

import org.bouncycastle.asn1.x500.RDN;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.asn1.x500.style.IETFUtils;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.interfaces.RSAPublicKey;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.Locale;

import app.sof.constant.LastResult;
import app.sof.constant.ResultCode;

/**
 * Certificate operations on one slot of the key (certApplyNO) that need no PIN dialog: the PIN, where one is
 * needed, is passed in. Applying makes new key pairs on the device, sends their PKCS#10 requests to the
 * certificate authority (the platform server) and keeps the certificates it issues. Results of the asynchronous
 * calls go, on the main thread, to the Context given by setContext when it implements the callback interface.
 */
public class CertOperWithoutPin {
    private static final Gson GSON = new Gson();
    private Context context;
    private final String certApplyNO;
    private final String userCN;
    private final String algorithm;
    private final int keyLen;
    private final boolean isDouble;

    public CertOperWithoutPin(String certApplyNO, String userCN, String algorithm, int keyLen, boolean isDouble) {
        this.certApplyNO = certApplyNO;
        this.userCN = userCN;
        this.algorithm = algorithm;
        this.keyLen = keyLen;
        this.isDouble = isDouble;
    }

    public CertOperWithoutPin setContext(Context context) {
        this.context = context;
        return this;
    }

    /**
     * Field index (1-based) of the signature certificate: version, subject CN, serial, issuer C, O, OU, ST, CN, L,
     * e-mail, not before, not after, subject C, O, OU, ST, full subject name, subject L, e-mail. Null without a
     * certificate (LastResult says why).
     */
    public String getCertInfo(int index) {
        MKeyStore.Entry e = certified();
        if (e == null) {
            return null;
        }
        try {
            X509Certificate cert = MKeyCrypto.certificate(e.signCert);
            X500Name subject = X500Name.getInstance(cert.getSubjectX500Principal().getEncoded());
            X500Name issuer = X500Name.getInstance(cert.getIssuerX500Principal().getEncoded());
            SimpleDateFormat time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            switch (index) {
                case 1: return String.valueOf(cert.getVersion());
                case 2: return rdn(subject, BCStyle.CN);
                case 3: return cert.getSerialNumber().toString(16);
                case 4: return rdn(issuer, BCStyle.C);
                case 5: return rdn(issuer, BCStyle.O);
                case 6: return rdn(issuer, BCStyle.OU);
                case 7: return rdn(issuer, BCStyle.ST);
                case 8: return rdn(issuer, BCStyle.CN);
                case 9: return rdn(issuer, BCStyle.L);
                case 10: return rdn(issuer, BCStyle.EmailAddress);
                case 11: return time.format(cert.getNotBefore());
                case 12: return time.format(cert.getNotAfter());
                case 13: return rdn(subject, BCStyle.C);
                case 14: return rdn(subject, BCStyle.O);
                case 15: return rdn(subject, BCStyle.OU);
                case 16: return rdn(subject, BCStyle.ST);
                case 17: return subject.toString();
                case 18: return rdn(subject, BCStyle.L);
                case 19: return rdn(subject, BCStyle.EmailAddress);
                default: return "";
            }
        } catch (Exception ex) {
            LastResult.set(ResultCode.SAR_CERT_CODED_ERR);
            return null;
        }
    }

    private static String rdn(X500Name name, org.bouncycastle.asn1.ASN1ObjectIdentifier oid) {
        RDN[] rdns = name.getRDNs(oid);
        return rdns.length == 0 ? "" : IETFUtils.valueToString(rdns[0].getFirst().getValue());
    }

    /** The signature certificate (DER, Base64), or null. */
    public String exportUserCert() {
        MKeyStore.Entry e = certified();
        return e == null ? null : e.signCert;
    }

    /** The encryption (exchange) certificate; the signature certificate for a single-certificate key. */
    public String exportExChangeUserCert() {
        MKeyStore.Entry e = certified();
        return e == null ? null : e.encCert != null ? e.encCert : e.signCert;
    }

    public void applyUserCert(User user, String pin, int months, String parameter) {
        MKeyAsync.run(() -> deliver(issue("user", json(user), pin, months, null, parameter),
                r -> ((ApplyUserCertCallBack) context).applyUserCertCallBack(r), ApplyUserCertCallBack.class));
    }

    public void reApplyUserCert(User user, String pin, String certSerial, String parameter) {
        MKeyAsync.run(() -> deliver(issue("user", json(user), pin, 0, certSerial, parameter),
                r -> ((ReApplyUserCertCallBack) context).reApplyUserCertCallBack(r), ReApplyUserCertCallBack.class));
    }

    public void applyEnterpriseCert(Enterprise enterprise, String pin, int months, String parameter) {
        MKeyAsync.run(() -> deliver(issue("enterprise", json(enterprise), pin, months, null, parameter),
                r -> ((ApplyEnterpriseCertCallBack) context).applyEnterpriseCertCallBack(r), ApplyEnterpriseCertCallBack.class));
    }

    public void reApplyEnterpriseCert(Enterprise enterprise, String pin, String certSerial, String parameter) {
        MKeyAsync.run(() -> deliver(issue("enterprise", json(enterprise), pin, 0, certSerial, parameter),
                r -> ((ReApplyEnterpriseCertCallBack) context).reApplyEnterpriseCertCallBack(r), ReApplyEnterpriseCertCallBack.class));
    }

    /** New key pairs and certificates for the same subject, after checking the PIN; the old ones are revoked. */
    public void updateCert(String pin, int months, String parameter) {
        MKeyAsync.run(() -> deliver(renew(pin, months, parameter, true),
                r -> ((UpdateCertCallBack) context).updateCertCallBack(r), UpdateCertCallBack.class));
    }

    /** The same keys certified again for months more (from the current end of validity). */
    public void delayCert(int months, String parameter) {
        MKeyAsync.run(() -> deliver(renew(null, months, parameter, false),
                r -> ((DelayCertCallBack) context).delayCertCallBack(r), DelayCertCallBack.class));
    }

    /** Revokes the slot's certificates at the authority after checking the PIN and removes them from the key. */
    public void revokeCert(String pin, UpdateCertStatusCallBack callBack) {
        MKeyAsync.run(() -> {
            ResultVo r = ok();
            try {
                MKeyStore store = MKeyStore.require();
                MKeyStore.Entry e = certifiedOrThrow(store);
                store.verifyPin(pin);
                JsonObject p = base(store);
                p.addProperty("serial", MKeyCrypto.certificate(e.signCert).getSerialNumber().toString(16));
                CaClient.call("mcertRevokeCert", p);
                e.signCert = null;
                e.encCert = null;
                store.save();
            } catch (MKeyException ex) {
                r = fail(ex);
            } catch (Exception ex) {
                r = fail(new MKeyException(ResultCode.SAR_CERT_CODED_ERR));
            }
            ResultVo result = r;
            MKeyAsync.post(() -> callBack.updateCertStatusCallBack(result));
        });
    }

    /** Asks the authority whether the phone number is on its white list: code 0 when it is. */
    public void checkWhiteList(String phone, CheckWhiteListCallBack callBack) {
        MKeyAsync.run(() -> {
            ResultVo r;
            try {
                JsonObject p = base(MKeyStore.require());
                p.addProperty("phone", phone);
                r = CaClient.call("mcertCheckWhiteList", p).get("inList").getAsBoolean() ? ok()
                        : new ResultVo(ResultCode.SAR_UNKNOWN_ERR.getCode(), "not on the white list");
            } catch (MKeyException ex) {
                r = fail(ex);
            }
            ResultVo result = r;
            MKeyAsync.post(() -> callBack.checkWhiteListCallBack(result));
        });
    }

    /** A new key pair kept for the slot and its PKCS#10 request (Base64). */
    public void genUserCSR(User user, GenUserCSRCallBack callBack) {
        MKeyAsync.run(() -> {
            String[] csr = new String[1];
            ResultVo r = pendingCsr(json(user), csr);
            MKeyAsync.post(() -> callBack.genUserCSRCallBack(r, csr[0]));
        });
    }

    public void genEnterpriseCSR(Enterprise enterprise, GenEnterpriseCSRCallBack callBack) {
        MKeyAsync.run(() -> {
            String[] csr = new String[1];
            ResultVo r = pendingCsr(json(enterprise), csr);
            MKeyAsync.post(() -> callBack.genEnterpriseCSRCallBack(r, csr[0]));
        });
    }

    /** Sends changed applicant data for the slot's certificate to the authority. */
    public void updateUserInfo(User user, UpdateUserInfoCallBack callBack) {
        MKeyAsync.run(() -> {
            ResultVo r = updateInfo(json(user));
            MKeyAsync.post(() -> callBack.updateUserInfoCallBack(r));
        });
    }

    public void updateEntInfo(Enterprise enterprise, UpdateEntInfoCallBack callBack) {
        MKeyAsync.run(() -> {
            ResultVo r = updateInfo(json(enterprise));
            MKeyAsync.post(() -> callBack.updateEntInfoCallBack(r));
        });
    }

    private ResultVo updateInfo(JsonObject applicant) {
        try {
            MKeyStore store = MKeyStore.require();
            MKeyStore.Entry e = certifiedOrThrow(store);
            JsonObject p = base(store);
            p.addProperty("serial", MKeyCrypto.certificate(e.signCert).getSerialNumber().toString(16));
            p.add("applicant", applicant);
            CaClient.call("mcertUpdateInfo", p);
            return ok();
        } catch (MKeyException ex) {
            return fail(ex);
        } catch (Exception ex) {
            return fail(new MKeyException(ResultCode.SAR_CERT_CODED_ERR));
        }
    }

    private ResultVo pendingCsr(JsonObject applicant, String[] csr) {
        try {
            MKeyStore store = MKeyStore.require();
            MKeyStore.Entry e = store.slot(certApplyNO, userCN, algorithm, keyLen, isDouble);
            KeyPair pair = MKeyCrypto.generateKeyPair(e.algorithm, e.keyLen);
            csr[0] = MKeyCrypto.csr(pair, MKeyCrypto.subject(applicant));
            e.pendingKey = MKeyCrypto.b64(pair.getPrivate().getEncoded());
            store.save();
            return ok();
        } catch (MKeyException ex) {
            return fail(ex);
        } catch (Exception ex) {
            return fail(new MKeyException(ResultCode.SAR_UNKNOWN_ERR.getCode(), String.valueOf(ex)));
        }
    }

    /**
     * Applies for (or, with oldSerial, re-applies for) the slot's certificates: new key pairs, their requests to
     * the authority, the issued certificates and the PIN kept in the key.
     */
    private ApplyCertResultVo issue(String type, JsonObject applicant, String pin, int months, String oldSerial,
            String parameter) {
        try {
            MKeyStore store = MKeyStore.require();
            if (pin == null || pin.isEmpty()) {
                throw new MKeyException(ResultCode.SAR_PIN_INCORRECT);
            }
            MKeyStore.Entry e = store.slot(certApplyNO, userCN, algorithm, keyLen, isDouble);
            MKeyStore.Entry keys = new MKeyStore.Entry();
            keys.setKeyParameters(algorithm == null || algorithm.isEmpty() ? e.algorithm : algorithm, keyLen, isDouble);
            KeyPair sign = MKeyCrypto.generateKeyPair(keys.isThreshold() ? "RSA" : keys.algorithm, keys.keyLen);
            JsonObject p = base(store);
            p.addProperty("type", type);
            p.addProperty("certApplyNO", e.certApplyNO);
            p.addProperty("months", months);
            p.addProperty("parameter", parameter);
            if (oldSerial != null) {
                p.addProperty("oldSerial", oldSerial);
            }
            p.add("applicant", applicant);
            p.addProperty("csr", MKeyCrypto.csr(sign, MKeyCrypto.subject(applicant)));
            KeyPair enc = null;
            BigInteger[] split = null;
            if (keys.isDouble || keys.isThreshold()) {
                enc = MKeyCrypto.generateKeyPair(keys.isThreshold() ? "RSA" : keys.algorithm, keys.keyLen);
                p.addProperty("encCsr", MKeyCrypto.csr(enc, MKeyCrypto.subject(applicant)));
                if (keys.isThreshold()) {
                    split = MKeyCrypto.splitRsa((RSAPrivateCrtKey) enc.getPrivate());
                    p.addProperty("thresholdN", ((RSAPublicKey) enc.getPublic()).getModulus().toString(16));
                    p.addProperty("thresholdD2", split[1].toString(16));
                }
            }
            JsonObject answer = CaClient.call("mcertApplyCert", p);
            e.setKeyParameters(keys.algorithm, keys.keyLen, keys.isDouble);
            e.certType = type;
            e.userCN = MKeyCrypto.subject(applicant).getRDNs(BCStyle.CN)[0].getFirst().getValue().toString();
            e.signKey = MKeyCrypto.b64(sign.getPrivate().getEncoded());
            e.signCert = answer.get("signCert").getAsString();
            e.encKey = enc == null || split != null ? null : MKeyCrypto.b64(enc.getPrivate().getEncoded());
            e.encCert = answer.has("encCert") ? answer.get("encCert").getAsString() : null;
            RSAPublicKey pub = split == null ? null : (RSAPublicKey) enc.getPublic();
            e.thresholdNo = pub == null ? null : answer.get("thresholdNo").getAsString();
            e.thresholdN = pub == null ? null : pub.getModulus().toString(16);
            e.thresholdE = pub == null ? null : pub.getPublicExponent().toString(16);
            e.thresholdD1 = pub == null ? null : split[0].toString(16);
            e.pendingKey = null;
            store.setPin(pin);
            return new ApplyCertResultVo(ResultCode.SAR_OK.getCode(), ResultCode.SAR_OK.getDesc());
        } catch (MKeyException ex) {
            return failApply(ex);
        } catch (Exception ex) {
            return failApply(new MKeyException(ResultCode.SAR_UNKNOWN_ERR.getCode(), String.valueOf(ex)));
        }
    }

    /** Update (new keys, PIN checked) or delay (same keys, new validity) of the slot's certificates. */
    private ApplyCertResultVo renew(String pin, int months, String parameter, boolean newKeys) {
        try {
            MKeyStore store = MKeyStore.require();
            MKeyStore.Entry e = certifiedOrThrow(store);
            String serial = MKeyCrypto.certificate(e.signCert).getSerialNumber().toString(16);
            if (newKeys) {
                store.verifyPin(pin);
                JsonObject applicant = new JsonObject();
                X500Name subject = X500Name.getInstance(MKeyCrypto.certificate(e.signCert).getSubjectX500Principal().getEncoded());
                applicant.addProperty("userName", rdn(subject, BCStyle.CN));
                applicant.addProperty("org", rdn(subject, BCStyle.O));
                applicant.addProperty("unit", rdn(subject, BCStyle.OU));
                applicant.addProperty("province", rdn(subject, BCStyle.ST));
                applicant.addProperty("city", rdn(subject, BCStyle.L));
                applicant.addProperty("country", rdn(subject, BCStyle.C));
                applicant.addProperty("email", rdn(subject, BCStyle.EmailAddress));
                return issue(e.certType, applicant, pin, months, serial, parameter);
            }
            JsonObject p = base(store);
            p.addProperty("serial", serial);
            p.addProperty("months", months);
            p.addProperty("parameter", parameter);
            JsonObject answer = CaClient.call("mcertDelayCert", p);
            e.signCert = answer.get("signCert").getAsString();
            if (answer.has("encCert")) {
                e.encCert = answer.get("encCert").getAsString();
            }
            store.save();
            return new ApplyCertResultVo(ResultCode.SAR_OK.getCode(), ResultCode.SAR_OK.getDesc());
        } catch (MKeyException ex) {
            return failApply(ex);
        } catch (Exception ex) {
            return failApply(new MKeyException(ResultCode.SAR_UNKNOWN_ERR.getCode(), String.valueOf(ex)));
        }
    }

    private interface Delivery {
        void to(ApplyCertResultVo result);
    }

    /** Hands the result to the context on the main thread, when it takes this kind of result. */
    private void deliver(ApplyCertResultVo result, Delivery delivery, Class<?> callbackType) {
        Context target = context;
        if (callbackType.isInstance(target)) {
            MKeyAsync.post(() -> delivery.to(result));
        }
    }

    private MKeyStore.Entry certified() {
        try {
            return certifiedOrThrow(MKeyStore.require());
        } catch (MKeyException e) {
            LastResult.resultCode = e.code;
            LastResult.resultDesc = e.getMessage();
            return null;
        }
    }

    private MKeyStore.Entry certifiedOrThrow(MKeyStore store) throws MKeyException {
        MKeyStore.Entry e = store.certified(certApplyNO);
        if (e == null) {
            throw new MKeyException(ResultCode.SAR_CERT_NOT_EXIST);
        }
        return e;
    }

    private static JsonObject base(MKeyStore store) {
        JsonObject p = new JsonObject();
        p.addProperty("businessNo", store.businessNo);
        p.addProperty("userId", store.userId);
        return p;
    }

    private static JsonObject json(Object applicant) {
        return applicant == null ? new JsonObject() : GSON.toJsonTree(applicant).getAsJsonObject();
    }

    private static ResultVo ok() {
        return new ResultVo(ResultCode.SAR_OK.getCode(), ResultCode.SAR_OK.getDesc());
    }

    private static ResultVo fail(MKeyException e) {
        LastResult.resultCode = e.code;
        LastResult.resultDesc = e.getMessage();
        return new ResultVo(e.code, e.getMessage());
    }

    private static ApplyCertResultVo failApply(MKeyException e) {
        LastResult.resultCode = e.code;
        LastResult.resultDesc = e.getMessage();
        return new ApplyCertResultVo(e.code, e.getMessage());
    }
}
