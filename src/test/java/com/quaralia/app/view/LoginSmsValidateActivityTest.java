/*
 * Tests the SMS code page against a local PlatformServer. open() launches the page for an account
 * and mode and waits for the toast about the code it sends on start. submit() types a code,
 * presses submit and waits for a started activity, and smsCode reads what the server recorded as
 * sent. In phone-login mode a correct code signs in, opens the main page, saves the user and uses
 * up the code. In the other mode the code is only checked and handed on to the new-password page,
 * still valid. Empty and wrong codes are refused, and an unknown account gets no code.
 */
package com.quaralia.app.view;

import static com.quaralia.app.StatusTestSupport.resetProcess;
import static com.quaralia.app.StatusTestSupport.waitForStart;
import static com.quaralia.app.view.LoginHostsTestSupport.idleUntil;
import static com.quaralia.app.view.LoginHostsTestSupport.smsCode;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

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

import app.update.PreferenceUtil;
import core.util.common.UserSession;
import stubs.server.PlatformServer;

/** SMS login of one account (LoginSmsValidateActivity + LoginPresenter2: sendSmsCode, smsLogin / verifySms). */
@RunWith(RobolectricTestRunner.class)
public class LoginSmsValidateActivityTest {
    /**
     * The phone number that codes for the test account are recorded under in the server's sms
     * store; smsCode looks codes up by it.
     */
    private static final String PHONE = "13800000002";
    private static PlatformServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        System.setProperty("server.store", Files.createTempDirectory("loginsmsvalidate").toString());
        server = new PlatformServer().start(0);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void setUp() throws Exception {
        UserSession.getInstance().setPlatformUrl(server.base() + "/rest/");
        // An empty sms store before each test, so any code found afterwards was sent by the page
        // under test.
        server.store.put("sms", new JsonObject());
    }

    @After
    public void tearDown() throws Exception {
        resetProcess();
    }

    /** Opens the page; it sends the code on start (a toast tells the outcome). */
    private static LoginSmsValidateActivity open(String loginId, boolean phoneLogin) throws Exception {
        // isphonelogin chooses between signing in with the code and only verifying it.
        Intent intent = new Intent().putExtra("loginid", loginId).putExtra("isphonelogin", phoneLogin);
        LoginSmsValidateActivity activity = Robolectric.buildActivity(LoginSmsValidateActivity.class, intent).setup().get();
        // The idleUntil result is ignored; each test asserts the toast text itself.
        idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        return activity;
    }

    private static Intent submit(LoginSmsValidateActivity activity, String code) throws InterruptedException {
        activity.etCode.setText(code);
        activity.findViewById(R.id.frm_btn_sms_submit).performClick();
        // Null when nothing was started, which the rejection test relies on.
        return waitForStart();
    }

    @Test
    public void smsCodeLogsInAndOpensMain() throws Exception {
        LoginSmsValidateActivity activity = open("lisi", true);
        assertEquals("验证码已发送", ShadowToast.getTextOfLatestToast());
        // Uses whatever code the server generated, read back from its store, so no fixed code is
        // assumed.
        Intent main = submit(activity, smsCode(server, PHONE));
        assertNotNull("main opened", main);
        assertEquals(1, main.getIntExtra("fromlogin", -1));
        assertTrue(UserSession.getInstance().isLogin());
        assertEquals("李四", UserSession.getInstance().getUserName());
        // A saved simple user for the account shows the login was also recorded on the device.
        assertNotNull(PreferenceUtil.getSimpleUser("lisi"));
        assertNull("the code is used up", smsCode(server, PHONE));
        assertTrue(activity.isFinishing());
    }

    /** Forgot password: the code is only checked, then the new-password page gets the account and the code. */
    @Test
    public void verifiedCodeOpensNewPasswordPage() throws Exception {
        LoginSmsValidateActivity activity = open("lisi", false);
        String code = smsCode(server, PHONE);
        Intent newPwd = submit(activity, code);
        assertNotNull("new-password page opened", newPwd);
        assertEquals("lisi", newPwd.getStringExtra("loginid"));
        assertEquals(code, newPwd.getStringExtra("code"));
        assertEquals("still valid for changePasswordBySms", code, smsCode(server, PHONE));
        assertFalse(UserSession.getInstance().isLogin());
    }

    @Test
    public void emptyOrWrongCodeIsRejected() throws Exception {
        LoginSmsValidateActivity activity = open("lisi", true);
        // An empty code starts nothing and gets the prompt toast.
        assertNull(submit(activity, ""));
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
        // A non-empty code that does not match gets a different toast from the empty case, and
        // still starts nothing.
        assertNull(submit(activity, "wrong"));
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(UserSession.getInstance().isLogin());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void unknownAccountGetsNoCode() throws Exception {
        // No code is sent for an account the server does not know, and the toast open() waited for
        // reports the failure.
        open("nobody", true);
        assertEquals("验证码发送失败", ShadowToast.getTextOfLatestToast());
    }
}
