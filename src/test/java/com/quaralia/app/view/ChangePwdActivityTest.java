/*
 * Exercises ChangePwdActivity against the PlatformServer from MessageSetTestSupport. Each test
 * requests an SMS code, fills in the form with the code the server stored, and submits. It then
 * reads the password from the server's users store and the app's Login_pwd. With the right old
 * password both values change and the page finishes. With a wrong one the server's message is
 * shown and neither value moves.
 */
package com.quaralia.app.view;

import static com.quaralia.app.StatusTestSupport.resetProcess;
import static com.quaralia.app.view.MessageSetTestSupport.signIn;
import static com.quaralia.app.view.MessageSetTestSupport.startServer;
import static com.quaralia.app.view.MessageSetTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonElement;
import com.quaralia.workplatform.dzjy.ytggzy.R;

import java.io.File;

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
import core.util.common.UserSession;
import stubs.server.PlatformServer;

/** Password change (ChangePwdActivity, REST checkPassword + changePasswordBySms) and its rule: a wrong old password. */
@RunWith(RobolectricTestRunner.class)
public class ChangePwdActivityTest {
    private static PlatformServer server;

    @BeforeClass
    public static void start() throws Exception {
        server = startServer();
    }

    @AfterClass
    public static void stop() {
        server.stop();
    }

    @Before
    public void setUp() throws Exception {
        signIn(server);
        // Deleting the saved users file between tests means a change made by one test is not seen
        // by the next.
        new File(server.store.storeDir, "users.json").delete(); // each test starts from the seed passwords
        // The saved session names whose password is checked and changed; Login_pwd is set to the
        // seed value so the success case can show it being overwritten.
        UserSession.getInstance().saveUserInfo("{\"loginid\":\"zhangsan\",\"userguid\":\"5b1f1c7e-0001-4c2a-9a51-000000000001\"}");
        AppConfig.setConfigValue("Login_pwd", "Test@1234");
    }

    @After
    public void tearDown() throws Exception {
        resetProcess();
    }

    /**
     * Scans the server's users store for the test login id and returns its current password, or
     * null if that user is missing.
     */
    private static String password() throws Exception {
        for (JsonElement u : server.store.get("users").getAsJsonArray()) {
            if ("zhangsan".equals(u.getAsJsonObject().get("loginid").getAsString())) {
                return u.getAsJsonObject().get("password").getAsString();
            }
        }
        return null;
    }

    /** Fills the form; the SMS code is the one the server sent to zhangsan's phone. */
    private static ChangePwdActivity fill(String oldPwd, String newPwd) throws Exception {
        ChangePwdActivity activity = Robolectric.buildActivity(ChangePwdActivity.class).setup().get();
        // The code must be requested first, because it appears in the server's sms store only
        // after this request; waiting for the sent toast makes sure the request has completed.
        activity.findViewById(R.id.frm_btn_pwd_sms).performClick();
        assertTrue(waitUntil(() -> activity.getString(R.string.frm_change_pwd_sms_sent).equals(ShadowToast.getTextOfLatestToast())));
        activity.etOld.setText(oldPwd);
        activity.etNew.setText(newPwd);
        activity.etConfirm.setText(newPwd);
        // The code is read from the server's sms store, keyed by phone number, so the form carries
        // exactly the code the server issued.
        activity.etSms.setText(server.store.get("sms").getAsJsonObject().get("13800000001").getAsString());
        return activity;
    }

    @Test
    public void rightOldPasswordAndSmsCodeChangeIt() throws Exception {
        ChangePwdActivity activity = fill("Test@1234", "New@5678");
        activity.submit();
        // The activity finishing marks success, and the checks that follow rely on the request
        // having completed.
        assertTrue(waitUntil(activity::isFinishing));
        assertEquals(activity.getString(R.string.frm_change_pwd_success), ShadowToast.getTextOfLatestToast());
        assertEquals("New@5678", password());
        assertEquals("New@5678", AppConfig.getString("Login_pwd"));
    }

    @Test
    public void wrongOldPasswordChangesNothing() throws Exception {
        ChangePwdActivity activity = fill("Wrong@0000", "New@5678");
        activity.submit();
        assertTrue(waitUntil(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast())));
        // The page stays open so the old password can be corrected.
        assertFalse(activity.isFinishing());
        assertEquals("Test@1234", password());
        assertEquals("Test@1234", AppConfig.getString("Login_pwd"));
    }
}
