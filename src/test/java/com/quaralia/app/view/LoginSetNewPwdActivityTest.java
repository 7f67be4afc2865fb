/*
 * Tests resetting a password with an SMS code. setUp seeds the server's sms store with a code for
 * the account's phone. submit() opens the new-password page with the account and a code as extras,
 * types a password, presses submit and waits for a toast. passwordOfLisi reads the password the
 * server holds for that account. A matching code must change the stored password and close the
 * page, a wrong code must leave both the password and the page alone, and an empty password must
 * be refused with a toast.
 */
package com.quaralia.app.view;

import static com.quaralia.app.StatusTestSupport.resetProcess;
import static com.quaralia.app.view.LoginHostsTestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.quaralia.workplatform.dzjy.ytggzy.R;

import java.nio.file.Files;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import core.util.common.UserSession;
import stubs.server.PlatformServer;

/** New password by SMS (LoginSetNewPwdActivity + ThirdPartyLoginPresenter + PasswordChangeRepository). */
@RunWith(RobolectricTestRunner.class)
public class LoginSetNewPwdActivityTest {
    private static PlatformServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // Must be set before the server is built, because the server reads its storage directory
        // from it.
        System.setProperty("server.store", Files.createTempDirectory("loginsetnewpwd").toString());
        server = new PlatformServer().start(0);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** lisi's phone has been sent the code 123456. */
    @Before
    public void setUp() throws Exception {
        UserSession.getInstance().setPlatformUrl(server.base() + "/rest/");
        JsonObject sms = new JsonObject();
        sms.addProperty("13800000002", "123456");
        // Reseeded before each test, so the success test's use of the code does not affect the
        // others.
        server.store.put("sms", sms);
    }

    @After
    public void tearDown() throws Exception {
        resetProcess();
    }

    private static LoginSetNewPwdActivity submit(String code, String password) throws Exception {
        Intent intent = new Intent().putExtra("loginid", "lisi").putExtra("code", code);
        LoginSetNewPwdActivity activity = Robolectric.buildActivity(LoginSetNewPwdActivity.class, intent).setup().get();
        activity.etPassword.setText(password);
        // The submit button is reached through its layout id.
        activity.findViewById(R.id.frm_btn_new_pwd_submit).performClick();
        // Every outcome, including the local empty-field check, ends in a toast, so waiting for
        // any toast is enough. idleUntil's false result is ignored, which leaves a missing toast
        // to fail the assertions.
        idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        return activity;
    }

    private static String passwordOfLisi() throws Exception {
        // Scans the server's users array for the account and returns null when no entry matches.
        for (JsonElement user : server.store.get("users").getAsJsonArray()) {
            if ("lisi".equals(user.getAsJsonObject().get("loginid").getAsString())) {
                return user.getAsJsonObject().get("password").getAsString();
            }
        }
        return null;
    }

    @Test
    public void smsCodeSetsTheNewPassword() throws Exception {
        LoginSetNewPwdActivity activity = submit("123456", "New@5678");
        assertEquals("密码已修改，请重新登录", ShadowToast.getTextOfLatestToast());
        assertEquals("New@5678", passwordOfLisi());
        // isFinishing shows the page closed itself after the change.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void wrongCodeKeepsThePassword() throws Exception {
        // Reads the stored password first, so the comparison does not depend on its value.
        String before = passwordOfLisi();
        LoginSetNewPwdActivity activity = submit("654321", "Other@999");
        assertEquals("密码修改失败", ShadowToast.getTextOfLatestToast());
        assertEquals(before, passwordOfLisi());
        // The page stays open so another code can be tried.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void emptyPasswordIsRejected() throws Exception {
        LoginSetNewPwdActivity activity = submit("123456", "");
        assertEquals("请填写账号、验证码和新密码", ShadowToast.getTextOfLatestToast());
        // The page stays open so a password can be typed.
        assertFalse(activity.isFinishing());
    }
}
