/*
 * Robolectric tests that drive the face presenter through the bridge. They cover an engine start
 * that is refused until activation is allowed, then a start and a stop, a comparison of a picture
 * with frames fed to the shadow camera, and a comparison rejected when the engine is off or the
 * picture has no face. One stub platform server serves the whole class and is reset before each
 * test. Each test reads the camera's default preview size so that its pictures match the frames it
 * feeds. The tests check state by reading the presenter singleton's faceEngine and cameraHelper
 * fields directly.
 */
package com.quaralia.arcface.presenter;

import static com.quaralia.arcface.FaceTestSupport.bitmap;
import static com.quaralia.arcface.FaceTestSupport.call;
import static com.quaralia.arcface.FaceTestSupport.frame;
import static com.quaralia.arcface.FaceTestSupport.host;
import static com.quaralia.arcface.FaceTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.hardware.Camera;
import android.view.TextureView;

import com.arcsoft.face.ErrorInfo;
import com.arcsoft.face.FaceEngine;
import com.quaralia.app.StatusTestSupport;
import com.quaralia.arcface.FaceTestSupport;
import com.quaralia.arcface.FaceTestSupport.Answer;
import com.quaralia.arcface.R;

import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import im.bridge.CcimBridge;
import stubs.server.PlatformServer;

/** Start / stop the engine and compare a picture with the live camera, through the bridge. */
@RunWith(RobolectricTestRunner.class)
public class ArcFacePresenterTest {
    /**
     * Shared by every test in the class, and reset in setUp instead of being restarted.
     */
    private static PlatformServer server;
    private int width;
    private int height;

    @BeforeClass
    public static void startServer() throws Exception {
        // Set before the server starts, so each run keeps the server's data in a fresh temporary
        // directory.
        System.setProperty("server.store", Files.createTempDirectory("arcfacepresenter").toString());
        server = new PlatformServer().start(0);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void setUp() {
        // Clears what the previous test left on the shared server and in the face helpers before
        // this test builds anything.
        FaceTestSupport.reset(server);
        // Camera 0 is opened only to learn its preview size, so the pictures built below have the
        // same width and height as the frames the presenter's camera delivers.
        Camera probe = Camera.open(0);
        width = probe.getParameters().getPreviewSize().width;
        height = probe.getParameters().getPreviewSize().height;
        // Released at once, so the presenter can open the camera itself later.
        probe.release();
    }

    @After
    public void tearDown() throws Exception {
        // Closes what the test opened and then resets process-wide state, so that singletons such
        // as the presenter start empty in the next test.
        FaceTestSupport.closeAll();
        StatusTestSupport.resetProcess();
    }

    /** The bridge's extra-data form: startCompare with the picture and the preview view. */
    private static Answer compare(Activity host, byte[] picture, int width, int height) {
        // The string map names the bridge method. The extra map carries objects a string cannot
        // hold: the picture as a bitmap and a TextureView for the preview.
        Map<String, String> params = new HashMap<>();
        params.put("method", "startCompare");
        Map<String, Object> extra = new HashMap<>();
        extra.put("face", bitmap(picture, width, height));
        extra.put("view", new TextureView(host));
        Answer answer = new Answer();
        // Returns before any reply arrives, because the comparison answers only once the camera
        // delivers a frame.
        CcimBridge.getInstance().invoke(host, "arcface.provider.operation", params, extra, answer);
        return answer;
    }

    private static Answer engine(Activity host, String method) throws InterruptedException {
        Answer answer = call(host, method);
        // waitFor polls until the answer arrives or gives up, and the assertion turns a timeout
        // into a failure.
        assertTrue(waitFor(() -> answer.answered));
        return answer;
    }

    @Test
    public void startAndStopTheEngine() throws Exception {
        Activity host = host();
        // Activation is not yet allowed, so the engine start answers the activation-failure code
        // and leaves faceEngine null.
        Answer refused = engine(host, "initEngine");
        assertEquals("licence check refused", ErrorInfo.MERR_ASF_ACTIVATION_FAIL, refused.data.get("faceEngineCode").getAsInt());
        assertNull(ArcFacePresenter.getInstance().faceEngine);

        // The stub engine now reports itself activated, so the same call answers MOK and keeps the
        // engine.
        FaceEngine.setActivatedForTest(true);
        assertEquals(ErrorInfo.MOK, engine(host, "initEngine").data.get("faceEngineCode").getAsInt());
        assertNotNull(ArcFacePresenter.getInstance().faceEngine);

        // Stopping answers ok with no data and clears the presenter's engine.
        Answer stopped = engine(host, "unInitEngine");
        assertTrue(stopped.ok);
        assertNull(stopped.data);
        assertNull(ArcFacePresenter.getInstance().faceEngine);
    }

    @Test
    public void compareAPictureWithTheCamera() throws Exception {
        FaceEngine.setActivatedForTest(true);
        Activity host = host();
        engine(host, "initEngine");
        // Pictures built with the same width, height and third argument are equal, which is what
        // gives a similarity of exactly 1.0 below.
        byte[] picture = frame(width, height, 5);

        Answer same = compare(host, picture, width, height);
        // The comparison happens only when a preview frame arrives. Feeding the same picture
        // answers at once and releases the camera helper.
        shadowOf(ArcFacePresenter.getInstance().cameraHelper.camera).invokePreviewCallback(picture);
        assertTrue(same.ok);
        assertEquals(1.0, same.data.get("similar").getAsDouble(), 0);
        assertNull("camera closed", ArcFacePresenter.getInstance().cameraHelper);

        // The second comparison opens a new camera helper, which is why the camera is fetched
        // again here.
        Answer other = compare(host, frame(width, height, 6), width, height);
        Camera camera = ArcFacePresenter.getInstance().cameraHelper.camera;
        // A frame built with 0 shows no face, so the presenter keeps waiting and the answer stays
        // open.
        shadowOf(camera).invokePreviewCallback(frame(width, height, 0));
        assertFalse("no face in the frame: still looking", other.answered);
        // The pictures built with 5 and 6 differ, so the answer fails with the detect-failed
        // message and a similarity below 0.85.
        shadowOf(camera).invokePreviewCallback(picture);
        assertFalse(other.ok);
        assertEquals(host.getString(R.string.face_detect_failed), other.msg);
        assertTrue(other.data.get("similar").getAsDouble() < 0.85);
    }

    @Test
    public void theEngineMustBeStartedAndThePictureShowAFace() throws Exception {
        Activity host = host();
        // Before initEngine, the comparison is refused at once with MERR_BAD_STATE.
        Answer notStarted = compare(host, frame(width, height, 5), width, height);
        assertFalse(notStarted.ok);
        assertEquals(ErrorInfo.MERR_BAD_STATE, notStarted.code);
        assertEquals(host.getString(R.string.frm_face_engine_not_started), notStarted.msg);

        FaceEngine.setActivatedForTest(true);
        engine(host, "initEngine");
        // A picture without a face is rejected before any camera is opened.
        Answer noFace = compare(host, frame(width, height, 0), width, height);
        assertFalse(noFace.ok);
        assertEquals(host.getString(R.string.frm_face_no_face), noFace.msg);
        assertNull("no camera opened", ArcFacePresenter.getInstance().cameraHelper);
    }
}
