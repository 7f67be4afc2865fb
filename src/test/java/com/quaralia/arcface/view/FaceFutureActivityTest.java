/*
 * Tests for the capture screen that takes a face feature from the camera and hands it back through
 * a getFaceFeature bridge call. A shown frame answers with the frame's feature string, a back
 * press answers with the break message, and a refused activation answers with the formatted
 * init-failed message. Every case also finishes the screen. The last test runs the whole face
 * login: the login screen starts its face login for an account whose feature was enrolled on the
 * stub server, the capture screen sees the same picture, and the main page opens signed in. One
 * stub server serves the class and is reset before each test.
 */
package com.quaralia.arcface.view;

import static com.quaralia.arcface.FaceTestSupport.LISI;
import static com.quaralia.arcface.FaceTestSupport.call;
import static com.quaralia.arcface.FaceTestSupport.enrol;
import static com.quaralia.arcface.FaceTestSupport.feature;
import static com.quaralia.arcface.FaceTestSupport.frame;
import static com.quaralia.arcface.FaceTestSupport.host;
import static com.quaralia.arcface.FaceTestSupport.open;
import static com.quaralia.arcface.FaceTestSupport.show;
import static com.quaralia.arcface.FaceTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.hardware.Camera;
import android.os.Looper;

import com.arcsoft.face.ErrorInfo;
import com.arcsoft.face.FaceEngine;
import com.quaralia.app.StatusTestSupport;
import com.quaralia.app.project.view.BYTLoginActivity;
import com.quaralia.arcface.FaceTestSupport;
import com.quaralia.arcface.FaceTestSupport.Answer;
import com.quaralia.arcface.R;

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
import org.robolectric.android.controller.ActivityController;

import core.config.AppConfig;
import core.util.common.UserSession;
import stubs.server.PlatformServer;

/** The face feature taken from the camera, handed to the caller and to the login screen. */
@RunWith(RobolectricTestRunner.class)
public class FaceFutureActivityTest {
    /**
     * Shared by all tests and reset in setUp; its store lives in a fresh temporary directory.
     */
    private static PlatformServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        System.setProperty("server.store", Files.createTempDirectory("facefuture").toString());
        server = new PlatformServer().start(0);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void setUp() {
        FaceTestSupport.reset(server);
    }

    @After
    public void tearDown() throws Exception {
        // Closes what the test opened, then resets process state so that no screen, engine or
        // session leaks into the next test.
        FaceTestSupport.closeAll();
        StatusTestSupport.resetProcess();
    }

    /** The capture screen with the camera open. */
    private static FaceFutureActivity openCapture() throws Exception {
        FaceFutureActivity screen = open(FaceFutureActivity.class);
        // The screen opens its camera some time after it is created, so the test polls until both
        // the helper and its camera exist before it feeds frames.
        assertTrue("camera open", waitFor(() -> screen.cameraHelper != null && screen.cameraHelper.camera != null));
        return screen;
    }

    @Test
    public void captureAFaceFeature() throws Exception {
        FaceEngine.setActivatedForTest(true);
        // The call only starts the capture. Its answer arrives when the screen finishes.
        Answer answer = call(host(), "getFaceFeature");
        FaceFutureActivity screen = openCapture();
        Camera camera = screen.cameraHelper.camera;
        // The screen's own preview size is used, so the expected feature below is computed from a
        // picture of the size the screen processes.
        Camera.Size size = screen.previewSize;
        byte[] picture = frame(camera, 3);
        show(camera, picture);

        assertTrue(waitFor(() -> answer.answered));
        assertTrue(answer.ok);
        // The feature helper, given the same picture and size, must produce exactly the string the
        // screen answered with.
        assertEquals(feature(picture, size.width, size.height), answer.data.get("faceFeature").getAsString());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void leavingTheCaptureAnswersTheCaller() throws Exception {
        FaceEngine.setActivatedForTest(true);
        Answer answer = call(host(), "getFaceFeature");
        FaceFutureActivity screen = openCapture();
        // Leaving before any frame is shown still answers the pending call, as a failure with the
        // break message.
        screen.onBackPressed();
        assertTrue(waitFor(() -> answer.answered));
        assertFalse(answer.ok);
        assertEquals(screen.getString(R.string.detect_progress_break), answer.msg);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void refusedActivationAnswersTheSdkCode() throws Exception {
        // Activation is not allowed in this test, so the engine start inside the screen fails.
        Answer answer = call(host(), "getFaceFeature");
        FaceFutureActivity screen = open(FaceFutureActivity.class);
        assertTrue(waitFor(() -> answer.answered));
        assertFalse(answer.ok);
        // The message is the init-failed text formatted with the activation-failure code.
        assertEquals(screen.getString(R.string.str_init_failed, ErrorInfo.MERR_ASF_ACTIVATION_FAIL), answer.msg);
        assertTrue(screen.isFinishing());
    }

    /** The face login of the login screen with the feature the camera screen took. */
    @Test
    public void theLoginScreenSignsInWithTheCapturedFace() throws Exception {
        FaceEngine.setActivatedForTest(true);
        // Points the login requests at the stub server, where the feature is enrolled below.
        UserSession.getInstance().setPlatformUrl(server.base() + "/rest/");
        AppConfig.setConfigValue("PrivacyisAgree", "1");
        AppConfig.setConfigValue("bidlogin_show_flag", "1111");
        // Granted before the login screen is built, together with the config values above, because
        // the screen is set up in the next line.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.MODIFY_AUDIO_SETTINGS,
                Manifest.permission.RECORD_AUDIO);
        ActivityController<BYTLoginActivity> login = Robolectric.buildActivity(BYTLoginActivity.class).setup();
        BYTLoginActivity a = login.get();
        a.llScan.performClick();
        // Runs the main-looper work the click posted before the account is typed.
        shadowOf(Looper.getMainLooper()).idle();
        a.etLoginAccount.setText("lisi");
        // Opened only to read the preview size, so the enrolled feature comes from a picture the
        // same size as the frames the capture screen will process.
        Camera probe = Camera.open(0);
        Camera.Size size = probe.getParameters().getPreviewSize();
        probe.release();
        byte[] picture = frame(size.width, size.height, 4);
        // Stores the feature for the account on the server, so the login step can match the
        // captured face against it.
        enrol(server, LISI, feature(picture, size.width, size.height));
        // Starts the face login, which leads to the capture screen fetched next.
        a.btnLoginGo.performClick();

        FaceFutureActivity screen = openCapture();
        // Showing the enrolled picture produces the same feature, so the login succeeds.
        show(screen.cameraHelper.camera, picture);
        assertNotNull("main page", StatusTestSupport.waitForStart());
        assertEquals("lisi", AppConfig.getString("login_id"));
        // The login type recorded for this login is "2".
        assertEquals("2", AppConfig.getString("login_type"));
        assertTrue(UserSession.getInstance().isLogin());
        // The login controller is destroyed here because the test built it itself.
        login.destroy();
    }
}
