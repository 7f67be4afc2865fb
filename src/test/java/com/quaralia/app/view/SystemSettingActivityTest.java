package com.quaralia.app.view;

import static com.quaralia.app.StatusTestSupport.resetProcess;
import static com.quaralia.app.view.MessageSetTestSupport.startServer;
import static com.quaralia.app.view.MineTestSupport.assertLoggedOut;
import static com.quaralia.app.view.MineTestSupport.confirm;
import static com.quaralia.app.view.MineTestSupport.forgetPlugin;
import static com.quaralia.app.view.MineTestSupport.pushPlugin;
import static com.quaralia.app.view.MineTestSupport.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.quaralia.ccim.ui.ImStandInActivity;
import com.quaralia.pagerouter.core.PageRouter;
import com.quaralia.workplatform.dzjy.ytggzy.R;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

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

import stubs.server.PlatformServer;

/** System settings (SystemSettingActivity + ClearCachePresenter), its logout; rules: an empty cache, logout with and without push. */
@RunWith(RobolectricTestRunner.class)
public class SystemSettingActivityTest {
    /**
     * Shared by all tests: created in start() and stopped in stop(), so server state is not
     * rebuilt between tests.
     */
    private static PlatformServer server;
    private final Application app = RuntimeEnvironment.getApplication();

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
        // Signs in with variant "1", under which the notification row is shown;
        // notCenterHidesNotificationsAndLogoutHiddenByDefault signs in again with "0" to hide that
        // row.
        signIn(server, "1");
    }

    @After
    public void tearDown() throws Exception {
        shadowOf(Looper.getMainLooper()).idle(); // lets the bindings' debouncing take taps again (a static flag)
        // Removes any push plugin that pushPlugin() installed, so the next test starts without
        // one.
        forgetPlugin("push");
        resetProcess();
    }

    /** Opened as the drawer opens it: the route with show_logout false. */
    private SystemSettingActivity open() {
        // Navigates by route rather than building the activity directly, so the intent carries the
        // same extras the router adds.
        PageRouter.getsInstance().build("/activity/systemsetting").withBoolean("show_logout", false).navigation(app);
        // The router starts the activity on the application, so the started intent is read from
        // the application's shadow, not from an activity.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(SystemSettingActivity.class.getName(), started.getComponent().getClassName());
        // Builds the page from the captured intent so show_logout and the other router extras
        // reach onCreate.
        return Robolectric.buildActivity(SystemSettingActivity.class, started).setup().get();
    }

    /** A tap; the bindings' debouncing listener takes one tap per main-looper turn. */
    private static void tap(View view) {
        // Idling first lets the previous tap's debounce flag reset; without this, a second tap in
        // the same test could be ignored.
        shadowOf(Looper.getMainLooper()).idle();
        view.performClick();
    }

    private String nextStarted() {
        Intent started = shadowOf(app).getNextStartedActivity();
        // Returns null when nothing was started, so a failing assertion reports null instead of
        // throwing a NullPointerException.
        return started == null ? null : started.getComponent().getClassName();
    }

    @Test
    public void cacheSizeShownThenCleared() throws Exception {
        // Writes 3 × 1024 = 3072 bytes, which the page formats as 3072 / 1024 = "3.00K".
        Files.write(new File(app.getCacheDir(), "page.bin").toPath(), new byte[3 * 1024]);
        SystemSettingActivity activity = open();
        assertEquals("3.00K", activity.tvCache.getText().toString());
        tap(activity.findViewById(R.id.ll_clear_cache));
        // Confirms the dialog the clear row opens; only after this is the file removed and the
        // label recomputed.
        confirm();
        assertFalse(new File(app.getCacheDir(), "page.bin").exists());
        assertEquals("0B", activity.tvCache.getText().toString());
        assertEquals(app.getString(R.string.set_clear_cache_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void emptyCacheClearsWithoutTrouble() {
        SystemSettingActivity activity = open();
        // With nothing written to the cache directory, the label starts at "0B", and clearing must
        // still succeed and show the success toast.
        assertEquals("0B", activity.tvCache.getText().toString());
        tap(activity.findViewById(R.id.ll_clear_cache));
        confirm();
        assertEquals("0B", activity.tvCache.getText().toString());
        assertEquals(app.getString(R.string.set_clear_cache_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void rowsOpenTheirPages() {
        SystemSettingActivity activity = open();
        // The route passes show_logout false, yet the button is expected to be visible; the test
        // that builds the page without the route expects it to be GONE.
        assertEquals(View.VISIBLE, activity.btnLogout.getVisibility());
        assertEquals(View.VISIBLE, activity.llMsg.getVisibility()); // the IM stand-in plugin is installed
        // Each tap is followed by nextStarted(), which consumes the started intent, so the next
        // check reads only the following launch.
        tap(activity.llNotice);
        assertEquals(NotificationSettingActivity.class.getName(), nextStarted());
        tap(activity.findViewById(R.id.ll_phone));
        assertEquals(ComingCallSettingActivity.class.getName(), nextStarted());
        tap(activity.llMsg);
        assertEquals(ImStandInActivity.class.getName(), nextStarted());
    }

    @Test
    public void notCenterHidesNotificationsAndLogoutHiddenByDefault() throws Exception {
        signIn(server, "0");
        // Built without the route, so the intent carries no show_logout extra.
        SystemSettingActivity activity = Robolectric.buildActivity(SystemSettingActivity.class).setup().get();
        assertEquals(View.GONE, activity.llNotice.getVisibility());
        assertEquals(View.GONE, activity.btnLogout.getVisibility());
    }

    @Test
    public void logoutWithoutPushPlugin() throws Exception {
        // Removing the plugin before the page opens makes logout take the path with no push
        // unregistration.
        forgetPlugin("push");
        SystemSettingActivity activity = open();
        tap(activity.btnLogout);
        confirm();
        assertLoggedOut(server);
    }

    @Test
    public void logoutWithPushPluginUnregistersFirst() throws Exception {
        // true makes the stub plugin succeed; the returned list gains one map of arguments per
        // call, in call order.
        List<Map<String, String>> calls = pushPlugin(true);
        SystemSettingActivity activity = open();
        tap(activity.btnLogout);
        confirm();
        assertEquals(2, calls.size()); // the page's own unRegisterXG, then finishAllActivities' issqueezed one
        assertEquals("unRegisterXG", calls.get(0).get("method"));
        // The page's own call carries no issqueezed key, while the second call carries "1".
        assertNull(calls.get(0).get("issqueezed"));
        assertEquals("1", calls.get(1).get("issqueezed"));
        assertLoggedOut(server);
    }

    @Test
    public void failedPushUnregisterStillLogsOut() throws Exception {
        // false makes the stub plugin report failure; logout must still complete.
        List<Map<String, String>> calls = pushPlugin(false);
        SystemSettingActivity activity = open();
        tap(activity.btnLogout);
        confirm();
        // Only checks that unregistration was attempted, because the number of calls after a
        // failure is not fixed.
        assertTrue(calls.size() >= 1);
        assertLoggedOut(server);
    }
}
