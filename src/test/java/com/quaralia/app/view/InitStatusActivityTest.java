/*
 * Tests the start-parameter retry screen against a PlatformServer on a port chosen by the system.
 * Each test points UserSession at a platform URL before building the activity, then uses
 * waitForStart to see whether login opened. The second test first points at a free port where
 * nothing listens and checks for the error toast. It then points back at the server and retries
 * through the status fragment's button.
 */
package com.quaralia.app.view;

import static com.quaralia.app.StatusTestSupport.freePort;
import static com.quaralia.app.StatusTestSupport.resetProcess;
import static com.quaralia.app.StatusTestSupport.waitForStart;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.quaralia.app.project.view.BYTLoginActivity;
import android.content.Intent;

import java.nio.file.Files;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import core.util.common.UserSession;
import stubs.server.PlatformServer;

/** The start-parameter retry screen (InitStatusActivity + RetryLoadPresenter). */
@RunWith(RobolectricTestRunner.class)
public class InitStatusActivityTest {
    private static PlatformServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        System.setProperty("server.store", Files.createTempDirectory("initstatus").toString());
        // Port 0 lets the server pick a port; base() supplies the resulting address for the
        // platform URL.
        server = new PlatformServer().start(0);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @After
    public void tearDown() throws Exception {
        resetProcess();
    }

    @Test
    public void loadsStartParamsThenOpensLogin() throws Exception {
        // The URL must be set before the activity is built, since loading begins during setup.
        UserSession.getInstance().setPlatformUrl(server.base() + "/rest/");
        InitStatusActivity activity = Robolectric.buildActivity(InitStatusActivity.class).setup().get();
        Intent login = waitForStart();
        assertNotNull("login opened", login);
        assertEquals(BYTLoginActivity.class.getName(), login.getComponent().getClassName());
        assertTrue(login.getBooleanExtra("needCheckUpdate", false));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void serverDownShowsErrorAndStays() throws Exception {
        // freePort yields a port with no server behind it, so the load fails.
        UserSession.getInstance().setPlatformUrl("http://127.0.0.1:" + freePort() + "/rest/");
        InitStatusActivity activity = Robolectric.buildActivity(InitStatusActivity.class).setup().get();
        // A null result means no activity was started within waitForStart's window.
        assertNull(waitForStart());
        assertNotNull("error toast", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        // The status page's retry button tries again; with the server back it opens login.
        UserSession.getInstance().setPlatformUrl(server.base() + "/rest/");
        // The URL is changed before the click, so the retry requests the live server.
        activity.mainStatusFragment.retryButton.performClick();
        assertNotNull(waitForStart());
        assertTrue(activity.isFinishing());
    }

}
