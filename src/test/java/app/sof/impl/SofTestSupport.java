package app.sof.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.quaralia.app.bzt.util.SHA1Util;
import com.renlelio.mkey.sof.entity.ApplyCertResultVo;
import com.renlelio.mkey.sof.entity.ResultVo;
import com.renlelio.mkey.sof.entity.User;

import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

import core.util.common.UserSession;

import stubs.server.PlatformServer;

/**
 * Shared steps of the certificate-SDK tests: the stand-in server with its certificate authority, the SDK
 * initialised for a user, certificates applied for.
 */
public final class SofTestSupport {
    public static final String PIN = "112233";
    public static final String USER = "5f0c3a9e1d2b4c6a8e7f9a0b1c2d3e4f";
    public static final String BUSINESS_NO = "ytggzy-mkey";
    public static final String BUSINESS_KEY = "ytggzy-mkey-key";

    private static PlatformServer server;

    private SofTestSupport() {
    }

    /** A server over the seed data on a free port, saving to a new temporary folder. */
    public static PlatformServer startServer() throws Exception {
        System.setProperty("server.store", Files.createTempDirectory("cert").toString());
        server = new PlatformServer().start(0);
        return server;
    }

    /** Points the app (and so the SDK) at the server of startServer; once per test, the settings are new each time. */
    public static void useServer() {
        UserSession.getInstance().setPlatformUrl(server.base() + "/rest/");
    }

    /** The request signature of MainActivity.initMKey for USER with this business key. */
    public static String signature(String businessKey) {
        return SHA1Util.sha1("busiNo=" + BUSINESS_NO + "&businessUserName=" + USER + "&key=" + businessKey);
    }

    /** The SOF layer with the SDK initialised for USER under the seed business account. */
    public static SofServiceImpl initialize() throws Exception {
        useServer();
        SofServiceImpl sof = new SofServiceImpl();
        sof.setContext(RuntimeEnvironment.getApplication());
        ResultVo[] answer = new ResultVo[1];
        sof.initializeSdk(BUSINESS_NO, USER, signature(BUSINESS_KEY), vo -> answer[0] = vo);
        assertTrue(waitUntil(() -> answer[0] != null));
        assertEquals(answer[0].getResultDesc(), 0, answer[0].getResultCode());
        return sof;
    }

    /** A user certificate in slot certApplyNO for algorithm "RSA", "SM2" or another name (threshold); PIN is set. */
    public static void applyUserCert(SofServiceImpl sof, String certApplyNO, String algorithm) throws Exception {
        sof.createCertOperNoPin(certApplyNO, "Zhang San", algorithm, "SM2".equals(algorithm) ? 256 : 2048, false);
        ApplyCertResultVo[] answer = new ApplyCertResultVo[1];
        sof.applyUserCert(user(), "", 1, PIN, vo -> answer[0] = vo);
        assertTrue(waitUntil(() -> answer[0] != null));
        assertEquals(answer[0].getResultDesc(), 0, answer[0].getResultCode());
    }

    public static User user() {
        User user = new User();
        user.setUserName("Zhang San");
        user.setCardNo("110101199001011234");
        user.setMobile("13800000001");
        user.setEmail("zhangsan@example.com");
        user.setCountry("CN");
        user.setProvince("Shandong");
        user.setCity("Yantai");
        user.setOrg("Yantai Trading Center");
        user.setUnit("Bidding");
        return user;
    }

    /** Runs the main looper with real pauses for the SDK's worker thread until done holds (at most ~30 s). */
    public static boolean waitUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (done.getAsBoolean()) {
                return true;
            }
            Thread.sleep(50);
        }
        return false;
    }
}
