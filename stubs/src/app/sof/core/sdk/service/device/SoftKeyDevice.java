/* Stand-in for the mobile-key certificate SDK (com.renlelio.mkey.sof), which no registry serves. */
package app.sof.core.sdk.service.device;

import com.renlelio.mkey.sof.core.MKeyCrypto;
import com.renlelio.mkey.sof.core.MKeyException;
import com.renlelio.mkey.sof.core.MKeyStore;

import java.math.BigInteger;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.interfaces.ECKey;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import app.sof.constant.KeyResultCode;
import app.sof.impl.StubSofService;

/**
 * The key device: the first commit's StubSofService (every other call answers 0 without a device) with the calls of
 * BasePinCipher done for real over the current soft key (MKeyStore), the handle being a slot's keyId and the name
 * the PIN. Outputs are written at the start of the caller's array, the rest zero-filled (lengths cannot flow
 * back through the boxed arguments). Threshold keys: the device holds d1 of the RSA exponent d = d1 * d2 and the
 * server d2; decryptEnvelope blinds the ciphertext (c * r^e)^d1 = T1, the server answers T2 = T1^d2 = m * r, and
 * decryptWithParams unblinds and removes the PKCS#1 padding.
 */
public class SoftKeyDevice extends StubSofService {
    private final Map<Long, BigInteger> blinds = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();

    @Override
    public int exportRsaPublicKey(Long handle, boolean signFlag, byte[] keyData, Integer keyLen) {
        return exportPublicKey(handle, signFlag, keyData, false);
    }

    @Override
    public int exportEccPublicKey(Long handle, boolean signFlag, byte[] keyData, Integer keyLen) {
        return exportPublicKey(handle, signFlag, keyData, true);
    }

    /** RSA private-key decryption (the encryption key, or the only key). */
    @Override
    public int decryptData(Long handle, String pin, byte[] data, int dataLen, byte[] out, Integer outLen) {
        return decrypt(handle, pin, data, dataLen, out);
    }

    /** SM2 private-key decryption. */
    @Override
    public int decryptWithKey(Long handle, String pin, byte[] data, int dataLen, byte[] out, Integer outLen) {
        return decrypt(handle, pin, data, dataLen, out);
    }

    /** Threshold decryption, the device's part: T1 of the blinded ciphertext. */
    @Override
    public int decryptEnvelope(Long handle, String pin, byte[] data, int dataLen, byte[] out, Integer outLen) {
        try {
            MKeyStore.Entry e = unlock(handle, pin);
            BigInteger n = new BigInteger(e.thresholdN, 16);
            BigInteger r;
            do {
                r = new BigInteger(n.bitLength() - 1, random);
            } while (r.compareTo(BigInteger.ONE) <= 0 || !r.gcd(n).equals(BigInteger.ONE));
            BigInteger c = new BigInteger(1, Arrays.copyOf(data, Math.min(dataLen, MKeyCrypto.modulusBytes(n))));
            BigInteger blinded = c.multiply(r.modPow(new BigInteger(e.thresholdE, 16), n)).mod(n);
            blinds.put(handle, r);
            return write(MKeyCrypto.rsaPower(MKeyCrypto.fixedBytes(blinded, n), new BigInteger(e.thresholdD1, 16), n), out);
        } catch (MKeyException ex) {
            return ex.code;
        } catch (Exception ex) {
            return KeyResultCode.SAR_FAIL.getCode();
        }
    }

    /** Threshold decryption, the final step: params = the server's T2. */
    @Override
    public int decryptWithParams(Long handle, String pin, byte[] data, int dataLen, byte[] params, int paramsLen, byte[] out,
            Integer outLen) {
        try {
            MKeyStore.Entry e = unlock(handle, pin);
            BigInteger r = blinds.remove(handle);
            if (r == null || params == null) {
                return KeyResultCode.SAR_INVALIDPARAMERR.getCode();
            }
            BigInteger n = new BigInteger(e.thresholdN, 16);
            BigInteger block = new BigInteger(1, Arrays.copyOf(params, paramsLen)).multiply(r.modInverse(n)).mod(n);
            return write(MKeyCrypto.pkcs1Unpad(MKeyCrypto.fixedBytes(block, n)), out);
        } catch (MKeyException ex) {
            return ex.code;
        } catch (Exception ex) {
            return KeyResultCode.SAR_FAIL.getCode();
        }
    }

    /** Encryption with a public key (SubjectPublicKeyInfo), RSA. */
    @Override
    public int encrypt(byte[] key, int keyLen, byte[] data, int dataLen, byte[] out, Integer outLen) {
        return encryptWith(key, keyLen, data, dataLen, out);
    }

    /** Encryption with a public key (SubjectPublicKeyInfo), SM2. */
    @Override
    public int encryptFinal(byte[] key, int keyLen, byte[] data, int dataLen, byte[] out, Integer outLen) {
        return encryptWith(key, keyLen, data, dataLen, out);
    }

    @Override
    public int verifyPin(Long handle, String pin, Integer retryCount) {
        try {
            unlock(handle, pin);
            return KeyResultCode.SAR_OK.getCode();
        } catch (MKeyException ex) {
            return ex.code;
        }
    }

    @Override
    public int changePin(Long handle, String oldPin, String newPin, Integer retryCount) {
        try {
            unlock(handle, oldPin);
            MKeyStore.require().setPin(newPin);
            return KeyResultCode.SAR_OK.getCode();
        } catch (MKeyException ex) {
            return ex.code;
        }
    }

    private int exportPublicKey(Long handle, boolean signFlag, byte[] out, boolean ecc) {
        try {
            MKeyStore.Entry e = entry(handle);
            String cert = signFlag || e.encCert == null ? e.signCert : e.encCert;
            PublicKey key = MKeyCrypto.certificate(cert).getPublicKey();
            if (key instanceof ECKey != ecc) {
                return KeyResultCode.SAR_KEYNOTFOUNDERR.getCode();
            }
            byte[] encoded = key.getEncoded();
            Arrays.fill(out, (byte) 0);
            System.arraycopy(encoded, 0, out, 0, Math.min(encoded.length, out.length));
            return KeyResultCode.SAR_OK.getCode();
        } catch (MKeyException ex) {
            return ex.code;
        } catch (Exception ex) {
            return KeyResultCode.SAR_FAIL.getCode();
        }
    }

    private int decrypt(Long handle, String pin, byte[] data, int dataLen, byte[] out) {
        try {
            MKeyStore.Entry e = unlock(handle, pin);
            String key = e.encKey != null ? e.encKey : e.encCert == null ? e.signKey : null;
            if (key == null) {
                return KeyResultCode.SAR_KEYNOTFOUNDERR.getCode();
            }
            return write(MKeyCrypto.decrypt(MKeyCrypto.privateKey(key), Arrays.copyOf(data, dataLen)), out);
        } catch (MKeyException ex) {
            return ex.code;
        } catch (Exception ex) {
            return KeyResultCode.SAR_FAIL.getCode();
        }
    }

    private int encryptWith(byte[] key, int keyLen, byte[] data, int dataLen, byte[] out) {
        try {
            return write(MKeyCrypto.encrypt(MKeyCrypto.publicKey(Arrays.copyOf(key, keyLen)), Arrays.copyOf(data, dataLen)), out);
        } catch (Exception ex) {
            return KeyResultCode.SAR_FAIL.getCode();
        }
    }

    private static MKeyStore.Entry entry(Long handle) throws MKeyException {
        MKeyStore.Entry e = handle == null ? null : MKeyStore.require().byKeyId(handle);
        if (e == null || e.signCert == null) {
            throw new MKeyException(KeyResultCode.SAR_KEYNOTFOUNDERR.getCode(), "no key " + handle);
        }
        return e;
    }

    private static MKeyStore.Entry unlock(Long handle, String pin) throws MKeyException {
        MKeyStore.Entry e = entry(handle);
        try {
            MKeyStore.require().verifyPin(pin);
        } catch (MKeyException ex) {
            throw new MKeyException(KeyResultCode.SAR_PIN_INCORRECT.getCode(), ex.getMessage());
        }
        return e;
    }

    private static int write(byte[] result, byte[] out) {
        if (result.length > out.length) {
            return KeyResultCode.SAR_BUFFER_TOO_SMALL.getCode();
        }
        Arrays.fill(out, (byte) 0);
        System.arraycopy(result, 0, out, 0, result.length);
        return KeyResultCode.SAR_OK.getCode();
    }
}
