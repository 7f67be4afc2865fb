/*
 * A singleton holding one face engine and one camera session. activeAndInit activates the SDK and
 * starts the engine, which startCompare needs. startCompare extracts the feature of the largest
 * face in a bitmap, opens the camera on a TextureView and compares each preview frame's largest
 * face with it until a comparison succeeds. unInit stops the camera and releases the engine. All
 * methods but fail are synchronized on the instance.
 */
package com.quaralia.arcface.presenter;

import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.view.TextureView;

import com.arcsoft.face.ErrorInfo;
import com.arcsoft.face.FaceEngine;
import com.arcsoft.face.FaceFeature;
import com.arcsoft.face.FaceInfo;
import com.arcsoft.face.FaceSimilar;
import com.arcsoft.face.enums.DetectFaceOrientPriority;
import com.arcsoft.face.enums.DetectMode;
import com.google.gson.JsonObject;
import com.quaralia.arcface.R;
import com.quaralia.arcface.util.TrackUtil;
import com.quaralia.arcface.util.camera.CameraHelper;
import com.quaralia.arcface.util.camera.CameraListener;

import core.net.ResponseCallback;
import core.util.common.ColorUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The face engine behind the bridge methods initEngine, unInitEngine and startCompare.
 */
public class ArcFacePresenter {
    private static final ArcFacePresenter INSTANCE = new ArcFacePresenter();

    /**
     * Null until activeAndInit succeeds and null again after unInit; while it is null,
     * startCompare fails at once.
     */
    public FaceEngine faceEngine;
    /**
     * The running camera session, if any; a new comparison stops the old one, so at most one runs.
     */
    public CameraHelper cameraHelper;

    public static ArcFacePresenter getInstance() {
        return INSTANCE;
    }

    /**
     * Online activation (the SDK's licence check), then the engine: the activation code when it is
     * refused, else the engine's init code (ErrorInfo.MOK when ready).
     */
    public synchronized int activeAndInit(Context context) {
        int code = FaceEngine.activeOnline(context, context.getString(R.string.arcface_app_id),
                context.getString(R.string.arcface_sdk_key));
        // A device that is already activated counts as success; any other activation error is
        // returned before the engine is touched.
        if (code != ErrorInfo.MOK && code != ErrorInfo.MERR_ASF_ALREADY_ACTIVATED) {
            return code;
        }
        // The engine is created once and reused by later calls; a failed init leaves the field
        // null, so the next call tries again.
        if (faceEngine == null) {
            FaceEngine engine = new FaceEngine();
            code = engine.init(context, DetectMode.ASF_DETECT_MODE_IMAGE, DetectFaceOrientPriority.ASF_OP_ALL_OUT, 16, 1,
                    FaceEngine.ASF_FACE_DETECT | FaceEngine.ASF_FACE_RECOGNITION);
            if (code != ErrorInfo.MOK) {
                return code;
            }
            faceEngine = engine;
        }
        return ErrorInfo.MOK;
    }

    public synchronized void unInit() {
        stopCamera();
        if (faceEngine != null) {
            faceEngine.unInit();
            faceEngine = null;
        }
    }

    /**
     * Opens the camera on view and compares the first frame that shows a face with the face of the
     * bitmap: {"similar": score} to onResponse when the score is above face_threshold / 100, else to
     * onFailure. Fails at once when the engine is not started or the bitmap shows no face.
     */
    public synchronized void startCompare(Bitmap face, TextureView view, ResponseCallback<JsonObject> callBack) {
        Context context = view.getContext();
        if (faceEngine == null) {
            fail(callBack, ErrorInfo.MERR_BAD_STATE, context.getString(R.string.frm_face_engine_not_started), null);
            return;
        }
        int width = face.getWidth();
        int height = face.getHeight();
        // The buffers hold width*height pixels, then three bytes per pixel; e.g. 640x480 gives
        // 921,600 bytes.
        int[] pixels = new int[width * height];
        face.getPixels(pixels, 0, width, 0, 0, width, height);
        byte[] bgr = new byte[pixels.length * 3];
        // Android's ARGB ints hold blue in the low byte, green above it and red above that. The
        // loop stores them in that order, so pixel 0xFF112233 becomes bytes 0x33, 0x22, 0x11, the
        // BGR24 layout the engine is told to read.
        for (int i = 0; i < pixels.length; i++) {
            bgr[3 * i] = (byte) pixels[i];
            bgr[3 * i + 1] = (byte) (pixels[i] >> 8);
            bgr[3 * i + 2] = (byte) (pixels[i] >> 16);
        }
        FaceFeature target = extractFeature(bgr, width, height, FaceEngine.CP_PAF_BGR24);
        if (target == null) {
            fail(callBack, -1, context.getString(R.string.frm_face_no_face), null);
            return;
        }
        // Any earlier session is stopped before the new camera helper is made.
        stopCamera();
        // Without a display, e.g. when the view is not attached, rotation 0 is assumed.
        int rotation = view.getDisplay() == null ? 0 : view.getDisplay().getRotation();
        cameraHelper = new CameraHelper(view, rotation, new CameraListener() {
            @Override
            public void onCameraOpened(Camera camera, int cameraId, int displayOrientation, boolean isMirror) {
            }

            @Override
            public void onPreview(byte[] nv21, Camera camera) {
                // Each frame is measured by the camera's current preview size, which gives the
                // NV21 buffer its layout.
                Camera.Size size = camera.getParameters().getPreviewSize();
                FaceFeature live = extractFeature(nv21, size.width, size.height, FaceEngine.CP_PAF_NV21);
                FaceSimilar similar = new FaceSimilar();
                // Frames with no face or a failed comparison are skipped, so the camera keeps
                // running until a comparison succeeds; a null engine here means unInit ran in the
                // meantime.
                if (live == null || faceEngine == null || faceEngine.compareFaceFeature(target, live, similar) != ErrorInfo.MOK) {
                    return;
                }
                // The camera stops after the first successful comparison, whether the score passes
                // or not.
                stopCamera();
                JsonObject result = new JsonObject();
                result.addProperty("similar", similar.getScore());
                // face_threshold is a percentage, parsed with 85 passed as the default. E.g. 85
                // gives 0.85, so a score of 0.86 succeeds and 0.85 fails, with the score still
                // sent in the failure data.
                if (similar.getScore() > ColorUtils.parseInt(context.getString(R.string.face_threshold), 85) / 100.0) {
                    if (callBack != null) {
                        callBack.onResponse(result);
                    }
                } else {
                    fail(callBack, -1, context.getString(R.string.face_detect_failed), result);
                }
            }

            @Override
            public void onCameraClosed() {
            }

            @Override
            public void onCameraError(Exception e) {
                fail(callBack, -1, e.getMessage(), null);
            }

            @Override
            public void onCameraConfigurationChanged(int cameraID, int displayOrientation) {
            }
        });
        cameraHelper.start();
    }

    /**
     * The feature of the largest face of a frame, or null when the frame shows none.
     */
    private synchronized FaceFeature extractFeature(byte[] data, int width, int height, int format) {
        // Returns null once the engine has been released, which the preview callback treats as a
        // skipped frame.
        if (faceEngine == null) {
            return null;
        }
        List<FaceInfo> faceInfos = new ArrayList<>();
        if (faceEngine.detectFaces(data, width, height, format, faceInfos) != ErrorInfo.MOK || faceInfos.isEmpty()) {
            return null;
        }
        // The feature is taken from the first entry of the list after keepMaxFace.
        TrackUtil.keepMaxFace(faceInfos);
        FaceFeature feature = new FaceFeature();
        return faceEngine.extractFaceFeature(data, width, height, format, faceInfos.get(0), feature) == ErrorInfo.MOK ? feature : null;
    }

    private synchronized void stopCamera() {
        if (cameraHelper != null) {
            cameraHelper.stop();
            cameraHelper = null;
        }
    }

    /**
     * Callbacks may be null throughout; a failure is then dropped.
     */
    private static void fail(ResponseCallback<JsonObject> callBack, int code, String msg, JsonObject data) {
        if (callBack != null) {
            callBack.onFailure(code, msg, data);
        }
    }
}
