/*
 * Robolectric tests that drive the key-pair session end to end against one PlatformServer started
 * for the whole class. In each test the session helper initializes the service, applies for a
 * certificate in the test's own slot and exports it. The test then encrypts with that certificate,
 * decrypts with the PIN, and checks both the result and the code left in LastResult. The threshold
 * test also reads what the server stored, then replaces one of its handlers so that decryption
 * fails.
 */
package app.crypto.pin;

import static app.sof.impl.SofTestSupport.PIN;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.quaralia.app.StatusTestSupport;
import com.renlelio.mkey.sof.factory.MKeyFactory;
import com.renlelio.mkey.sof.mkey.MKeyWithPin;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import app.sof.constant.LastResult;
import app.sof.constant.ResultCode;
import app.sof.core.sdk.cert.KeyPairSession;
import app.sof.impl.SofServiceImpl;
import app.sof.impl.SofTestSupport;
import stubs.server.PlatformServer;

/**
 * Public-key encryption and PIN-checked private-key decryption (BasePinCipher through DefaultPinCipher, as the
 * SDK's key-pair session uses it) for RSA, SM2 and the threshold scheme, whose decryption needs the server's share;
 * a wrong PIN is refused with its result code in LastResult.
 */
@RunWith(RobolectricTestRunner.class)
public class DefaultPinCipherTest {
    private static final String TEXT = "投标保证金 12 000.00";
    /**
     * Shared by all tests for certificate application and threshold shares. It is started once
     * before the class and stopped once after it.
     */
    private static PlatformServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = SofTestSupport.startServer();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @After
    public void tearDown() throws Exception {
        StatusTestSupport.resetProcess();
    }

    /** The certificate of the slot and its key-pair session, after applying for a certificate with algorithm. */
    private static KeyPairSession session(String slot, String algorithm, String[] cert) throws Exception {
        // Every call initializes the service again, so each test gets its own session.
        SofServiceImpl sof = SofTestSupport.initialize();
        SofTestSupport.applyUserCert(sof, slot, algorithm);
        // The exported certificate comes back through the one-element array, because the return
        // value is the session.
        cert[0] = sof.createCertOperNoPin(slot, null, null, 0, false).exportExChangeUserCert();
        return sof.createKeyStore(slot, null, null);
    }

    @Test
    public void rsaAndSm2RoundTrip() throws Exception {
        for (String algorithm : new String[] {"RSA", "SM2"}) {
            String[] cert = new String[1];
            // A separate slot per algorithm keeps the RSA and SM2 certificates apart within one
            // run.
            KeyPairSession keys = session("slot-" + algorithm, algorithm, cert);
            String cipher = keys.encrypt(cert[0], TEXT);
            assertNotNull(algorithm, cipher);
            // The algorithm is the assertion message, so a failure names the loop pass it came
            // from.
            assertEquals(algorithm, TEXT, keys.decrypt(cipher, PIN));
        }
        // the PIN never reaches the log
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // Every log item written during both round trips is scanned, and its tag is used as
            // the failure message.
            assertFalse(item.tag, item.msg.contains(PIN));
        }
    }

    @Test
    public void wrongPinIsRefused() throws Exception {
        String[] cert = new String[1];
        KeyPairSession keys = session("slot-pin", "RSA", cert);
        String cipher = keys.encrypt(cert[0], TEXT);
        // A wrong PIN gives null, not an exception. The cause is then read both from LastResult
        // and from the MKeyWithPin instance's last error.
        assertNull(keys.decrypt(cipher, "000000"));
        assertEquals(ResultCode.SAR_PIN_INCORRECT.getCode(), LastResult.resultCode);
        MKeyWithPin mKey = MKeyFactory.getMKeyWithPinInstance();
        assertEquals(ResultCode.SAR_PIN_INCORRECT.getCode(), mKey.getLastError().getResultCode());
        // The correct PIN still decrypts after the failed try.
        assertEquals(TEXT, keys.decrypt(cipher, PIN));
    }

    @Test
    public void textTooLongForTheKeyIsNotEncrypted() throws Exception {
        String[] cert = new String[1];
        KeyPairSession keys = session("slot-long", "RSA", cert);
        // 300 bytes are more than one RSA-2048 block holds
        assertNull(keys.encrypt(cert[0], new String(new char[300]).replace('\0', 'x')));
        // The oversized plaintext yields null, with SAR_ASYM_ENC_FAILED in LastResult.
        assertEquals(ResultCode.SAR_ASYM_ENC_FAILED.getCode(), LastResult.resultCode);
    }

    @Test
    public void thresholdDecryptionAsksTheServerForItsShare() throws Exception {
        String[] cert = new String[1];
        KeyPairSession keys = session("slot-t", "THRESHOLD", cert);
        String cipher = keys.encrypt(cert[0], TEXT);
        assertEquals(TEXT, keys.decrypt(cipher, PIN));
        // After a successful threshold decryption, exactly one entry is kept under certthreshold.
        JsonObject shares = server.store.get("certthreshold").getAsJsonObject();
        assertEquals(1, shares.size());

        // From here on the server answers mcertThresholdDecrypt with error 1024, so the same
        // ciphertext that just decrypted now yields null.
        server.register("mcertThresholdDecrypt", r -> {
            throw new PlatformServer.RestException(1024, "unknown threshold share");
        });
        assertNull(keys.decrypt(cipher, PIN));
        // Only a non-OK code is required here; the exact code is not pinned.
        assertTrue(LastResult.resultCode != ResultCode.SAR_OK.getCode());
    }
}
