/*
 * Tests the retry button on the main status screen. With the platform URL set to the running
 * PlatformServer, retry restores the session, marks the user logged in and opens the main screen
 * with fromlogin 0. With a URL whose port has no server behind it, retry shows the "刷新失败" toast
 * and opens nothing. The server's store lives in a new temporary folder, and every test resets
 * process state afterwards.
 */
package com.quaralia.app.view;

import static com.quaralia.app.StatusTestSupport.freePort;
import static com.quaralia.app.StatusTestSupport.resetProcess;
import static com.quaralia.app.StatusTestSupport.waitForStart;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.google.gson.JsonObject;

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

/** Session restore on the main status screen (MainStatusActivity + StartupPresenter + StartupModelImpl). */
@RunWith(RobolectricTestRunner.class)
public class MainStatusActivityTest {
    private static PlatformServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // The property is set before the server is created, so it saves into a folder no earlier
        // run has written to.
        System.setProperty("server.store", Files.createTempDirectory("mainstatus").toString());
        server = new PlatformServer().start(0);
        // A valid session: the token-guarded call answers.
        server.register("checkEnableGesturePassword", r -> new JsonObject());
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
    public void retryRestoresSessionAndOpensMain() throws Exception {
        UserSession.getInstance().setPlatformUrl(server.base() + "/rest/");
        MainStatusActivity activity = Robolectric.buildActivity(MainStatusActivity.class).setup().get();
        // The click starts the restore; nothing else is entered.
        activity.statusFragment.retryButton.performClick();
        Intent main = waitForStart();
        assertNotNull("main opened", main);
        // The default is -1, so a missing extra cannot pass for 0.
        assertEquals(0, main.getIntExtra("fromlogin", -1));
        assertTrue(UserSession.getInstance().isLogin());
    }

    @Test
    public void failureShowsToastAndStays() throws Exception {
        // The port comes from freePort, and this test starts no server on it, so the restore
        // request cannot reach a platform.
        UserSession.getInstance().setPlatformUrl("http://127.0.0.1:" + freePort() + "/rest/");
        MainStatusActivity activity = Robolectric.buildActivity(MainStatusActivity.class).setup().get();
        activity.statusFragment.retryButton.performClick();
        // A null result means no activity was started within the wait.
        assertNull(waitForStart());
        assertEquals("刷新失败", ShadowToast.getTextOfLatestToast());
    }
}
