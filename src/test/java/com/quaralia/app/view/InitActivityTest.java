/*
 * Exercises the launch screen, started from the launcher intent, against a local PlatformServer on
 * port 18080. The server's getAppStartParams handler counts calls and answers with the store's
 * startparams entry. Each test sets the login state and the device or permission conditions,
 * launches with launch, then uses settle to pump the main looper until the screen starts its next
 * activity or a time limit passes. The counter shows whether start parameters were fetched at all,
 * and the started intent shows where the splash leads.
 */
package com.quaralia.app.view;

import com.quaralia.app.StatusTestSupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;

import com.quaralia.app.project.view.BYTLoginActivity;
import com.quaralia.core.application.FrmApplication;
import com.quaralia.ui.component.lockpattern.activity.GestureLoginActivity;
import com.quaralia.workplatform.dzjy.ytggzy.R;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;

import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

import core.config.AppConfig;
import core.util.common.UserSession;
import core.util.device.PermissionUtil;
import e.framework.ui.lock.pattern.util.GestureHelper;
import stubs.server.PlatformServer;

/**
 * The splash (InitActivity + SplashPresenter + LaunchManager) against the stand-in platform server.
 */
@RunWith(RobolectricTestRunner.class)
public class InitActivityTest {
    /**
     * The two runtime permissions that launch grants, or that the refusal test reports as denied;
     * their order matches the two-element result array passed back.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private static PlatformServer server;
    /**
     * Static so the handler registered once for the class can reach it; setUp resets it to zero
     * before each test.
     */
    private static final AtomicInteger startParamsCalls = new AtomicInteger();
    private Application app;

    @BeforeClass
    public static void startServer() throws Exception {
        // A fresh temporary directory is passed through the server.store property before the
        // server is created and started.
        System.setProperty("server.store", Files.createTempDirectory("init-test").toString());
        server = new PlatformServer().start(18080);
        server.register("getAppStartParams", r -> {
            startParamsCalls.incrementAndGet();
            return server.store.get("startparams");
        });
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        startParamsCalls.set(0);
        // Most tests expect the signed-in path; the sign-out test switches this off after setUp.
        UserSession.getInstance().setLoggedIn(true);
    }

    /**
     * The JVM (and its statics) outlives each test's Application: FrmApplication keeps the first instance and
     * OkDownload's singleton may be set only once, so both are cleared for the next test's Application.
     */
    @After
    public void tearDown() throws Exception {
        StatusTestSupport.resetProcess();
    }

    @Test
    public void splashFetchesStartParamsShowsImageAndMovesToMain() throws Exception {
        InitActivity activity = launch(true);
        assertEquals(View.VISIBLE, activity.fullBgImage.getVisibility());
        assertNotNull(activity.fullBgImage.getDrawable());
        // 10000 ms is only an upper bound; settle returns as soon as an activity is started.
        Intent next = settle(activity, 10000);
        assertEquals(1, startParamsCalls.get());
        assertEquals("platform", AppConfig.getString("message-channel-id"));
        assertEquals("0", AppConfig.getString("hasface"));
        assertTrue(AppConfig.getString("defaultLanuch").contains("launch_default.png"));
        assertEquals("http://127.0.0.1:18080/rest/", AppConfig.getString("key_PlatformURL"));
        assertTrue(activity.isFinishing());
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(0, next.getIntExtra("fromlogin", -1));
    }

    @Test
    public void serverUnreachableStillMovesOnAfterTheTimer() throws Exception {
        // Stopping the server makes the start-parameter request fail. The finally block restarts
        // it on the same port because the class shares one server.
        server.stop();
        try {
            InitActivity activity = launch(true);
            // Nothing starts within the first 5500 ms, yet main opens within the next 2000 ms. The
            // move is timer-driven, and defaultLanuch stays empty.
            assertNull(settle(activity, 5500));
            Intent next = settle(activity, 2000);
            assertEquals("", AppConfig.getString("defaultLanuch"));
            assertTrue(activity.isFinishing());
            assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        } finally {
            server.start(18080);
        }
    }

    @Test
    public void gestureLockOpensGestureLoginWithMainAsNext() throws Exception {
        GestureHelper.setEnabled(true);
        InitActivity activity = launch(true);
        Intent next = settle(activity, 10000);
        assertTrue(activity.isFinishing());
        assertEquals(GestureLoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(MainActivity.class, next.getSerializableExtra(GestureLoginActivity.EXTRA_NEXT));
    }

    @Test
    public void signedOutTheSplashOpensTheLoginScreen() throws Exception {
        UserSession.getInstance().setLoggedIn(false);
        InitActivity activity = launch(true);
        Intent next = settle(activity, 10000);
        assertTrue(activity.isFinishing());
        assertEquals(BYTLoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("needCheckUpdate", false));
    }

    @Test
    public void unsafeDeviceShowsWarningAndStays() throws Exception {
        // With a fingerprint beginning generic/, the splash shows the warn_device_unsafe dialog,
        // stays open, starts nothing and never calls getAppStartParams.
        ShadowBuild.setFingerprint("generic/x");
        InitActivity activity = launch(true);
        assertNull(settle(activity, 10000));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(R.string.warn_device_unsafe), shadowOf(dialog).getMessage().toString());
        assertFalse(activity.isFinishing());
        assertEquals(0, startParamsCalls.get());
    }

    @Test
    public void refusedPermissionsShowTheSettingsDialog() throws Exception {
        // Without granted permissions, the splash starts the system permission request during
        // setup. Reporting both as denied then shows the storage permission dialog, and start
        // parameters are never fetched.
        InitActivity activity = launch(false);
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(app).getNextStartedActivity().getAction());
        int denied = PackageManager.PERMISSION_DENIED;
        activity.onRequestPermissionsResult(PermissionUtil.PERMISSION_REQUEST_CODE, PERMISSIONS, new int[]{denied, denied});
        assertNull(settle(activity, 10000));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.permission_storage), shadowOf(dialog).getMessage().toString());
        assertEquals(0, startParamsCalls.get());
    }

    /** Starts the launcher intent, with or without the two runtime permissions granted. */
    private InitActivity launch(boolean granted) {
        // Granted before the activity is built, so the permission check during setup already sees
        // them.
        if (granted) {
            shadowOf(app).grantPermissions(PERMISSIONS);
        }
        // Uses the package's own launch intent, so InitActivity starts as it would from the
        // launcher.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return Robolectric.buildActivity(InitActivity.class, intent).setup().get();
    }

    /** Runs the main looper (with real time for the network threads) until an activity is started or ms pass. */
    private Intent settle(InitActivity activity, long ms) throws InterruptedException {
        // Each pass advances the looper clock 100 ms, so ms counts looper time: 10000 allows 100
        // passes. The 20 ms real sleep gives network threads time to post their results.
        for (long t = 0; t < ms; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Intent started = shadowOf(app).getNextStartedActivity();
            if (started != null) {
                return started;
            }
            Thread.sleep(20);
        }
        return null;
    }
}
