/*
 * One stub server serves the whole class, and before each test the session's platform URL is set
 * to its /rest/ address. The activity shows that address, and a refused change must restore it.
 * save fills both fields of a new ChangeEnvActivity, presses save and idles until a toast appears,
 * because the outcome is shown only through the toast and the activity's finishing state.
 * savedEntry reads what PlatformInfoStore's shared preferences hold under a platform URL, and
 * returns null when nothing was stored.
 */
package com.quaralia.app.view;

import static com.quaralia.app.StatusTestSupport.freePort;
import static com.quaralia.app.StatusTestSupport.resetProcess;
import static com.quaralia.app.view.LoginHostsTestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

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

import app.kit.main.util.PlatformInfoStore;
import core.util.common.UserSession;
import stubs.server.PlatformServer;

/** Platform URL and app key (ChangeEnvActivity + PlatformLoginPresenter + LaunchManager.fetchAppStartParams). */
@RunWith(RobolectricTestRunner.class)
public class ChangeEnvActivityTest {
    private static PlatformServer server;
    private String url;

    @BeforeClass
    public static void startServer() throws Exception {
        // Set before the server starts, so its files go to a temporary directory made for this
        // class.
        System.setProperty("server.store", Files.createTempDirectory("changeenv").toString());
        server = new PlatformServer().start(0);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void setUp() {
        url = server.base() + "/rest/";
        UserSession.getInstance().setPlatformUrl(url);
    }

    @After
    public void tearDown() throws Exception {
        resetProcess();
    }

    private static ChangeEnvActivity save(String platformUrl, String appKey) throws Exception {
        ChangeEnvActivity activity = Robolectric.buildActivity(ChangeEnvActivity.class).setup().get();
        activity.etUrl.setText(platformUrl);
        activity.etAppKey.setText(appKey);
        activity.findViewById(R.id.frm_btn_env_save).performClick();
        // Any toast ends the wait; the tests then read its text to tell success from an error.
        idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        return activity;
    }

    private static String savedEntry(String platformUrl) {
        // The preference key is the platform URL itself, so each platform has its own entry.
        return RuntimeEnvironment.getApplication().getSharedPreferences(PlatformInfoStore.FILE, Context.MODE_PRIVATE)
                .getString(platformUrl, null);
    }

    @Test
    public void startParamsOfTheNewPlatformLoadThenItIsSaved() throws Exception {
        ChangeEnvActivity activity = save(url, "otherkey");
        assertEquals("平台设置已保存", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        assertEquals("otherkey", UserSession.getInstance().getAppKey());
        assertEquals(url, UserSession.getInstance().getPlatformUrl());
        // The stored entry is JSON text that contains the appKey field.
        assertTrue(savedEntry(url).contains("\"appKey\":\"otherkey\""));
    }

    /** A platform that does not answer is not kept: the session goes back to the URL and key it had. */
    @Test
    public void unreachablePlatformIsNotKept() throws Exception {
        // freePort gives a port the test expects no server to listen on, so requests to this URL
        // fail.
        String down = "http://127.0.0.1:" + freePort() + "/rest/";
        ChangeEnvActivity activity = save(down, "otherkey");
        assertNotNull("error shown", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        assertEquals(url, UserSession.getInstance().getPlatformUrl());
        // "workplatform" is the key the session held before the failed save.
        assertEquals("workplatform", UserSession.getInstance().getAppKey());
        // Nothing is stored under the unreachable URL.
        assertNull(savedEntry(down));
    }

    /** The page shows the session's values; "default" puts back the string resources platform_url and app_key. */
    @Test
    public void showsCurrentValuesAndDefaults() throws Exception {
        ChangeEnvActivity activity = Robolectric.buildActivity(ChangeEnvActivity.class).setup().get();
        assertEquals(url, activity.etUrl.getText().toString());
        // The default button fills both fields from the string resources without saving them.
        activity.findViewById(R.id.frm_btn_env_default).performClick();
        assertEquals(activity.getString(R.string.platform_url), activity.etUrl.getText().toString());
        assertEquals(activity.getString(R.string.app_key), activity.etAppKey.getText().toString());
    }

    @Test
    public void emptyFieldsAreRejected() throws Exception {
        // With both fields empty, the save is refused and the page stays open.
        ChangeEnvActivity activity = save("", "");
        assertEquals("请填写平台地址和应用标识", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }
}
