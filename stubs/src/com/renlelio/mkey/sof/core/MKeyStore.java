/* Stand-in for the mobile-key certificate SDK (com.renlelio.mkey.sof), which no registry serves. */
package com.renlelio.mkey.sof.core;

import android.content.Context;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import app.sof.constant.ResultCode;

/**
 * The soft key of one user (the SDK's "mobile key"): a JSON file in the app's private files holding, per
 * certificate slot (certApplyNO), the private keys and the certificates the authority issued, plus the PIN
 * (salted SHA-256) with its retry counter. The store opened last by MKeyWithPin.initialize is the current one.
 */
public final class MKeyStore {
    public static final int MAX_RETRIES = 6;
    private static final Gson GSON = new Gson();
    private static MKeyStore current;
    private static Context appContext;

    /** One certificate slot: keys (PKCS#8, Base64), certificates (DER, Base64), threshold part of the encryption key. */
    public static class Entry {
        public String certApplyNO;
        public String userCN;
        public String algorithm;
        public int keyLen;
        public boolean isDouble;
        public long keyId;
        public String certType;
        public String signKey;
        public String signCert;
        public String encKey;
        public String encCert;
        public String thresholdNo;
        public String thresholdN;
        public String thresholdE;
        public String thresholdD1;
        public String pendingKey;

        /** Algorithm in upper case ("RSA" when none; neither RSA nor SM2: threshold), key length, two certificates. */
        public void setKeyParameters(String algorithm, int keyLen, boolean isDouble) {
            this.algorithm = algorithm == null || algorithm.isEmpty() ? "RSA" : algorithm.toUpperCase(Locale.ROOT);
            this.keyLen = keyLen;
            this.isDouble = isDouble;
        }

        public boolean isThreshold() {
            return !"RSA".equalsIgnoreCase(algorithm) && !MKeyCrypto.isSm2(algorithm);
        }
    }

    private transient File file;
    private transient String unlockedPin;
    public String userId;
    public String businessNo;
    private String pinSalt;
    private String pinHash;
    private int pinRetries = MAX_RETRIES;
    private long lastKeyId;
    private Map<String, Entry> entries = new LinkedHashMap<>();
    private Map<String, String> appPins = new HashMap<>();

    /** Keeps the application context (files, resources) for the SDK. */
    public static synchronized void attach(Context context) {
        appContext = context.getApplicationContext() == null ? context : context.getApplicationContext();
    }

    /** Opens (or creates) the key of userId and makes it the current one. */
    public static synchronized MKeyStore open(Context context, String userId, String businessNo) {
        attach(context);
        File file = new File(new File(appContext.getFilesDir(), "mkey"), userId.replaceAll("[^A-Za-z0-9_-]", "_") + ".json");
        MKeyStore store = null;
        if (file.exists()) {
            try (Reader r = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
                store = GSON.fromJson(r, MKeyStore.class);
            } catch (Exception e) {
                store = null;
            }
        }
        if (store == null) {
            store = new MKeyStore();
        }
        store.file = file;
        store.userId = userId;
        store.businessNo = businessNo;
        current = store;
        return store;
    }

    /** The key opened last, or null before MKeyWithPin.initialize. */
    public static synchronized MKeyStore current() {
        return current;
    }

    /** The current key; SAR_NOT_INITIALIZED when there is none. */
    public static MKeyStore require() throws MKeyException {
        MKeyStore store = current();
        if (store == null) {
            throw new MKeyException(ResultCode.SAR_NOT_INITIALIZED);
        }
        return store;
    }

    public static synchronized Context context() {
        return appContext;
    }

    /** The slot certApplyNO (made when it is new); one without a certificate takes these key parameters. */
    public synchronized Entry slot(String certApplyNO, String userCN, String algorithm, int keyLen, boolean isDouble) {
        Entry e = entries.get(String.valueOf(certApplyNO));
        if (e == null) {
            e = new Entry();
            e.certApplyNO = String.valueOf(certApplyNO);
            e.userCN = userCN;
            e.keyId = ++lastKeyId;
            entries.put(e.certApplyNO, e);
        }
        if (e.signCert == null) {
            e.setKeyParameters(algorithm, keyLen, isDouble);
        }
        return e;
    }

    /** The slot certApplyNO when it holds a certificate; with a null or empty number the first such slot. */
    public synchronized Entry certified(String certApplyNO) {
        for (Entry e : entries.values()) {
            if (e.signCert != null && (certApplyNO == null || certApplyNO.isEmpty() || e.certApplyNO.equals(certApplyNO))) {
                return e;
            }
        }
        return null;
    }

    public synchronized Entry byKeyId(long keyId) {
        for (Entry e : entries.values()) {
            if (e.keyId == keyId) {
                return e;
            }
        }
        return null;
    }

    public synchronized List<Entry> certifiedEntries() {
        List<Entry> list = new ArrayList<>();
        for (Entry e : entries.values()) {
            if (e.signCert != null) {
                list.add(e);
            }
        }
        return list;
    }

    /** Deletes every key, certificate and the PIN. */
    public synchronized void clear() {
        entries.clear();
        appPins.clear();
        pinHash = null;
        unlockedPin = null;
        pinRetries = MAX_RETRIES;
        save();
    }

    /** Sets a new PIN (after an application or a verified change) and unlocks the key with it. */
    public synchronized void setPin(String pin) {
        byte[] salt = new byte[16];
        new SecureRandom().nextBytes(salt);
        pinSalt = MKeyCrypto.b64(salt);
        pinHash = hash(pin);
        pinRetries = MAX_RETRIES;
        unlockedPin = pin;
        save();
    }

    /**
     * Checks the PIN: success unlocks the key for the no-PIN signers and resets the retries; a wrong PIN costs a
     * retry and after MAX_RETRIES the key is locked.
     */
    public synchronized void verifyPin(String pin) throws MKeyException {
        if (pinHash == null) {
            throw new MKeyException(ResultCode.SAR_CERT_NOT_EXIST);
        }
        if (pinRetries <= 0) {
            throw new MKeyException(ResultCode.SAR_PIN_LOCKED);
        }
        if (pin == null || !pinHash.equals(hash(pin))) {
            pinRetries--;
            save();
            throw new MKeyException(pinRetries <= 0 ? ResultCode.SAR_PIN_LOCKED.getCode() : ResultCode.SAR_PIN_INCORRECT.getCode(),
                    pinRetries <= 0 ? ResultCode.SAR_PIN_LOCKED.getDesc() : ResultCode.SAR_PIN_INCORRECT.getDesc() + ", " + pinRetries + " retries left");
        }
        pinRetries = MAX_RETRIES;
        unlockedPin = pin;
        save();
    }

    /** The PIN verified last in this process (the key's "logged in" state), or null. */
    public synchronized String unlockedPin() {
        return unlockedPin;
    }

    public synchronized String appPin(String certId) {
        return appPins.get(String.valueOf(certId));
    }

    public synchronized void setAppPin(String certId, String pin) {
        appPins.put(String.valueOf(certId), pin);
        save();
    }

    private String hash(String pin) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            md.update(MKeyCrypto.unb64(pinSalt));
            return MKeyCrypto.b64(md.digest(pin.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public synchronized void save() {
        file.getParentFile().mkdirs();
        try (Writer w = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
            GSON.toJson(this, w);
        } catch (Exception e) {
            throw new IllegalStateException("cannot save the key store " + file, e);
        }
    }
}
