/*
 * Exercises the mobileshieldnewapi bridge as a page would call it. Every request goes through call
 * with a fresh callback id; ok unwraps an answer that is expected to succeed, and answerOf reads
 * one that is expected to fail. Most tests first start MainActivity with the certificate SDK, then
 * select a key slot with getCertOperInstance, apply for a certificate and export it. Later calls
 * such as signing, encryption, PIN changes and renewals then act on the slot selected last. The
 * certificate server is shared by the class, and tearDown clears the static caches that would
 * otherwise carry one test's slot and PIN into the next.
 */
package com.quaralia.app.plugin;

import static com.quaralia.app.bzt.util.CertTestSupport.answerOf;
import static com.quaralia.app.bzt.util.CertTestSupport.result;
import static com.quaralia.ejs.jsbridge.EjsTestSupport.PAGE;
import static com.quaralia.ejs.jsbridge.EjsTestSupport.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.util.Base64;

import com.quaralia.app.StatusTestSupport;
import com.quaralia.app.bzt.util.CertTestSupport;
import com.quaralia.app.bzt.util.CertUitl;
import com.quaralia.app.bzt.util.MobileshieldSDKUtil;
import com.quaralia.app.view.MainActivity;
import com.quaralia.ejs.bean.EJSBean;

import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import app.ejs.fragment.EjsFragment;
import core.config.AppConfig;
import frame.base.security.EncryptUtil;
import stubs.server.PlatformServer;

/**
 * The certificate calls a mobile-shield page makes through mobileshieldnewapi (relayed by MainActivity), against the
 * certificate SDK stand-in and the stand-in server's certificate authority; then the page helpers and their rules.
 */
@RunWith(RobolectricTestRunner.class)
public class MobileshieldNewApiTest {
    /**
     * The API name placed in each prompt URL.
     */
    private static final String API = "mobileshieldnewapi";
    /**
     * Body for applyUserCert: userName becomes the certificate's CN, and the PIN 123456 is the one
     * the later sign and decrypt calls must give.
     */
    private static final String USER_CERT = "{\"month\":\"12\",\"pin\":\"123456\",\"userName\":\"张三\",\"cardType\":\"1\","
            + "\"cardNo\":\"370602199001011234\",\"mobile\":\"13800000000\",\"province\":\"Shandong\",\"city\":\"Yantai\","
            + "\"org\":\"Ytggzy\",\"email\":\"zs@example.com\",\"gender\":\"1\"}";
    private static PlatformServer server;
    private EjsFragment page;
    /**
     * Incremented before each call, so callback ids run 1, 2, 3 within a test and each answer can
     * be matched to its request.
     */
    private int port;

    @BeforeClass
    public static void startServer() throws Exception {
        server = CertTestSupport.startServer();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void setUp() throws Exception {
        CertTestSupport.signIn(server);
        page = open(new EJSBean(PAGE)).fragment;
    }

    @After
    public void tearDown() throws Exception {
        // CertUitl's static operation objects, PIN and cache, plus MainActivity's static callback
        // and activity, outlive a test in the same process, so they are reset here.
        CertUitl.mKeyWithoutPinCache = null;
        CertUitl.certOperWithoutPin = null;
        CertUitl.signatureWithPin = null;
        CertUitl.asymmetricWithPin = null;
        CertUitl.pin = null;
        MobileshieldSDKUtil.temporarycache = "";
        MainActivity.certCallback = null;
        MainActivity.currentActivity = null;
        StatusTestSupport.resetProcess();
    }

    @Test
    public void aCsrBecomesACertificateThePageListsAndReads() throws Exception {
        CertTestSupport.startMainWithSdk();
        X509Certificate cert = applyUserCert("A1", "RSA");
        // After a successful application the PIN is kept encrypted under the guid-zs setting, and
        // the temporary cache that held it during the request is emptied.
        assertEquals(EncryptUtil.encrypt("123456"), AppConfig.getString("guid-zs"));
        assertEquals("", MobileshieldSDKUtil.temporarycache);
        assertTrue(cert.getSubjectX500Principal().getName().contains("CN=张三"));
        // Subject and issuer differ, so the certificate comes from the server's authority and is
        // not self-signed.
        assertNotEquals(cert.getSubjectX500Principal(), cert.getIssuerX500Principal());

        // Hex is the form the page calls report; for example, serial 255 would appear as "ff".
        String serial = cert.getSerialNumber().toString(16);
        JSONArray list = new JSONArray(ok("getCertList", "{}").getString("data"));
        assertEquals(1, list.length());
        assertEquals(serial, list.getJSONObject(0).getString("serial"));
        // getSerialList puts a comma after every serial, so a single certificate gives "serial,".
        assertEquals(serial + ",", ok("getSerialList", "{}").getString("data"));
        JSONObject info = ok("getCertInfo", "{}");
        assertEquals("张三", info.getString("subject_CN"));
        assertEquals(serial, info.getString("serial"));
        assertFalse(info.getString("issuer_CN").isEmpty());
    }

    @Test
    public void signedDataVerifiesTamperedDataDoesNotAndAWrongPinIsRefused() throws Exception {
        CertTestSupport.startMainWithSdk();
        // Each pair gives the key algorithm sent to the bridge and the JCA name used to verify,
        // and the whole flow runs once for RSA and once for SM2.
        for (String[] alg : new String[][]{{"RSA", "SHA256withRSA"}, {"SM2", "SM3withSM2"}}) {
            X509Certificate cert = applyUserCert("S-" + alg[0], alg[0]);
            // Selects the slot applied for just above, by its certApplyNO, so signData signs with
            // that slot's key.
            ok("getSignatureInstance", "{\"certApplyNO\":\"S-" + alg[0] + "\",\"userCN\":\"张三\",\"algorithm\":\"" + alg[0] + "\"}");
            byte[] data = "bid file digest 42".getBytes(StandardCharsets.UTF_8);
            String input = Base64.encodeToString(data, Base64.NO_WRAP);
            byte[] signature = Base64.decode(ok("signData", "{\"inputData\":\"" + input + "\",\"pin\":\"123456\"}")
                    .getString("signData"), Base64.DEFAULT);
            assertTrue(alg[0], verifies(alg[1], cert, data, signature));
            // Changing only the last digit, 42 to 43, must fail verification, which shows that the
            // signature covers the data.
            assertFalse(alg[0], verifies(alg[1], cert, "bid file digest 43".getBytes(StandardCharsets.UTF_8), signature));

            JSONObject refused = answerOf(call("signData", "{\"inputData\":\"" + input + "\",\"pin\":\"000000\"}"));
            assertEquals(0, refused.getInt("code"));
            // A wrong PIN gives bridge code 0 with the SDK's own code "6" inside result; the other
            // refusals below have the same shape.
            assertEquals("6", refused.getJSONObject("result").getString("code"));

            CMSSignedData p7 = new CMSSignedData(Base64.decode(ok("signDataP7",
                    "{\"inputData\":\"" + input + "\",\"pin\":\"123456\"}").getString("signData"), Base64.DEFAULT));
            // signDataP7 returns an attached CMS structure: the signed content is carried inside,
            // and its signer verifies against the issued certificate.
            assertEquals("bid file digest 42", new String((byte[]) p7.getSignedContent().getContent(), StandardCharsets.UTF_8));
            SignerInformation signer = p7.getSignerInfos().getSigners().iterator().next();
            assertTrue(signer.verify(new JcaSimpleSignerInfoVerifierBuilder().setProvider(new BouncyCastleProvider())
                    .build(new X509CertificateHolder(cert.getEncoded()))));
        }
    }

    @Test
    public void dataEncryptedWithTheCertificateDecryptsOnlyWithThePin() throws Exception {
        CertTestSupport.startMainWithSdk();
        X509Certificate cert = applyUserCert("E1", "RSA");
        String certText = Base64.encodeToString(cert.getEncoded(), Base64.NO_WRAP);
        // pubKeyEncrypt and both decrypt calls use the slot chosen here.
        ok("getAsymmetricInstance", "{\"certApplyNO\":\"E1\",\"userCN\":\"张三\",\"algorithm\":\"RSA\"}");
        // the page's parameter and result names of the cipher text are blanked to "" in the first commit
        String sealed = ok("pubKeyEncrypt", "{\"inputData\":\"tender price 1000\",\"cert\":\"" + certText + "\"}").getString("");
        // priKeyDecrypt returns the plain text in outData, while blooenPriKeyDecrypt reports only
        // success, as the string "true" in msg.
        assertEquals("tender price 1000", ok("priKeyDecrypt", "{\"\":\"" + sealed + "\",\"pin\":\"123456\"}").getString("outData"));
        assertEquals("true", ok("blooenPriKeyDecrypt", "{\"\":\"" + sealed + "\",\"pin\":\"123456\"}").getString("msg"));

        JSONObject refused = answerOf(call("priKeyDecrypt", "{\"\":\"" + sealed + "\",\"pin\":\"999999\"}"));
        assertEquals(0, refused.getInt("code"));
        assertEquals("6", refused.getJSONObject("result").getString("code"));
    }

    @Test
    public void thePinIsChangedOnlyWithTheOldOneAndCachedOnAndOff() throws Exception {
        CertTestSupport.startMainWithSdk();
        applyUserCert("P1", "RSA");
        JSONObject refused = answerOf(call("modifyPIN", "{\"oldPin\":\"111111\",\"newPin\":\"654321\"}"));
        assertEquals(0, refused.getInt("code"));
        assertEquals("6", refused.getJSONObject("result").getString("code"));
        ok("modifyPIN", "{\"oldPin\":\"123456\",\"newPin\":\"654321\"}");
        // The stored encrypted PIN follows the change, so later calls must use 654321.
        assertEquals(EncryptUtil.encrypt("654321"), AppConfig.getString("guid-zs"));

        // The cache reads "0" until setPinCacheStatus turns it on.
        assertEquals("0", ok("getPinCacheStatus", "{}").getString("isCache"));
        ok("setPinCacheStatus", "{\"isCache\":\"1\",\"pin\":\"654321\"}");
        JSONObject cached = ok("getPinCacheStatus", "{}");
        assertEquals("1", cached.getString("isCache"));
        assertEquals("654321", cached.getString("pin"));
        // The page gets the cached PIN back in plain form, but CertUitl.pin does not hold that
        // plain value.
        assertNotEquals("654321", CertUitl.pin);
        // Turning the cache on without a pin is refused with code 0.
        assertEquals(0, answerOf(call("setPinCacheStatus", "{\"isCache\":\"1\"}")).getInt("code"));
        ok("setPinCacheStatus", "{\"isCache\":\"0\"}");
        // Turning the cache off also clears the cached PIN, which then reads as "".
        assertEquals("", ok("getPinCacheStatus", "{}").getString("pin"));
    }

    @Test
    public void enterpriseCertificatesAreAppliedForUpdatedDelayedAndReapplied() throws Exception {
        CertTestSupport.startMainWithSdk();
        // isDouble 1 asks for a double-certificate slot, which is why the sign and exchange
        // certificates exported below differ.
        ok("getCertOperInstance", "{\"certApplyNO\":\"ENT\",\"userCN\":\"Acme\",\"algorithm\":\"RSA\",\"algKeyLen\":\"1024\",\"isDouble\":\"1\"}");
        // entName is read under the blanked key ""
        String enterprise = "{\"month\":\"12\",\"pin\":\"111111\",\"\":\"Acme Ltd\",\"entCreditCode\":\"91370600MA3C000000\","
                + "\"contactMan\":\"李四\",\"contactCardType\":\"1\",\"contactGender\":\"2\",\"province\":\"Shandong\"}";
        ok("applyEnterpriseCert", enterprise);
        String sign = ok("exportUserCert", "{}").getString("Cert");
        assertNotEquals(sign, ok("exportExChangeUserCert", "{}").getString("Cert"));
        // For an enterprise application the certificate's CN is the enterprise name, not the user
        // name given to getCertOperInstance.
        assertEquals("Acme Ltd", ok("getCertInfo", "{}").getString("subject_CN"));
        String serial = ok("getCertInfo", "{}").getString("serial");

        // updateCert issues a replacement certificate, so the serial changes.
        ok("updateCert", "{\"pin\":\"111111\",\"month\":\"24\"}");
        String updated = ok("getCertInfo", "{}").getString("serial");
        assertNotEquals(serial, updated);
        String notAfter = ok("getCertInfo", "{}").getString("notAfterTime");
        ok("delayCert", "{\"month\":\"12\",\"parameter\":\"\"}");
        // delayCert extends validity: the new notAfterTime sorts after the old one as a string.
        assertTrue(ok("getCertInfo", "{}").getString("notAfterTime").compareTo(notAfter) > 0);

        // Reapplying sends the original request plus the current certSerial; it yields another new
        // serial and leaves PIN 111111 stored.
        JSONObject again = new JSONObject(enterprise).put("certSerial", updated);
        ok("reApplyEnterpriseCert", again.toString());
        assertNotEquals(updated, ok("getCertInfo", "{}").getString("serial"));
        assertEquals(EncryptUtil.encrypt("111111"), AppConfig.getString("guid-zs"));
    }

    @Test
    public void failuresReachThePage() throws Exception {
        CertTestSupport.startMainWithSdk();
        ok("getCertOperInstance", "{\"certApplyNO\":\"F1\",\"userCN\":\"张三\",\"algorithm\":\"RSA\",\"algKeyLen\":\"1024\",\"isDouble\":\"0\"}");
        assertEquals("没有用户姓名", answerOf(call("applyUserCert", "{\"month\":\"12\",\"pin\":\"123456\"}")).getString("msg"));
        // the PIN of a request that failed is not left in the app's settings
        assertEquals("", AppConfig.getString("temporarycache"));
        // A non-numeric algKeyLen and an unknown certApplyNO are both refused with code 0.
        assertEquals(0, answerOf(call("getCertOperInstance", "{\"certApplyNO\":\"F1\",\"algKeyLen\":\"x\"}")).getInt("code"));
        assertEquals(0, answerOf(call("getSignatureInstance", "{\"certApplyNO\":\"none\"}")).getInt("code"));
        // renewing a slot that holds no certificate fails in the SDK; its code reaches the page through MainActivity
        JSONObject refused = answerOf(call("updateCert", "{\"pin\":\"123456\",\"month\":\"12\"}"));
        assertEquals(0, refused.getInt("code"));
        // The SDK's code here is "2", which tells this failure apart from the "6" of a wrong PIN.
        assertEquals("2", refused.getJSONObject("result").getString("code"));

        applyUserCert("F1", "RSA");
        ok("deleteKey", "{}");
        // After deleteKey the slot lists nothing, returned as an empty JSON array.
        assertEquals("[]", ok("getCertList", "{}").getString("data"));
    }

    @Test
    public void pageHelpersKeepTheFailedUploadListAndCompressImages() throws Exception {
        // This test does not start the SDK, because these helpers work only on settings and
        // images. Saving "a" twice keeps a single entry, so the list reads "a,b" in the order
        // first saved.
        ok("saveUpFailed", "{\"certID\":\"a\",\"listName\":\"upfailed\"}");
        ok("saveUpFailed", "{\"certID\":\"b\",\"listName\":\"upfailed\"}");
        ok("saveUpFailed", "{\"certID\":\"a\",\"listName\":\"upfailed\"}");
        assertEquals("a,b", AppConfig.getString("upfailed"));
        ok("deleteUpFailed", "{\"certID\":\"a\",\"listName\":\"upfailed\"}");
        // Removing "a" from "a,b" leaves "b" with no stray comma.
        assertEquals("b", AppConfig.getString("upfailed"));

        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        String image = "data:image/png;base64," + Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP);
        // A PNG data URL comes back re-encoded as JPEG, with the jpeg data-URL prefix.
        assertTrue(ok("compressImage", "{\"image\":\"" + image + "\"}").getString("image").startsWith("data:image/jpeg;base64,"));
        // A string with no comma, so with no header and payload to split, is answered with the
        // compression-failure message.
        assertEquals("图片压缩失败", answerOf(call("compressImage", "{\"image\":\"no comma\"}")).getString("msg"));
        ok("cleanCacheWithoutAlert", "{}");
    }

    /** The slot's key made, its CSR certified by the server and the certificate kept; the issued certificate. */
    private X509Certificate applyUserCert(String certApplyNO, String algorithm) throws Exception {
        // Key length 1024 with isDouble 0 makes a single-certificate slot, which the applyUserCert
        // and exportUserCert calls below then use.
        ok("getCertOperInstance", "{\"certApplyNO\":\"" + certApplyNO + "\",\"userCN\":\"张三\",\"algorithm\":\"" + algorithm
                + "\",\"algKeyLen\":\"1024\",\"isDouble\":\"0\"}");
        ok("applyUserCert", USER_CERT);
        // The exported certificate is base64 DER, parsed with the platform's X.509 factory.
        byte[] der = Base64.decode(ok("exportUserCert", "{}").getString("Cert"), Base64.DEFAULT);
        return (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(der));
    }

    private static boolean verifies(String algorithm, X509Certificate cert, byte[] data, byte[] signature) throws Exception {
        // The BouncyCastle provider is passed in so that SM3withSM2 is available as well as
        // SHA256withRSA.
        Signature verifier = Signature.getInstance(algorithm, new BouncyCastleProvider());
        verifier.initVerify(cert.getPublicKey());
        verifier.update(data);
        return verifier.verify(signature);
    }

    private JSONObject ok(String method, String json) throws Exception {
        // For calls expected to succeed; use call with answerOf where a refusal is expected.
        return result(call(method, json));
    }

    private String call(String method, String json) throws Exception {
        // Pre-increment makes the first callback id "1".
        return CertTestSupport.call(page, API, String.valueOf(++port), method, json);
    }
}
