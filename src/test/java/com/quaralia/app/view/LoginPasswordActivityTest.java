/*
 * Exercises the password page under Robolectric against a local PlatformServer. open() launches
 * the page for an account with the isFace and isReliableDevice flags set, click() presses a view
 * and drains the main looper, and waitForStart reports the next started activity. One test signs
 * in with a password. Another checks that a wrong password shows the server's message and that a
 * new device is sent to the device check instead of being signed in. A third registers a face
 * provider on the bridge so the face button signs in. resetProcess after each test clears the
 * session and config that sign-in writes.
 */
package com.quaralia.app.view;

import static com.quaralia.app.StatusTestSupport.resetProcess;
import static com.quaralia.app.StatusTestSupport.waitForStart;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.google.gson.JsonObject;

import java.nio.file.Files;
import java.util.Map;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import core.config.AppConfig;
import core.net.ResponseCallback;
import core.util.common.UserSession;
import im.bridge.CcimBridge;
import stubs.server.PlatformServer;

/** Login step 2 (password, or face) through the sso and contact providers, and the 1001 rule. */
@RunWith(RobolectricTestRunner.class)
public class LoginPasswordActivityTest {
    private static PlatformServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // Must be set before the server is built, because the server reads its storage directory
        // from it.
        System.setProperty("server.store", Files.createTempDirectory("loginpassword").toString());
        server = new PlatformServer().start(0);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void setUp() {
        // Must come before open(), since the page sends its requests to this URL.
        UserSession.getInstance().setPlatformUrl(server.base() + "/rest/");
    }

    @After
    public void tearDown() throws Exception {
        resetProcess();
    }

    private static LoginPasswordActivity open(String loginId) {
        // Every test passes both flags as true. faceSignsIn also sets the hasface config before it
        // asserts that the face button is visible.
        Intent intent = new Intent().putExtra("loginid", loginId).putExtra("isFace", true)
                .putExtra("isReliableDevice", true);
        return Robolectric.buildActivity(LoginPasswordActivity.class, intent).setup().get();
    }

    private static void click(View v) {
        v.performClick();
        // idle() runs the main-looper tasks the click posted, so handlers and UI updates happen
        // before the test goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void passwordSignsIn() throws Exception {
        LoginPasswordActivity a = open("zhangsan");
        a.etLoginPassword.setText("Test@1234");
        click(a.btnLogin);
        Intent main = waitForStart();
        assertNotNull("main page opened", main);
        // Here the default is 0, so a missing extra fails just as a wrong value would.
        assertEquals(1, main.getIntExtra("fromlogin", 0));
        assertTrue(UserSession.getInstance().isLogin());
        assertEquals("张三", UserSession.getInstance().getUserName());
    }

    @Test
    public void newDeviceLeadsToDeviceCheckAndWrongPasswordToItsText() throws Exception {
        LoginPasswordActivity a = open("wangwu");
        a.etLoginPassword.setText("wrong");
        click(a.btnLogin);
        // Polls up to 60 times, about 3 seconds of sleeps, because the reply arrives on a network
        // thread. Each pass runs the main looper so the toast can be shown.
        for (int i = 0; i < 60 && !"用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());

        // Same account, right password: the server answers with the 1001 result, which must lead
        // to the device check and not to the main page.
        a.etLoginPassword.setText("Test@1234");
        click(a.btnLogin);
        Intent check = waitForStart();
        assertNotNull("1001: device check opened", check);
        assertEquals("wangwu", check.getStringExtra("loginid"));
        // Opening the device check in place of the main page leaves the session logged out.
        assertFalse(UserSession.getInstance().isLogin());
    }

    @Test
    public void faceSignsIn() throws Exception {
        // Registers an arcface provider that answers at once with a fixed faceFeature, so face
        // login needs no capture step.
        CcimBridge.getInstance().register("arcface", "provider", (CcimBridge.Provider) (Context c, String action,
                Map<String, String> params, ResponseCallback<JsonObject> cb) -> {
            JsonObject face = new JsonObject();
            face.addProperty("faceFeature", "face-zhangsan");
            cb.onResponse(face);
        });
        // Set before open(), since the page is asserted to show the face button right after it
        // opens.
        AppConfig.setConfigValue("hasface", "1");
        LoginPasswordActivity a = open("zhangsan");
        assertEquals(View.VISIBLE, a.tvFaceLogin.getVisibility());
        click(a.tvFaceLogin);
        Intent main = waitForStart();
        assertNotNull("main page opened", main);
        assertEquals(1, main.getIntExtra("fromlogin", 0));
        // A non-empty access_token shows that face login stored the token it received.
        assertFalse("faceLogin token saved", AppConfig.getString("access_token").isEmpty());
    }
}
