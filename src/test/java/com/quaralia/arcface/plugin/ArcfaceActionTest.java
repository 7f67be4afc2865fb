/*
 * Runs the face plugin end to end under Robolectric. Each test calls arcface.provider.operation
 * through the bridge from a host activity. It then opens the screens the app starts one after
 * another (tip, camera, result) and feeds the camera NV21 frames. An Answer collects what the
 * bridge reported, and the server's users.json entry shows what was enrolled or deleted.
 * FaceEngine.setActivatedForTest decides whether activation succeeds. The result screen's timers
 * run on the shared TestScheduler, which passSeconds moves forward. Query and delete reach the
 * server without any screen.
 */
package com.quaralia.arcface.plugin;

import static com.quaralia.arcface.FaceTestSupport.LISI;
import static com.quaralia.arcface.FaceTestSupport.call;
import static com.quaralia.arcface.FaceTestSupport.enrol;
import static com.quaralia.arcface.FaceTestSupport.feature;
import static com.quaralia.arcface.FaceTestSupport.frame;
import static com.quaralia.arcface.FaceTestSupport.host;
import static com.quaralia.arcface.FaceTestSupport.nextScreen;
import static com.quaralia.arcface.FaceTestSupport.open;
import static com.quaralia.arcface.FaceTestSupport.passSeconds;
import static com.quaralia.arcface.FaceTestSupport.show;
import static com.quaralia.arcface.FaceTestSupport.user;
import static com.quaralia.arcface.FaceTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.hardware.Camera;
import android.view.View;

import com.arcsoft.face.ErrorInfo;
import com.arcsoft.face.FaceEngine;
import com.quaralia.app.StatusTestSupport;
import com.quaralia.arcface.FaceTestSupport;
import com.quaralia.arcface.FaceTestSupport.Answer;
import com.quaralia.arcface.R;
import com.quaralia.arcface.view.FaceDetectActivity;
import com.quaralia.arcface.view.FaceDetectResultActivity;
import com.quaralia.arcface.view.FaceDetectTipActivity;

import java.nio.file.Files;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.PlatformServer;

/**
 * Enrolling, verifying, querying and deleting a face through the bridge (arcface.provider.operation), the tip, camera and result screens and
 * the stand-in face server, and the rules they rest on: the licence check (activation refused), no face in
 * the frame, another face scoring under face_threshold, an unknown uuid.
 */
@RunWith(RobolectricTestRunner.class)
public class ArcfaceActionTest {
    private static PlatformServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // The store location is set before the server is created, pointing it at a new temp
        // directory so earlier runs leave nothing behind.
        System.setProperty("server.store", Files.createTempDirectory("arcface").toString());
        server = new PlatformServer().start(0);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void setUp() {
        // Wipes the stored files, points face_rest_url at this server, clears the callback maps
        // and engine state, and routes RxJava computation work to the test clock.
        FaceTestSupport.reset(server);
    }

    @After
    public void tearDown() throws Exception {
        // Screens are destroyed and RxJava hooks reset before the process state is put back.
        FaceTestSupport.closeAll();
        StatusTestSupport.resetProcess();
    }

    /** Tip screen (activation), then the camera screen with the engine running. */
    private static FaceDetectActivity throughTip() throws Exception {
        FaceDetectTipActivity tip = open(FaceDetectTipActivity.class);
        // The tip screen records the already-activated code when setActivatedForTest(true) is in
        // force. Only after that does continuing lead to the camera screen.
        assertTrue(waitFor(() -> tip.engineActiveCode == ErrorInfo.MERR_ASF_ALREADY_ACTIVATED));
        tip.btnContinue.performClick();
        FaceDetectActivity screen = open(FaceDetectActivity.class);
        // The camera opens after the screen is shown, so the helper and its camera are both
        // awaited.
        assertTrue("camera open", waitFor(() -> screen.cameraHelper != null && screen.cameraHelper.camera != null));
        return screen;
    }

    @Test
    public void j95EnrolAFace() throws Exception {
        // Activation must be allowed before the call, because the tip screen checks it as soon as
        // it opens.
        FaceEngine.setActivatedForTest(true);
        Answer answer = call(host(), "registerface", "uuid", LISI, "name", "lisi");
        FaceDetectActivity screen = throughTip();
        Camera camera = screen.cameraHelper.camera;
        Camera.Size size = screen.previewSize;
        // Seed 1 draws a face in the middle half of the frame. show() delivers the frame twice,
        // before and after face_detect_delay.
        byte[] picture = frame(camera, 1);
        show(camera, picture);

        FaceDetectResultActivity result = open(FaceDetectResultActivity.class);
        String enrolled = result.getString(R.string.face_register_success);
        // The success text appears before the answer does. The answer is only delivered when
        // passSeconds(5) moves the 5 s timer.
        assertTrue(waitFor(() -> enrolled.equals(result.tipMessage)));
        passSeconds(5);
        assertTrue(answer.ok);
        assertEquals(LISI, answer.data.get("result").getAsString());
        assertEquals(enrolled, result.tvResultTip.getText().toString());
        assertTrue(result.isFinishing());
        // The stored feature equals the one a fresh engine computes from the same frame, so the
        // frame's feature reached the server unchanged.
        assertEquals("the server holds the face's feature", feature(picture, size.width, size.height),
                user(server, LISI).get("facefeature").getAsString());
    }

    @Test
    public void j96VerifyAFace() throws Exception {
        FaceEngine.setActivatedForTest(true);
        Answer answer = call(host(), "detectface", "uuid", LISI);
        FaceDetectActivity screen = throughTip();
        Camera camera = screen.cameraHelper.camera;
        byte[] picture = frame(camera, 1);
        // Enrolled only after the camera opens, because the feature has to be computed at the
        // screen's preview size.
        enrol(server, LISI, feature(picture, screen.previewSize.width, screen.previewSize.height));
        show(camera, picture);

        FaceDetectResultActivity result = open(FaceDetectResultActivity.class);
        String success = result.getString(R.string.face_detect_success);
        assertTrue(waitFor(() -> success.equals(result.tipMessage)));
        passSeconds(5);
        assertTrue(answer.ok);
        // The same frame is enrolled and then shown, so the score is exactly 1.0.
        assertEquals(1.0, answer.data.get("result").getAsDouble(), 0);
    }

    @Test
    public void anotherFaceScoresUnderTheThreshold() throws Exception {
        FaceEngine.setActivatedForTest(true);
        Answer answer = call(host(), "detectface", "uuid", LISI);
        FaceDetectActivity screen = throughTip();
        Camera camera = screen.cameraHelper.camera;
        // Seeds 2 and 1 give different face luma, so the feature enrolled here does not match the
        // frame shown next, and the score falls under face_threshold.
        enrol(server, LISI, feature(frame(camera, 2), screen.previewSize.width, screen.previewSize.height));
        show(camera, frame(camera, 1));

        FaceDetectResultActivity result = open(FaceDetectResultActivity.class);
        String failed = result.getString(R.string.face_detect_failed);
        assertTrue(waitFor(() -> result.btnRetry.getVisibility() == View.VISIBLE));
        assertEquals(failed, result.tvResultTip.getText().toString());
        passSeconds(5);
        // Even after the 5 s timer the bridge gets no answer, because a failed verify waits for
        // the user to retry or cancel.
        assertFalse("the user may retry", answer.answered);

        // Cancelling the result screen returns to the tip screen, and cancelling there answers the
        // bridge with the failure message.
        result.tvCancel.performClick();
        FaceDetectTipActivity tip = open(FaceDetectTipActivity.class);
        tip.tvCancel.performClick();
        assertFalse(answer.ok);
        assertEquals(failed, answer.msg);
    }

    @Test
    public void aFrameWithoutAFaceGoesNowhere() throws Exception {
        FaceEngine.setActivatedForTest(true);
        Answer answer = call(host(), "detectface", "uuid", LISI);
        FaceDetectActivity screen = throughTip();
        // Seed 0 leaves only the flat background, so the engine finds no face.
        show(screen.cameraHelper.camera, frame(screen.cameraHelper.camera, 0));
        // nextScreen waits about 2 s. Null means the camera screen started nothing.
        assertNull(nextScreen());
        assertEquals(screen.getString(R.string.face_detect_tip), screen.tvFaceDetectTip.getText().toString());
        assertFalse(screen.isFinishing());
        assertFalse(answer.answered);
    }

    /** The licence check stays in force: refused activation ends on the result screen with the SDK's code. */
    @Test
    public void refusedActivationShowsTheSdkCode() throws Exception {
        Answer answer = call(host(), "registerface", "uuid", LISI, "name", "lisi");
        FaceDetectTipActivity tip = open(FaceDetectTipActivity.class);
        // Waits until engineActiveCode is no longer -999. Without setActivatedForTest(true), the
        // code expected then is the activation failure.
        assertTrue(waitFor(() -> tip.engineActiveCode != -999));
        assertEquals(ErrorInfo.MERR_ASF_ACTIVATION_FAIL, tip.engineActiveCode);
        tip.btnContinue.performClick();

        FaceDetectResultActivity result = open(FaceDetectResultActivity.class);
        assertEquals(result.getString(R.string.str_init_failed, ErrorInfo.MERR_ASF_ACTIVATION_FAIL),
                result.tvResultTip.getText().toString());
        assertEquals(View.VISIBLE, result.btnRetry.getVisibility());
        assertFalse(answer.answered);
        // The refused path stores nothing for the user on the server.
        assertFalse(user(server, LISI).has("facefeature"));
    }

    @Test
    public void j98QueryAndJ99DeleteAFace() throws Exception {
        // A plain string is enough here, because query and delete never compare feature data.
        enrol(server, LISI, "feature-of-lisi");
        Answer query = call(host(), "queryface", "uuid", LISI);
        assertTrue(waitFor(() -> query.answered));
        assertTrue(query.ok);
        assertEquals(LISI, query.data.get("result").getAsString());
        assertEquals("lisi", query.data.get("name").getAsString());

        Answer delete = call(host(), "deleteface", "uuid", LISI);
        assertTrue(waitFor(() -> delete.answered));
        assertTrue(delete.ok);
        assertFalse(user(server, LISI).has("facefeature"));

        Answer gone = call(host(), "queryface", "uuid", LISI);
        assertTrue(waitFor(() -> gone.answered));
        // After the delete, the user still exists but has no face, which answers 1003. An unknown
        // uuid answers 1002 in the next test.
        assertEquals(1003, gone.code);
    }

    @Test
    public void unknownUuidAndMissingArgumentsAreRefused() throws Exception {
        Answer query = call(host(), "queryface", "uuid", "nobody");
        Answer delete = call(host(), "deleteface", "uuid", "nobody");
        // The two calls may finish in either order, so the test waits for both.
        assertTrue(waitFor(() -> query.answered && delete.answered));
        assertEquals(1002, query.code);
        assertEquals("用户不存在", delete.msg);
        assertEquals(1002, delete.code);

        // registerface is given no name.
        Answer noName = call(host(), "registerface", "uuid", LISI);
        // The missing name is refused synchronously, before any waiting, and no screen is started.
        assertTrue("answered at once", noName.answered);
        assertFalse(noName.ok);
        assertNull("no screen", nextScreen());
    }
}
