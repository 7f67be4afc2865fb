/*
 * Runs the signer objects handed out by MKeyFactory against a platform server that is started once
 * for the class. The PIN test applies an RSA certificate to a slot and signs both raw and as
 * PKCS#7. It verifies each result with the exported certificate, and a wrong PIN must give
 * SAR_PIN_INCORRECT. The second test uses an SM2 certificate and the PIN-less signers, whose
 * results arrive through a SignDataCallBack on another thread, so each call is followed by
 * waitUntil. They must answer SAR_NOT_LOGIN until checkPinValid succeeds.
 */
package com.renlelio.mkey.sof.signature.impl;

import static app.sof.impl.SofTestSupport.PIN;
import static app.sof.impl.SofTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import com.quaralia.app.StatusTestSupport;
import com.renlelio.mkey.sof.entity.SignResultVo;
import com.renlelio.mkey.sof.factory.MKeyFactory;
import com.renlelio.mkey.sof.interfaces.SignDataCallBack;
import com.renlelio.mkey.sof.mkey.MKeyWithPin;
import com.renlelio.mkey.sof.signature.SignatureWithPin;
import com.renlelio.mkey.sof.signature.SignatureWithoutPin;

import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.sof.constant.ResultCode;
import app.sof.impl.SofServiceImpl;
import app.sof.impl.SofTestSupport;
import stubs.server.PlatformServer;

/**
 * The signature implementations the SDK hands out. With a PIN (SignatureWithPinImpl): raw and PKCS#7
 * signatures that verify with the certificate, not on tampered data, and a wrong PIN refused. Without a PIN
 * (SignatureWithoutPinImpl, the "Alt" one): refused until a PIN was verified, then answered through the callback.
 */
@RunWith(RobolectricTestRunner.class)
public class SignatureWithPinImplTest {
    private static final String DATA = "bid 2024-0042: 1 250 000";
    /**
     * Static and shared by both tests, so the server's stored state carries over from one test to
     * the next.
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

    @Test
    public void signedDataVerifiesAndTamperedDataDoesNot() throws Exception {
        SofServiceImpl sof = SofTestSupport.initialize();
        SofTestSupport.applyUserCert(sof, "slot-s", "RSA");
        String cert = sof.createCertOperNoPin("slot-s", null, null, 0, false).exportUserCert();
        SignatureWithPin signature = MKeyFactory.getMKeyWithPinInstance().getSignatureInstance("slot-s", null, null, null);
        assertTrue(signature instanceof SignatureWithPinImpl);

        SignResultVo raw = signature.signData(DATA, PIN);
        assertEquals(0, raw.getResultCode());
        assertTrue(signature.verifySignedData(raw.getSignData(), DATA, cert));
        // Appending one character to the data must make the same signature fail to verify.
        assertFalse(signature.verifySignedData(raw.getSignData(), DATA + "0", cert));
        String p7 = signature.signDataByP7WithByte(DATA.getBytes(StandardCharsets.UTF_8), PIN);
        // The original is passed as Base64 of the UTF-8 bytes, to match the byte-array input given
        // to signDataByP7WithByte.
        assertTrue(signature.verifySignedData(p7, Base64.encodeToString(DATA.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP), cert));

        // A wrong PIN is reported through the result code rather than as an exception.
        assertEquals(ResultCode.SAR_PIN_INCORRECT.getCode(), signature.signData(DATA, "000000").getResultCode());
    }

    @Test
    public void signaturesWithoutPinNeedAVerifiedPin() throws Exception {
        SofServiceImpl sof = SofTestSupport.initialize();
        SofTestSupport.applyUserCert(sof, "slot-n", "SM2");
        String cert = sof.createCertOperNoPin("slot-n", null, null, 0, false).exportUserCert();
        SofTestSupport.initialize();
        MKeyWithPin mKey = MKeyFactory.getMKeyWithPinInstance();
        // The array holds the answer so that the lambda can assign it, since a local variable
        // captured by a lambda must stay effectively final.
        SignResultVo[] answer = new SignResultVo[1];
        SignatureWithoutPin plain = mKey.setContext(new SofServiceImpl.Relay(null, (SignDataCallBack) vo -> answer[0] = vo))
                .getSignatureWithoutPinInstance("slot-n", false);
        assertTrue(plain instanceof SignatureWithoutPinImpl);
        plain.signData(DATA);
        assertTrue(waitUntil(() -> answer[0] != null));
        // The first call comes before any PIN was verified, so a refusal is expected rather than a
        // signature.
        assertEquals(ResultCode.SAR_NOT_LOGIN.getCode(), answer[0].getResultCode());

        assertTrue(sof.checkPinValid(PIN, null));
        // The answer is cleared before each call, so that waitUntil waits for the new answer and
        // not the previous one.
        answer[0] = null;
        plain.signData(DATA);
        assertTrue(waitUntil(() -> answer[0] != null));
        assertTrue(sof.verifySignatureWithCert(answer[0].getSignData(), DATA, cert));

        answer[0] = null;
        // The flag true selects the Alt implementation, and the test relies on the relay set on
        // mKey above to deliver its answer into answer[0].
        SignatureWithoutPin alt = mKey.getSignatureWithoutPinInstance("slot-n", true);
        assertTrue(alt instanceof SignatureWithoutPinAltImpl);
        alt.signDataByP7(DATA);
        assertTrue(waitUntil(() -> answer[0] != null));
        assertTrue(sof.verifySignatureWithCert(answer[0].getSignData(), DATA, cert));
        // The same P7 signature must not verify for different data.
        assertFalse(sof.verifySignatureWithCert(answer[0].getSignData(), "other", cert));
    }
}
