/*
 * Checks that the services hand out StubSofService as the encryption API and that its random
 * generator fills bytes in a fixed pattern. It then runs one encryption and two decryptions
 * through a KeyPairSession and reads the operation log with UserLogQuery. Earlier steps such as
 * initialisation and certificate application may already have logged entries. The test therefore
 * counts the entries first and checks only the three that follow.
 */
package app.sof.impl;

import static app.sof.impl.SofTestSupport.PIN;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.quaralia.app.StatusTestSupport;
import com.renlelio.mkey.sof.entity.UserLogInfo;

import java.util.List;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.sof.constant.CryptoConfig;
import app.sof.core.sdk.cert.KeyPairSession;
import app.sof.core.sdk.service.registry.provider.LogRepositoryProvider;
import stubs.server.PlatformServer;

/**
 * The key device is the first commit's StubSofService (answering 0 without a device where the SDK adds no
 * cryptography), and UserLogQuery lists the key operations the cipher logged: a successful encryption and a
 * decryption refused for a wrong PIN.
 */
@RunWith(RobolectricTestRunner.class)
public class UserLogQueryTest {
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
    public void deviceIsTheStubAndOperationsAreLogged() throws Exception {
        assertTrue(LogRepositoryProvider.getServices().getEncryptionApi() instanceof StubSofService);
        StubSofService device = new StubSofService();
        byte[] random = new byte[4];
        // Asking for 4 bytes returns 0 and fills 0, 1, 2, 3, a counting sequence that the test can
        // assert exactly.
        assertEquals(0, device.generateRandom(1L, null, 4, random, 4));
        assertArrayEquals(new byte[] {0, 1, 2, 3}, random);

        SofServiceImpl sof = SofTestSupport.initialize();
        SofTestSupport.applyUserCert(sof, "slot-l", "RSA");
        // Reopens slot-l with no name, algorithm or key size to export the certificate applied for
        // just above.
        String cert = sof.createCertOperNoPin("slot-l", null, null, 0, false).exportUserCert();
        KeyPairSession keys = sof.createKeyStore("slot-l", null, null);
        // Baseline count, so that entries already logged do not matter.
        int before = new UserLogQuery().fetchLogs().size();
        String cipher = keys.encrypt(cert, "x");
        // The wrong PIN makes this decryption fail; it is still logged, with status 2.
        keys.decrypt(cipher, "000000");
        keys.decrypt(cipher, PIN);

        List<UserLogInfo> logs = new UserLogQuery().fetchLogs();
        // Three new entries in call order: the encryption with status 1, the refused decryption
        // with status 2, then the successful decryption with status 1.
        assertEquals(before + 3, logs.size());
        assertEquals(CryptoConfig.OP_ENCRYPT, logs.get(before).opCode);
        assertEquals(1, logs.get(before).status);
        assertEquals(CryptoConfig.OP_DECRYPT, logs.get(before + 1).opCode);
        assertEquals(2, logs.get(before + 1).status);
        assertEquals(1, logs.get(before + 2).status);
    }
}
