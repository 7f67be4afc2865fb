// Stand-in for the certificate authority behind the mobile-key certificate SDK (com.renlelio.mkey.sof): it checks the
// business account, issues the certificates it signs itself, holds the server share of threshold keys, keeps logs.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaContentVerifierProviderBuilder;
import org.bouncycastle.pkcs.PKCS10CertificationRequest;
import org.bouncycastle.pkcs.jcajce.JcaPKCS10CertificationRequest;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.interfaces.ECKey;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;
import java.util.UUID;

import stubs.server.PlatformServer.RestException;

/**
 * The certificate authority (CertMethods): one RSA and one SM2 CA key with self-signed certificates, made on first use
 * and kept in certca.json; issued certificates in certs.json (hex serial -> record), threshold shares in
 * certthreshold.json, uploaded key logs in certlogs.json, the phone white list in certwhitelist.json. Errors: 1005
 * missing field, 1020 business account refused, 1021 bad certificate request, 1022 unknown certificate, 1023 revoked,
 * 1024 unknown threshold share.
 */
final class CertMethods {
    private static final Provider BC = new BouncyCastleProvider();
    private static final SecureRandom RANDOM = new SecureRandom();

    private CertMethods() {
    }

    static void register(PlatformServer s) {
        JsonStore store = s.store;
        // {businessNo, businessUserName, signature}: signature = sha1 hex of "busiNo=..&businessUserName=..&key=<businesskey>"
        s.register("mcertInit", r -> {
            JsonObject params = store.get("startparams").getAsJsonObject().getAsJsonObject("params");
            String no = text(params, "businessno");
            if (no.isEmpty() || !no.equals(r.param("businessNo"))) {
                throw new RestException(1020, "unknown business number");
            }
            String expected = sha1("busiNo=" + no + "&businessUserName=" + r.param("businessUserName") + "&key="
                    + text(params, "businesskey"));
            if (!expected.equalsIgnoreCase(r.param("signature"))) {
                throw new RestException(1020, "business signature does not match");
            }
            return new JsonObject();
        });
        // {type, certApplyNO, months, applicant, csr[, encCsr][, thresholdN, thresholdD2][, oldSerial]}
        // -> {signCert[, encCert][, thresholdNo], serial}; the old certificate is revoked
        s.register("mcertApplyCert", r -> {
            JsonObject certs = object(store, "certs");
            Date notAfter = null;
            if (!r.param("oldSerial").isEmpty()) {
                JsonObject old = record(certs, r.param("oldSerial"));
                old.addProperty("revoked", true);
                notAfter = new Date(old.get("notAfter").getAsLong());
            }
            int months = r.params.has("months") ? r.params.get("months").getAsInt() : 0;
            if (months > 0 || notAfter == null) {
                notAfter = plusMonths(new Date(), months > 0 ? months : 12);
            }
            JsonObject answer = new JsonObject();
            BigInteger serial = serial();
            answer.addProperty("signCert", issue(store, request(r.param("csr")), serial, notAfter, true));
            JsonObject record = new JsonObject();
            if (!r.param("encCsr").isEmpty()) {
                String enc = issue(store, request(r.param("encCsr")), serial(), notAfter, false);
                answer.addProperty("encCert", enc);
                record.addProperty("encCert", enc);
            }
            if (!r.param("thresholdN").isEmpty()) {
                String no = UUID.randomUUID().toString();
                JsonObject share = new JsonObject();
                share.addProperty("n", r.param("thresholdN"));
                share.addProperty("d2", r.param("thresholdD2"));
                share.addProperty("serial", serial.toString(16));
                JsonObject shares = object(store, "certthreshold");
                shares.add(no, share);
                store.put("certthreshold", shares);
                answer.addProperty("thresholdNo", no);
            }
            for (String key : new String[] {"businessNo", "userId", "type", "certApplyNO", "parameter"}) {
                record.addProperty(key, r.param(key));
            }
            record.add("applicant", r.params.get("applicant"));
            record.addProperty("signCert", answer.get("signCert").getAsString());
            record.addProperty("notAfter", notAfter.getTime());
            record.addProperty("revoked", false);
            certs.add(serial.toString(16), record);
            store.put("certs", certs);
            answer.addProperty("serial", serial.toString(16));
            return answer;
        });
        // {serial, months}: the same keys certified for months (12 when none) more -> {signCert[, encCert], serial}
        s.register("mcertDelayCert", r -> {
            JsonObject certs = object(store, "certs");
            JsonObject old = live(certs, r.param("serial"));
            int months = r.params.has("months") ? r.params.get("months").getAsInt() : 0;
            Date from = new Date(Math.max(old.get("notAfter").getAsLong(), System.currentTimeMillis()));
            Date notAfter = plusMonths(from, months > 0 ? months : 12);
            BigInteger serial = serial();
            JsonObject record = old.deepCopy();
            JsonObject answer = new JsonObject();
            record.addProperty("signCert", reissue(store, old.get("signCert").getAsString(), serial, notAfter, true));
            answer.addProperty("signCert", record.get("signCert").getAsString());
            if (old.has("encCert")) {
                record.addProperty("encCert", reissue(store, old.get("encCert").getAsString(), serial(), notAfter, false));
                answer.addProperty("encCert", record.get("encCert").getAsString());
            }
            record.addProperty("notAfter", notAfter.getTime());
            old.addProperty("revoked", true);
            certs.add(serial.toString(16), record);
            store.put("certs", certs);
            answer.addProperty("serial", serial.toString(16));
            return answer;
        });
        s.register("mcertRevokeCert", r -> {
            JsonObject certs = object(store, "certs");
            live(certs, r.param("serial")).addProperty("revoked", true);
            store.put("certs", certs);
            return new JsonObject();
        });
        s.register("mcertUpdateInfo", r -> {
            JsonObject certs = object(store, "certs");
            live(certs, r.param("serial")).add("applicant", r.params.get("applicant"));
            store.put("certs", certs);
            return new JsonObject();
        });
        // {phone} -> {inList}
        s.register("mcertCheckWhiteList", r -> {
            JsonElement list = store.get("certwhitelist");
            JsonObject answer = new JsonObject();
            answer.addProperty("inList", list != null && list.getAsJsonArray().contains(r.params.get("phone")));
            return answer;
        });
        // {thresholdNo, t1 (Base64)} -> {t2 = t1 ^ d2 mod n (Base64)}, refused when the certificate was revoked
        s.register("mcertThresholdDecrypt", r -> {
            JsonElement share = object(store, "certthreshold").get(r.param("thresholdNo"));
            if (share == null) {
                throw new RestException(1024, "unknown threshold share");
            }
            live(object(store, "certs"), share.getAsJsonObject().get("serial").getAsString());
            BigInteger n = new BigInteger(share.getAsJsonObject().get("n").getAsString(), 16);
            BigInteger d2 = new BigInteger(share.getAsJsonObject().get("d2").getAsString(), 16);
            int size = (n.bitLength() + 7) / 8;
            byte[] t1 = Base64.getDecoder().decode(r.param("t1"));
            byte[] in = new byte[size];
            System.arraycopy(t1, 0, in, 0, Math.min(size, t1.length));
            JsonObject answer = new JsonObject();
            answer.addProperty("t2", Base64.getEncoder().encodeToString(fixed(new BigInteger(1, in).modPow(d2, n), size)));
            return answer;
        });
        // {logs: [...]} appended to certlogs.json -> {count}
        s.register("mcertUploadLog", r -> {
            JsonArray logs = r.params.has("logs") ? r.params.getAsJsonArray("logs") : new JsonArray();
            for (JsonElement log : logs) {
                store.append("certlogs", log);
            }
            JsonObject answer = new JsonObject();
            answer.addProperty("count", logs.size());
            return answer;
        });
    }

    private static PKCS10CertificationRequest request(String csr) throws RestException {
        try {
            JcaPKCS10CertificationRequest request = new JcaPKCS10CertificationRequest(Base64.getDecoder().decode(csr));
            if (!request.isSignatureValid(new JcaContentVerifierProviderBuilder().setProvider(BC).build(request.getPublicKey()))) {
                throw new RestException(1021, "certificate request signature invalid");
            }
            return request;
        } catch (RestException e) {
            throw e;
        } catch (Exception e) {
            throw new RestException(csr.isEmpty() ? 1005 : 1021, "bad certificate request: " + e.getMessage());
        }
    }

    private static String issue(JsonStore store, PKCS10CertificationRequest request, BigInteger serial, Date notAfter,
            boolean signing) throws Exception {
        return certify(store, request.getSubject(), new JcaPKCS10CertificationRequest(request).getPublicKey(), serial,
                notAfter, signing);
    }

    private static String reissue(JsonStore store, String cert, BigInteger serial, Date notAfter, boolean signing)
            throws Exception {
        X509CertificateHolder holder = new X509CertificateHolder(Base64.getDecoder().decode(cert));
        return certify(store, holder.getSubject(), BouncyCastleProvider.getPublicKey(holder.getSubjectPublicKeyInfo()),
                serial, notAfter, signing);
    }

    /** An end-entity certificate signed by the CA key of the subject key's kind (SM2 or RSA), DER Base64. */
    private static String certify(JsonStore store, X500Name subject, PublicKey key, BigInteger serial, Date notAfter,
            boolean signing) throws Exception {
        boolean sm2 = key instanceof ECKey;
        JsonObject ca = ca(store).getAsJsonObject(sm2 ? "sm2" : "rsa");
        X509CertificateHolder caCert = new X509CertificateHolder(Base64.getDecoder().decode(ca.get("cert").getAsString()));
        PrivateKey caKey = KeyFactory.getInstance(sm2 ? "EC" : "RSA", BC)
                .generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(ca.get("key").getAsString())));
        X509v3CertificateBuilder b = new JcaX509v3CertificateBuilder(caCert.getSubject(), serial,
                new Date(System.currentTimeMillis() - 60_000), notAfter, subject, key)
                .addExtension(Extension.basicConstraints, true, new BasicConstraints(false))
                .addExtension(Extension.keyUsage, true, new KeyUsage(signing ? KeyUsage.digitalSignature | KeyUsage.nonRepudiation
                        : KeyUsage.keyEncipherment | KeyUsage.dataEncipherment | KeyUsage.keyAgreement));
        return Base64.getEncoder().encodeToString(b.build(new JcaContentSignerBuilder(sm2 ? "SM3withSM2" : "SHA256withRSA")
                .setProvider(BC).build(caKey)).getEncoded());
    }

    /** The CA keys and self-signed certificates {rsa: {key, cert}, sm2: {key, cert}}, made once. */
    private static JsonObject ca(JsonStore store) throws Exception {
        JsonElement ca = store.get("certca");
        if (ca != null) {
            return ca.getAsJsonObject();
        }
        JsonObject made = new JsonObject();
        for (boolean sm2 : new boolean[] {false, true}) {
            KeyPairGenerator g = KeyPairGenerator.getInstance(sm2 ? "EC" : "RSA", BC);
            if (sm2) {
                g.initialize(new ECGenParameterSpec("sm2p256v1"), RANDOM);
            } else {
                g.initialize(2048, RANDOM);
            }
            KeyPair pair = g.generateKeyPair();
            X500Name name = new X500Name("C=CN,O=Stand-in CA,CN=Stand-in " + (sm2 ? "SM2" : "RSA") + " CA");
            X509CertificateHolder cert = new JcaX509v3CertificateBuilder(name, BigInteger.ONE, new Date(),
                    plusMonths(new Date(), 240), name, pair.getPublic())
                    .addExtension(Extension.basicConstraints, true, new BasicConstraints(true))
                    .build(new JcaContentSignerBuilder(sm2 ? "SM3withSM2" : "SHA256withRSA").setProvider(BC).build(pair.getPrivate()));
            JsonObject entry = new JsonObject();
            entry.addProperty("key", Base64.getEncoder().encodeToString(pair.getPrivate().getEncoded()));
            entry.addProperty("cert", Base64.getEncoder().encodeToString(cert.getEncoded()));
            made.add(sm2 ? "sm2" : "rsa", entry);
        }
        store.put("certca", made);
        return made;
    }

    private static JsonObject record(JsonObject certs, String serial) throws RestException {
        JsonElement e = certs.get(serial);
        if (e == null) {
            throw new RestException(serial.isEmpty() ? 1005 : 1022, "unknown certificate " + serial);
        }
        return e.getAsJsonObject();
    }

    private static JsonObject live(JsonObject certs, String serial) throws RestException {
        JsonObject record = record(certs, serial);
        if (record.get("revoked").getAsBoolean()) {
            throw new RestException(1023, "certificate " + serial + " was revoked");
        }
        return record;
    }

    private static JsonObject object(JsonStore store, String name) throws Exception {
        JsonElement e = store.get(name);
        return e == null ? new JsonObject() : e.getAsJsonObject();
    }

    private static String text(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static BigInteger serial() {
        return new BigInteger(63, RANDOM).add(BigInteger.ONE);
    }

    private static Date plusMonths(Date from, int months) {
        Calendar c = Calendar.getInstance();
        c.setTime(from);
        c.add(Calendar.MONTH, months);
        return c.getTime();
    }

    private static byte[] fixed(BigInteger value, int size) {
        byte[] b = value.toByteArray();
        byte[] out = new byte[size];
        int n = Math.min(b.length, size);
        System.arraycopy(b, b.length - n, out, size - n, n);
        return out;
    }

    private static String sha1(String text) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8))) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
