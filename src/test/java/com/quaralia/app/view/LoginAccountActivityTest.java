/*
 * Covers the account entry screen against a PlatformServer on a system-chosen port, with the
 * platform URL set and privacy marked agreed before each test. submit builds the screen, types an
 * account, presses next and returns whatever activity starts. The tests then read the password
 * page's extras: login id, phone, and the face, phone and trusted-device flags from the
 * checkLoginId answer for that account. Other tests cover a blank entry, the saved-account
 * drop-down filled through PreferenceUtil, and the platform link.
 */
package com.quaralia.app.view;

import static com.quaralia.app.StatusTestSupport.resetProcess;
import static com.quaralia.app.StatusTestSupport.waitForStart;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.update.PreferenceUtil;
import core.config.AppConfig;
import core.util.common.UserSession;
import stubs.server.PlatformServer;

/** Account entry (LoginAccountActivity + LoginPresenter + LoginIdChecker, REST checkLoginId). */
@RunWith(RobolectricTestRunner.class)
public class LoginAccountActivityTest {
    private static PlatformServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        System.setProperty("server.store", Files.createTempDirectory("loginaccount").toString());
        server = new PlatformServer().start(0);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void setUp() {
        UserSession.getInstance().setPlatformUrl(server.base() + "/rest/");
        // Set in setUp so every screen built by open already sees privacy as agreed.
        AppConfig.setConfigValue("PrivacyisAgree", "1");
    }

    @After
    public void tearDown() throws Exception {
        resetProcess();
    }

    private static LoginAccountActivity open() {
        return Robolectric.buildActivity(LoginAccountActivity.class).setup().get();
    }

    /**
     * Returns null when no activity starts within waitForStart's window, as happens for a rejected
     * entry.
     */
    private static Intent submit(String account) throws InterruptedException {
        LoginAccountActivity activity = open();
        activity.etLoginAccount.setText(account);
        activity.btnNext.performClick();
        return waitForStart();
    }

    @Test
    public void knownAccountOpensPasswordPageWithItsBindings() throws Exception {
        Intent password = submit("zhangsan");
        assertNotNull("password page opened", password);
        assertEquals(LoginPasswordActivity.class.getName(), password.getComponent().getClassName());
        assertEquals("zhangsan", password.getStringExtra("loginid"));
        // The phone and the three flags come from the server's record for zhangsan, not from
        // anything typed.
        assertEquals("13800000001", password.getStringExtra("phone"));
        assertTrue(password.getBooleanExtra("isFace", false));
        assertTrue(password.getBooleanExtra("isPhone", false));
        assertTrue(password.getBooleanExtra("isReliableDevice", false));
    }

    /** A device not among the account's trusted devices is reported (the password step then meets 1001). */
    @Test
    public void newDeviceIsReportedAsNotReliable() throws Exception {
        Intent password = submit("wangwu");
        assertNotNull(password);
        assertTrue(password.getBooleanExtra("isFace", false));
        // Defaults opposite to the expected value make the assertion fail if the extra is missing
        // rather than pass by default.
        assertFalse(password.getBooleanExtra("isReliableDevice", true));
    }

    /** An unknown account (server error) still leads on, without phone, face or trust. */
    @Test
    public void unknownAccountOpensPasswordPageWithoutBindings() throws Exception {
        Intent password = submit("nobody");
        assertNotNull(password);
        assertEquals("nobody", password.getStringExtra("loginid"));
        // An unknown account yields an empty phone string, not a missing extra.
        assertEquals("", password.getStringExtra("phone"));
        assertFalse(password.getBooleanExtra("isFace", true));
        assertFalse(password.getBooleanExtra("isPhone", true));
        assertFalse(password.getBooleanExtra("isReliableDevice", true));
    }

    @Test
    public void blankAccountIsRejected() throws Exception {
        // Whitespace-only input counts as blank: nothing starts and the empty-account toast shows.
        assertNull(submit("   "));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.login_account_empty), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void savedAccountFillsTheField() {
        // Two saved accounts make the pull-down icon visible; in the list, position 1 holds lisi
        // although it was saved first.
        PreferenceUtil.put("lisi", "{}");
        PreferenceUtil.put("zhangsan", "{}");
        LoginAccountActivity activity = open();
        assertEquals(View.VISIBLE, activity.ivPullDown.getVisibility());
        activity.ivPullDown.performClick();
        assertEquals(View.VISIBLE, activity.rvAccount.getVisibility());
        // Idling the main looper lets the RecyclerView lay out its rows, so the view holder at
        // position 1 is not null.
        shadowOf(Looper.getMainLooper()).idle();
        activity.rvAccount.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals("lisi", activity.etLoginAccount.getText().toString());
        // Picking a row also hides the account list again.
        assertEquals(View.GONE, activity.rvAccount.getVisibility());
    }

    /** String show_change_platform = "1": the platform link shows and opens the platform page. */
    @Test
    public void platformLinkOpensChangeEnv() throws Exception {
        LoginAccountActivity activity = open();
        assertEquals(View.VISIBLE, activity.tvPlatformConfig.getVisibility());
        activity.tvPlatformConfig.performClick();
        Intent changeEnv = waitForStart();
        assertNotNull(changeEnv);
        assertEquals(ChangeEnvActivity.class.getName(), changeEnv.getComponent().getClassName());
    }
}
