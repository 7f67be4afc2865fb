/*
 * Drives the new-device sign-in page under Robolectric against an in-process PlatformServer. setUp
 * seeds the server's device-code store with the code the old device would have asked for, open()
 * launches the page for that account, and each test types digits into the code field, then waits
 * for an activity start. A full matching code must reach MainActivity with the session filled in.
 * A wrong code must give the failure toast and an emptied field, and a partial code must send
 * nothing at all. One server serves the whole class, and resetProcess clears app state after each
 * test.
 */
package com.quaralia.app.view;

import static com.quaralia.app.StatusTestSupport.resetProcess;
import static com.quaralia.app.StatusTestSupport.waitForStart;
import static org.junit.Assert.assertEquals;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import core.config.AppConfig;
import core.util.common.UserSession;
import stubs.server.PlatformServer;

/** New-device authorisation by the code of the old device (LoginDeviceCodeActivity + DeviceLoginPresenter). */
@RunWith(RobolectricTestRunner.class)
public class LoginDeviceCodeActivityTest {
    /**
     * One server for every test in the class. It is started on port 0 so the system picks a free
     * port, which is then read back through base().
     */
    private static PlatformServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // The server takes its storage directory from this property, so the property must be set
        // before the server is built. A fresh temp directory keeps runs from seeing each other's
        // files.
        System.setProperty("server.store", Files.createTempDirectory("devicecode").toString());
        server = new PlatformServer().start(0);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** The old device has asked for a code (getDeviceCode keeps it in devicecodes.json). */
    @Before
    public void setUp() throws Exception {
        // Points the app's REST calls at the local server. This must happen before open(), since
        // the page talks to the server as soon as a code is entered.
        UserSession.getInstance().setPlatformUrl(server.base() + "/rest/");
        JsonObject codes = new JsonObject();
        codes.addProperty("wangwu", "246810");
        // The whole devicecodes entry is replaced before every test, so each test starts with the
        // same single seeded code whatever an earlier test did with it.
        server.store.put("devicecodes", codes);
    }

    @After
    public void tearDown() throws Exception {
        // Clears process-wide state such as the session and config, so a signed-in state from one
        // test does not leak into the next.
        resetProcess();
    }

    private static LoginDeviceCodeActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginDeviceCodeActivity.class)
                .putExtra("loginid", "wangwu");
        // setup() runs the lifecycle through resume, so the views exist before the test writes
        // into them.
        return Robolectric.buildActivity(LoginDeviceCodeActivity.class, intent).setup().get();
    }

    @Test
    public void codeOfOldDeviceSignsIn() throws Exception {
        // Keeps the server's own getUserInfo handler so the wrapper can delegate to it and it can
        // be put back afterwards.
        PlatformServer.Method userInfo = server.methods.get("getUserInfo");
        // A one-element array lets the lambda record a value, since captured locals must be
        // effectively final.
        String[] tabsAtUserInfo = new String[1];
        server.register("getUserInfo", r -> {
            // Snapshots the stored tab list at the moment user info is requested, which lets the
            // last assertion check the order of the login steps.
            tabsAtUserInfo[0] = AppConfig.getString("tabList");
            return userInfo.call(r);
        });
        LoginDeviceCodeActivity activity = open();
        // Filling all six digits is what sends the code; no button is pressed.
        activity.verifycode.editText.setText("246810");
        Intent main = waitForStart();
        // Restores the original handler before any assertion, so a failing assertion still leaves
        // the shared server as the other tests expect.
        server.register("getUserInfo", userInfo);
        assertNotNull("main opened", main);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // A fromlogin of 1 marks the main page as opened by a login. The -1 default makes a
        // missing extra fail.
        assertEquals(1, main.getIntExtra("fromlogin", -1));
        assertTrue(UserSession.getInstance().isLogin());
        assertEquals("王五", UserSession.getInstance().getUserName());
        assertEquals("wangwu", UserSession.getInstance().getLoginId());
        // The captured value must already contain tabguid, so the tab list has to be saved before
        // getUserInfo is called.
        assertTrue("tab list stored before the user info is asked for", tabsAtUserInfo[0].contains("tabguid"));
    }

    /** A code that does not match: toast, the digits are cleared for a new try. */
    @Test
    public void wrongCodeIsRefusedAndCleared() throws Exception {
        LoginDeviceCodeActivity activity = open();
        // Six digits, so the code is sent, but they differ from the seeded code.
        activity.verifycode.editText.setText("135790");
        // Null means no activity was started within waitForStart's wait.
        assertNull(waitForStart());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.accredit_new_device_fail),
                ShadowToast.getTextOfLatestToast());
        // The field is emptied so the user can type a new code.
        assertEquals("", activity.verifycode.getEditContent());
    }

    /** Nothing is sent before every box is filled. */
    @Test
    public void incompleteCodeIsNotSent() throws Exception {
        LoginDeviceCodeActivity activity = open();
        // Four digits, so the field is not full and nothing should be sent.
        activity.verifycode.editText.setText("2468");
        assertNull(waitForStart());
        // No toast at all, not even the failure toast a sent wrong code produces.
        assertNull(ShadowToast.getTextOfLatestToast());
    }
}
