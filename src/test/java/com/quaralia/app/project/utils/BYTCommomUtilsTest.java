package com.quaralia.app.project.utils;

import static com.quaralia.ejs.jsbridge.EjsTestSupport.PAGE;
import static com.quaralia.ejs.jsbridge.EjsTestSupport.answer;
import static com.quaralia.ejs.jsbridge.EjsTestSupport.lastJs;
import static com.quaralia.ejs.jsbridge.EjsTestSupport.open;
import static com.quaralia.ejs.jsbridge.EjsTestSupport.prompt;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.quaralia.app.StatusTestSupport;
import com.quaralia.ejs.bean.EJSBean;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.ejs.fragment.EjsFragment;

/** The bidding request token (HMAC-SHA1 over the expiry time); its client id and secret are blanked in the app. */
@RunWith(RobolectricTestRunner.class)
public class BYTCommomUtilsTest {

    @After
    public void tearDown() throws Exception {
        StatusTestSupport.resetProcess();
    }

    /** With the blanked secret: the bidding page's getToken gets its fail answer instead of a token-less success. */
    @Test
    public void blankSecretFailsTheBiddingPage() {
        EjsFragment page = open(new EJSBean(PAGE)).fragment;
        prompt(page, "EpointJSBridge://jjejsapi:1/getToken?{}");
        assertEquals(answer("1", 0, "no bidding token (empty HMAC key)", "{}"), lastJs(page));
    }

    /** Rule: the token is "<id>@<HMAC-SHA1 of the Base64 expiry seconds>@<Base64 expiry seconds>", URL-safe, 2 min ahead. */
    @Test
    public void tokenIsSignedExpiryTime() throws Exception {
        String token = BYTCommomUtils.getToken("app-1", "secret");
        String[] parts = token.split("@");
        assertEquals("app-1", parts[0]);
        String time = parts[2].replace("-", "+").replace("_", "/");
        long expiry = Long.parseLong(new String(Base64.getMimeDecoder().decode(time), StandardCharsets.UTF_8));
        long inTwoMinutes = System.currentTimeMillis() / 1000 + 120;
        assertTrue(Math.abs(expiry - inTwoMinutes) <= 2);
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec("secret".getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
        byte[] expected = mac.doFinal(time.getBytes(StandardCharsets.UTF_8));
        assertArrayEquals(expected, Base64.getMimeDecoder().decode(parts[1].replace("-", "+").replace("_", "/")));
    }

    /** Rule: the certificate-app QR call keeps its token-less request: getBztToken answers null, no exception. */
    @Test
    public void bztTokenIsNullWithBlankSecret() {
        assertNull(BYTCommomUtils.getBztToken());
    }
}
