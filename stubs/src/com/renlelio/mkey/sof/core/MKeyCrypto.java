/* Stand-in for the mobile-key certificate SDK (com.renlelio.mkey.sof), which no registry serves. */
package com.renlelio.mkey.sof.core;

import android.util.Base64;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.X500NameBuilder;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.crypto.engines.SM2Engine;
import org.bouncycastle.crypto.params.ParametersWithRandom;
import org.bouncycastle.jcajce.provider.asymmetric.util.ECUtil;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.bouncycastle.pkcs.jcajce.JcaPKCS10CertificationRequestBuilder;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.interfaces.ECKey;
import java.security.interfaces.RSAKey;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.spec.ECGenParameterSpec;
import java.util.Arrays;
import java.util.Collections;

import javax.crypto.Cipher;

/**
 * The cryptography of the key device, done by BouncyCastle: RSA and SM2 (curve sm2p256v1) keys, PKCS#10 requests,
 * raw and PKCS#7 signatures, public-key encryption (RSA PKCS#1 v1.5; SM2 C1C3C2 in the DER form of GM/T 0009, so a
 * ciphertext followed by padding still decodes) and the two-party RSA threshold split.
 */
public final class MKeyCrypto {
    public static final Provider BC = new BouncyCastleProvider();
    private static final SecureRandom RANDOM = new SecureRandom();

    private MKeyCrypto() {
    }

    public static String b64(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    public static byte[] unb64(String text) {
        return Base64.decode(text, Base64.NO_WRAP);
    }

    public static boolean isSm2(String algorithm) {
        return "SM2".equalsIgnoreCase(algorithm);
    }

    /** A new SM2 key pair, or an RSA pair of keyLen bits (2048 when keyLen is below 1024). */
    public static KeyPair generateKeyPair(String algorithm, int keyLen) throws GeneralSecurityException {
        if (isSm2(algorithm)) {
            KeyPairGenerator g = KeyPairGenerator.getInstance("EC", BC);
            g.initialize(new ECGenParameterSpec("sm2p256v1"), RANDOM);
            return g.generateKeyPair();
        }
        KeyPairGenerator g = KeyPairGenerator.getInstance("RSA", BC);
        g.initialize(keyLen >= 1024 ? keyLen : 2048, RANDOM);
        return g.generateKeyPair();
    }

    /** SM3withSM2 for SM2 keys; SHA256withRSA (SHA1withRSA for the "Alt" signers) for RSA keys. */
    public static String signatureAlgorithm(Key key, boolean alt) {
        if (key instanceof ECKey) {
            return "SM3withSM2";
        }
        return alt ? "SHA1withRSA" : "SHA256withRSA";
    }

    public static PrivateKey privateKey(String pkcs8) throws Exception {
        return BouncyCastleProvider.getPrivateKey(PrivateKeyInfo.getInstance(unb64(pkcs8)));
    }

    public static PublicKey publicKey(byte[] subjectPublicKeyInfo) throws Exception {
        return BouncyCastleProvider.getPublicKey(SubjectPublicKeyInfo.getInstance(subjectPublicKeyInfo));
    }

    public static X509Certificate certificate(String der) throws Exception {
        return (X509Certificate) CertificateFactory.getInstance("X.509", BC)
                .generateCertificate(new ByteArrayInputStream(unb64(der)));
    }

    /** Subject name from the applicant's JSON (User or Enterprise fields). */
    public static X500Name subject(JsonObject applicant) {
        String cn = text(applicant, "userName", text(applicant, "entName", ""));
        String country = text(applicant, "country", "CN");
        X500NameBuilder b = new X500NameBuilder(BCStyle.INSTANCE)
                .addRDN(BCStyle.C, country.matches("[A-Za-z]{2}") ? country.toUpperCase() : "CN");
        addIf(b, BCStyle.ST, text(applicant, "province", ""));
        addIf(b, BCStyle.L, text(applicant, "city", ""));
        addIf(b, BCStyle.O, text(applicant, "org", text(applicant, "entName", "")));
        addIf(b, BCStyle.OU, text(applicant, "unit", text(applicant, "contactUnit", "")));
        addIf(b, BCStyle.CN, cn.isEmpty() ? "unnamed" : cn);
        addIf(b, BCStyle.EmailAddress, text(applicant, "email", ""));
        return b.build();
    }

    private static void addIf(X500NameBuilder b, org.bouncycastle.asn1.ASN1ObjectIdentifier oid, String value) {
        if (!value.isEmpty()) {
            b.addRDN(oid, value);
        }
    }

    private static String text(JsonObject o, String key, String fallback) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() || e.getAsString().isEmpty() ? fallback : e.getAsString();
    }

    /** PKCS#10 request (DER, Base64) for the key pair, signed by its private key. */
    public static String csr(KeyPair keyPair, X500Name subject) throws Exception {
        ContentSigner signer = new JcaContentSignerBuilder(signatureAlgorithm(keyPair.getPrivate(), false))
                .setProvider(BC).build(keyPair.getPrivate());
        return b64(new JcaPKCS10CertificationRequestBuilder(subject, keyPair.getPublic()).build(signer).getEncoded());
    }

    public static byte[] sign(PrivateKey key, byte[] data, boolean alt) throws GeneralSecurityException {
        Signature s = Signature.getInstance(signatureAlgorithm(key, alt), BC);
        s.initSign(key);
        s.update(data);
        return s.sign();
    }

    /** Whether signature is a raw signature of data by the certificate's key (either RSA digest). */
    public static boolean verify(X509Certificate cert, byte[] data, byte[] signature) {
        for (boolean alt : new boolean[] {false, true}) {
            try {
                Signature s = Signature.getInstance(signatureAlgorithm(cert.getPublicKey(), alt), BC);
                s.initVerify(cert.getPublicKey());
                s.update(data);
                if (s.verify(signature)) {
                    return true;
                }
            } catch (Exception e) {
                return false;
            }
        }
        return false;
    }

    /** PKCS#7 SignedData with the signer's certificate; the data inside (attached) or not (detached). */
    public static byte[] signP7(PrivateKey key, X509Certificate cert, byte[] data, boolean attached, boolean alt)
            throws Exception {
        ContentSigner signer = new JcaContentSignerBuilder(signatureAlgorithm(key, alt)).setProvider(BC).build(key);
        CMSSignedDataGenerator gen = new CMSSignedDataGenerator();
        gen.addSignerInfoGenerator(new JcaSignerInfoGeneratorBuilder(
                new JcaDigestCalculatorProviderBuilder().setProvider(BC).build()).build(signer, cert));
        gen.addCertificates(new JcaCertStore(Collections.singletonList(cert)));
        return gen.generate(new CMSProcessableByteArray(data), attached).getEncoded();
    }

    /**
     * Whether a PKCS#7 signature verifies with the certificate it holds, which must be expected (when given);
     * detached signatures against data, attached ones against their own content, which must equal data (when given).
     */
    public static boolean verifyP7(byte[] p7, byte[] data, X509Certificate expected) {
        try {
            CMSSignedData sd = new CMSSignedData(p7);
            if (sd.getSignedContent() == null) {
                sd = new CMSSignedData(new CMSProcessableByteArray(data), p7);
            } else if (data != null && !Arrays.equals((byte[]) sd.getSignedContent().getContent(), data)) {
                return false;
            }
            for (SignerInformation si : sd.getSignerInfos().getSigners()) {
                @SuppressWarnings("unchecked")
                X509CertificateHolder holder = (X509CertificateHolder) sd.getCertificates().getMatches(si.getSID())
                        .iterator().next();
                if (expected != null && !Arrays.equals(holder.getEncoded(), expected.getEncoded())
                        || !si.verify(new JcaSimpleSignerInfoVerifierBuilder().setProvider(BC).build(holder))) {
                    return false;
                }
            }
            return !sd.getSignerInfos().getSigners().isEmpty();
        } catch (Exception e) {
            return false;
        }
    }

    /** Encrypts with the public key: RSA PKCS#1 v1.5, or SM2 in GM/T 0009 DER form. */
    public static byte[] encrypt(PublicKey key, byte[] data) throws Exception {
        if (key instanceof ECKey) {
            SM2Engine engine = new SM2Engine(SM2Engine.Mode.C1C3C2);
            engine.init(true, new ParametersWithRandom(ECUtil.generatePublicKeyParameter(key), RANDOM));
            byte[] c = engine.processBlock(data, 0, data.length);
            ASN1EncodableVector v = new ASN1EncodableVector();
            v.add(new ASN1Integer(new BigInteger(1, Arrays.copyOfRange(c, 1, 33))));
            v.add(new ASN1Integer(new BigInteger(1, Arrays.copyOfRange(c, 33, 65))));
            v.add(new DEROctetString(Arrays.copyOfRange(c, 65, 97)));
            v.add(new DEROctetString(Arrays.copyOfRange(c, 97, c.length)));
            return new DERSequence(v).getEncoded();
        }
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding", BC);
        cipher.init(Cipher.ENCRYPT_MODE, key, RANDOM);
        return cipher.doFinal(data);
    }

    /** Decrypts what encrypt made; bytes after the ciphertext (a caller's padding) are ignored. */
    public static byte[] decrypt(PrivateKey key, byte[] data) throws Exception {
        if (key instanceof ECKey) {
            ASN1Sequence s = (ASN1Sequence) new ASN1InputStream(data).readObject();
            byte[] c1 = new byte[65];
            c1[0] = 4;
            fixed(ASN1Integer.getInstance(s.getObjectAt(0)).getValue(), c1, 1, 32);
            fixed(ASN1Integer.getInstance(s.getObjectAt(1)).getValue(), c1, 33, 32);
            byte[] c3 = ASN1OctetString.getInstance(s.getObjectAt(2)).getOctets();
            byte[] c2 = ASN1OctetString.getInstance(s.getObjectAt(3)).getOctets();
            byte[] c = new byte[65 + c3.length + c2.length];
            System.arraycopy(c1, 0, c, 0, 65);
            System.arraycopy(c3, 0, c, 65, c3.length);
            System.arraycopy(c2, 0, c, 65 + c3.length, c2.length);
            SM2Engine engine = new SM2Engine(SM2Engine.Mode.C1C3C2);
            engine.init(false, ECUtil.generatePrivateKeyParameter(key));
            return engine.processBlock(c, 0, c.length);
        }
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding", BC);
        cipher.init(Cipher.DECRYPT_MODE, key);
        return cipher.doFinal(Arrays.copyOf(data, modulusBytes(((RSAKey) key).getModulus())));
    }

    /** Splits an RSA private exponent in two factors, d = d1 * d2 (mod phi): {d1, d2}. */
    public static BigInteger[] splitRsa(RSAPrivateCrtKey key) {
        BigInteger phi = key.getPrimeP().subtract(BigInteger.ONE).multiply(key.getPrimeQ().subtract(BigInteger.ONE));
        BigInteger d1;
        do {
            d1 = new BigInteger(phi.bitLength() - 1, RANDOM);
        } while (d1.compareTo(BigInteger.valueOf(3)) < 0 || !d1.gcd(phi).equals(BigInteger.ONE));
        return new BigInteger[] {d1, key.getPrivateExponent().multiply(d1.modInverse(phi)).mod(phi)};
    }

    /**
     * in^exponent mod n, as many bytes as n has (the partial steps of the threshold decryption); in holds the
     * number in its first (size of n) bytes, big-endian, anything after is padding.
     */
    public static byte[] rsaPower(byte[] in, BigInteger exponent, BigInteger n) {
        BigInteger c = new BigInteger(1, Arrays.copyOf(in, modulusBytes(n)));
        return fixedBytes(c.modPow(exponent, n), n);
    }

    /** The message inside a PKCS#1 v1.5 encryption block (00 02 PS 00 M). */
    public static byte[] pkcs1Unpad(byte[] block) throws MKeyException {
        if (block.length < 11 || block[0] != 0 || block[1] != 2) {
            throw new MKeyException(app.sof.constant.ResultCode.SAR_ASYM_DEC_FAILED);
        }
        for (int i = 2; i < block.length; i++) {
            if (block[i] == 0) {
                return Arrays.copyOfRange(block, i + 1, block.length);
            }
        }
        throw new MKeyException(app.sof.constant.ResultCode.SAR_ASYM_DEC_FAILED);
    }

    /** value as many big-endian bytes as n has. */
    public static byte[] fixedBytes(BigInteger value, BigInteger n) {
        byte[] out = new byte[modulusBytes(n)];
        fixed(value, out, 0, out.length);
        return out;
    }

    public static int modulusBytes(BigInteger n) {
        return (n.bitLength() + 7) / 8;
    }

    private static void fixed(BigInteger value, byte[] out, int offset, int length) {
        byte[] b = value.toByteArray();
        int n = Math.min(b.length, length);
        Arrays.fill(out, offset, offset + length, (byte) 0);
        System.arraycopy(b, b.length - n, out, offset + length - n, n);
    }
}
