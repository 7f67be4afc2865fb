/*
 * Runs the SOF layer end to end against a local platform server, with SofTestSupport.initialize
 * bringing the SDK up for the test user. createCertOperNoPin picks a key slot, algorithm and key
 * size, and the later calls in the test work on that slot. One test checks the CSR with Bouncy
 * Castle, applies for a certificate and signs text both directly and through a callback. Another
 * checks that a wrong PIN is refused and that revocation works. The last shows initialisation
 * failing when the request signature is built from a wrong business key.
 */
package app.sof.impl;

import static app.sof.impl.SofTestSupport.PIN;
import static app.sof.impl.SofTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.renlelio.mkey.sof.entity.ApplyCertResultVo;
import com.renlelio.mkey.sof.entity.ResultVo;
import com.renlelio.mkey.sof.entity.SignResultVo;

import org.bouncycastle.pkcs.PKCS10CertificationRequest;
import org.bouncycastle.pkcs.jcajce.JcaPKCS10CertificationRequest;
import org.bouncycastle.operator.jcajce.JcaContentVerifierProviderBuilder;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Base64;

import com.quaralia.app.StatusTestSupport;

import app.sof.constant.ResultCode;
import stubs.server.PlatformServer;

/**
 * The SOF layer (SofFactory, CertOperations, SignOperations over the certificate SDK): a CSR, a certificate
 * issued by the stand-in authority, signatures that verify (and not on tampered data), the PIN check, revocation;
 * the business-account gate of initialisation.
 */
@RunWith(RobolectricTestRunner.class)
public class SofServiceImplTest {
    /**
     * Started once for the class; every test's SDK is pointed at it.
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
    public void csrBecomesCertificateAndSignaturesVerify() throws Exception {
        SofServiceImpl sof = SofTestSupport.initialize();
        assertTrue(sof.isInitialized());
        String[] csr = new String[1];
        // Must come before genUserCsr: it selects slot-1, RSA and a 2048-bit key, and the CSR is
        // generated for that key.
        sof.createCertOperNoPin("slot-1", "Zhang San", "RSA", 2048, false);
        sof.genUserCsr(SofTestSupport.user(), (vo, request) -> csr[0] = request);
        // CSR generation answers on a callback, so the test waits, pumping the main looper.
        assertTrue(waitUntil(() -> csr[0] != null));
        // The callback delivers the CSR as Base64-encoded DER, so it is decoded before it is
        // parsed.
        PKCS10CertificationRequest request = new JcaPKCS10CertificationRequest(Base64.getDecoder().decode(csr[0]));
        // Verifying the request's signature with the public key inside it shows the CSR was signed
        // by the matching private key.
        assertTrue(request.isSignatureValid(new JcaContentVerifierProviderBuilder().build(request.getSubjectPublicKeyInfo())));
        assertTrue(request.getSubject().toString().contains("CN=Zhang San"));

        SofTestSupport.applyUserCert(sof, "slot-1", "RSA");
        assertEquals(1, sof.getDefaultCert().getCertList().size());
        // With null, getCertSerial returns the same serial as the only certificate in the list.
        assertEquals(sof.getDefaultCert().getCertList().get(0).getSerial(), sof.getCertSerial(null));

        SignResultVo signed = sof.signText("contract 42", PIN);
        assertEquals(0, signed.getResultCode());
        assertTrue(sof.verifySignature(signed.getSignData(), "contract 42"));
        // A signature over "contract 42" must fail for text that differs by one character.
        assertFalse(sof.verifySignature(signed.getSignData(), "contract 43"));
        SignResultVo[] async = new SignResultVo[1];
        // The same signing, but with the result delivered on a callback.
        sof.signStringWithCert("contract 42", vo -> async[0] = vo);
        assertTrue(waitUntil(() -> async[0] != null));
        assertTrue(sof.verifySignature(async[0].getSignData(), "contract 42"));
    }

    @Test
    public void wrongPinIsRefusedAndRevocationEmptiesTheKey() throws Exception {
        SofServiceImpl sof = SofTestSupport.initialize();
        // An SM2 slot, so the same PIN checks run for the second algorithm with a 256-bit key.
        SofTestSupport.applyUserCert(sof, "slot-2", "SM2");
        assertFalse(sof.checkPinValid("000000", null));
        assertTrue(sof.checkPinValid(PIN, null));
        // Signing with the wrong PIN returns the PIN error code in the result instead of a
        // signature.
        assertEquals(ResultCode.SAR_PIN_INCORRECT.getCode(), sof.signText("x", "000000").getResultCode());

        ApplyCertResultVo[] revoked = new ApplyCertResultVo[1];
        // Revocation answers asynchronously; result code 0 is success, after which the default
        // certificate list is empty.
        sof.revokeCert(0, PIN, vo -> revoked[0] = vo);
        assertTrue(waitUntil(() -> revoked[0] != null));
        assertEquals(0, revoked[0].getResultCode());
        assertTrue(sof.getDefaultCert().getCertList().isEmpty());
    }

    @Test
    public void initialisationNeedsTheBusinessKey() throws Exception {
        // Only points the app at the server; unlike initialize, the SDK is initialised here by
        // hand with a bad signature.
        SofTestSupport.useServer();
        SofServiceImpl sof = new SofServiceImpl();
        sof.setContext(RuntimeEnvironment.getApplication());
        ResultVo[] answer = new ResultVo[1];
        // The request is signed with a key the server's business account does not use, so it is
        // refused, and the SDK reports that as SAR_NET_ERR.
        sof.initializeSdk(SofTestSupport.BUSINESS_NO, SofTestSupport.USER, SofTestSupport.signature("guessed"), vo -> answer[0] = vo);
        assertTrue(waitUntil(() -> answer[0] != null));
        assertEquals(ResultCode.SAR_NET_ERR.getCode(), answer[0].getResultCode());
        assertFalse(sof.isInitialized());
        // An init result is kept even when initialisation fails.
        assertNotNull(sof.getInitResult());
    }
}
