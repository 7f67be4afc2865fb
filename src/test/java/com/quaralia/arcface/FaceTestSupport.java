package com.quaralia.arcface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Looper;

import com.arcsoft.face.FaceEngine;
import com.arcsoft.face.FaceFeature;
import com.arcsoft.face.FaceInfo;
import com.arcsoft.face.enums.DetectFaceOrientPriority;
import com.arcsoft.face.enums.DetectMode;
import com.google.gson.JsonObject;
import com.quaralia.arcface.faceserver.FaceServer;
import com.quaralia.arcface.plugin.ArcfaceAction;
import com.quaralia.arcface.presenter.ArcFacePresenter;
import com.quaralia.arcface.restapi.FaceApiCall;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import core.config.AppConfig;
import core.net.ResponseCallback;
import im.bridge.CcimBridge;
import stubs.server.PlatformServer;

/**
 * Shared steps of the face plugin tests: the bridge call from a host screen, the screens it starts
 * in turn, camera frames handed to Robolectric's camera, and the process-wide state put back between tests.
 */
public final class FaceTestSupport {
    /** userguid of "lisi" (stubs/server/data/users.json), who has no face enrolled. */
    public static final String LISI = "5b1f1c7e-0002-4c2a-9a51-000000000002";

    /** The timers of the result screen (2 s / 5 s) and the retries run on this clock. */
    public static final TestScheduler CLOCK = new TestScheduler();

    private static final List<ActivityController<?>> SCREENS = new ArrayList<>();

    private FaceTestSupport() {
    }

    /** Before each test: the server's saved data forgotten, its address set, the face state back to a fresh start. */
    public static void reset(PlatformServer server) {
        File[] saved = server.store.storeDir.listFiles();
        for (File f : saved == null ? new File[0] : saved) {
            f.delete();
        }
        AppConfig.setConfigValue("face_rest_url", server.base() + "/rest/");
        FaceApiCall.faceUrl = "";
        ArcfaceAction.REGISTER_CALL_BACK_MAP.clear();
        ArcfaceAction.DETECT_CALL_BACK_MAP.clear();
        ArcfaceAction.FUTURE_CALL_BACK_MAP.clear();
        FaceServer.getInstance().faceEngine = null;
        FaceServer.getInstance().faceFeature = null;
        ArcFacePresenter.getInstance().unInit();
        FaceEngine.setActivatedForTest(false);
        RxJavaPlugins.setComputationSchedulerHandler(s -> CLOCK);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_PHONE_STATE);
    }

    /** After each test: the screens destroyed, the engine state and the timers put back. */
    public static void closeAll() {
        for (ActivityController<?> screen : SCREENS) {
            screen.destroy();
        }
        SCREENS.clear();
        FaceEngine.setActivatedForTest(false);
        RxJavaPlugins.reset();
    }

    /** A plain screen the bridge is called from (the face screens are started from an activity). */
    public static Activity host() {
        ActivityController<Activity> host = Robolectric.buildActivity(Activity.class).setup();
        SCREENS.add(host);
        return host.get();
    }

    /** Calls arcface.provider.operation with method and the other key/value pairs through the bridge. */
    public static Answer call(Activity host, String method, String... keyValues) {
        Map<String, String> params = new HashMap<>();
        params.put("method", method);
        for (int i = 0; i < keyValues.length; i += 2) {
            params.put(keyValues[i], keyValues[i + 1]);
        }
        Answer answer = new Answer();
        CcimBridge.getInstance().invoke(host, "arcface.provider.operation", params, answer);
        return answer;
    }

    /** The next screen the app starts (waits ~6 s), which must be a T; created, started and shown. */
    public static <T extends Activity> T open(Class<T> type) throws InterruptedException {
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertNotNull("a screen is started", started[0]);
        assertEquals(type.getName(), started[0].getComponent().getClassName());
        ActivityController<T> screen = Robolectric.buildActivity(type, started[0]).setup();
        SCREENS.add(screen);
        shadowOf(Looper.getMainLooper()).idle();
        return screen.get();
    }

    /** The next started screen's class name, or null when none is started (waits ~2 s). */
    public static String nextScreen() throws InterruptedException {
        Intent[] started = new Intent[1];
        waitFor(20, () -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return started[0] == null ? null : started[0].getComponent().getClassName();
    }

    /** Runs the main looper with real pauses for the worker threads until the condition holds (~6 s). */
    public static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        return waitFor(60, condition);
    }

    private static boolean waitFor(int rounds, BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < rounds; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(50);
        }
        return condition.getAsBoolean();
    }

    /** Lets the result screen's timers run (success shown at 2 s, result delivered at 5 s). */
    public static void passSeconds(int seconds) {
        CLOCK.advanceTimeBy(seconds, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The camera shows the frame: once, then again after the screen's start delay (face_detect_delay). */
    public static void show(Camera camera, byte[] nv21) throws InterruptedException {
        shadowOf(camera).invokePreviewCallback(nv21);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(
                RuntimeEnvironment.getApplication().getResources().getInteger(R.integer.face_detect_delay) + 100));
        shadowOf(camera).invokePreviewCallback(nv21);
        waitFor(5, () -> false);
    }

    /**
     * A camera frame (NV21) of the camera's preview size: luma 16 and, unless seed is 0, a face in the middle
     * half whose luma (100..199) follows the seed, so each seed is another picture.
     */
    public static byte[] frame(Camera camera, int seed) {
        Camera.Size size = camera.getParameters().getPreviewSize();
        return frame(size.width, size.height, seed);
    }

    public static byte[] frame(int width, int height, int seed) {
        byte[] nv21 = new byte[width * height * 3 / 2];
        Arrays.fill(nv21, 0, width * height, (byte) 16);
        Arrays.fill(nv21, width * height, nv21.length, (byte) 128);
        for (int y = height / 4; seed != 0 && y < height * 3 / 4; y++) {
            for (int x = width / 4; x < width * 3 / 4; x++) {
                nv21[y * width + x] = (byte) (100 + (x * seed + y) % 100);
            }
        }
        return nv21;
    }

    /** The same picture as a grey bitmap (the engine reads the same luma from its pixels). */
    public static Bitmap bitmap(byte[] nv21, int width, int height) {
        int[] pixels = new int[width * height];
        for (int i = 0; i < pixels.length; i++) {
            int v = nv21[i] & 0xFF;
            pixels[i] = 0xFF000000 | v << 16 | v << 8 | v;
        }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }

    /** Base64 of the feature the engine computes for the frame's face (the engine must be activated). */
    public static String feature(byte[] nv21, int width, int height) {
        FaceEngine engine = new FaceEngine();
        assertEquals(0, engine.init(RuntimeEnvironment.getApplication(), DetectMode.ASF_DETECT_MODE_IMAGE,
                DetectFaceOrientPriority.ASF_OP_ALL_OUT, 16, 1, FaceEngine.ASF_FACE_DETECT | FaceEngine.ASF_FACE_RECOGNITION));
        List<FaceInfo> faces = new ArrayList<>();
        engine.detectFaces(nv21, width, height, FaceEngine.CP_PAF_NV21, faces);
        FaceFeature feature = new FaceFeature();
        assertEquals(0, engine.extractFaceFeature(nv21, width, height, FaceEngine.CP_PAF_NV21, faces.get(0), feature));
        engine.unInit();
        return Base64.getEncoder().encodeToString(feature.getFeatureData());
    }

    /** Enrols a feature for the user with this userguid directly in the server's users.json. */
    public static void enrol(PlatformServer server, String userguid, String feature) throws Exception {
        com.google.gson.JsonArray users = server.store.get("users").getAsJsonArray();
        for (com.google.gson.JsonElement user : users) {
            if (user.getAsJsonObject().get("userguid").getAsString().equals(userguid)) {
                user.getAsJsonObject().addProperty("facefeature", feature);
            }
        }
        server.store.put("users", users);
    }

    /** The users.json entry of this userguid as the server holds it now. */
    public static JsonObject user(PlatformServer server, String userguid) throws Exception {
        for (com.google.gson.JsonElement user : server.store.get("users").getAsJsonArray()) {
            if (user.getAsJsonObject().get("userguid").getAsString().equals(userguid)) {
                return user.getAsJsonObject();
            }
        }
        return null;
    }

    /** What the bridge call answered. */
    public static class Answer implements ResponseCallback<JsonObject> {
        public volatile boolean answered;
        public volatile boolean ok;
        public volatile JsonObject data;
        public volatile int code;
        public volatile String msg;

        @Override
        public void onResponse(JsonObject data) {
            this.data = data;
            ok = true;
            answered = true;
        }

        @Override
        public void onFailure(int code, String msg, JsonObject data) {
            this.code = code;
            this.msg = msg;
            this.data = data;
            answered = true;
        }
    }
}
