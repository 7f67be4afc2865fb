package com.quaralia.arcface.faceserver;

import android.content.Context;
import android.util.Base64;

import com.arcsoft.face.ErrorInfo;
import com.arcsoft.face.FaceEngine;
import com.arcsoft.face.FaceFeature;
import com.arcsoft.face.FaceInfo;
import com.arcsoft.face.enums.DetectFaceOrientPriority;
import com.arcsoft.face.enums.DetectMode;

/**
 * Local face registration: extracts the feature of a face in a camera frame with its own engine and
 * keeps the last one registered, which the enrol flow then sends to the server.
 */
public class FaceServer {
    private static final FaceServer INSTANCE = new FaceServer();

    public FaceEngine faceEngine;
    public String registeredName;
    public byte[] faceFeature;

    public static FaceServer getInstance() {
        return INSTANCE;
    }

    /**
     * Registers the face in faceInfo's box of an NV21 frame; false when the engine cannot start
     * (e.g. not activated) or no feature can be taken from the frame.
     */
    public synchronized boolean registerNv21(Context context, byte[] nv21, int width, int height, FaceInfo faceInfo, String name) {
        if (faceEngine == null) {
            FaceEngine engine = new FaceEngine();
            if (engine.init(context, DetectMode.ASF_DETECT_MODE_IMAGE, DetectFaceOrientPriority.ASF_OP_ALL_OUT, 16, 1,
                    FaceEngine.ASF_FACE_DETECT | FaceEngine.ASF_FACE_RECOGNITION) != ErrorInfo.MOK) {
                return false;
            }
            faceEngine = engine;
        }
        FaceFeature feature = new FaceFeature();
        if (faceEngine.extractFaceFeature(nv21, width, height, FaceEngine.CP_PAF_NV21, faceInfo, feature) != ErrorInfo.MOK) {
            return false;
        }
        faceFeature = feature.getFeatureData();
        registeredName = name;
        return true;
    }

    /**
     * Base64 (one line) of the last registered feature, or "" when none.
     */
    public synchronized String getFaceFeatureStr() {
        return faceFeature == null ? "" : Base64.encodeToString(faceFeature, Base64.NO_WRAP);
    }
}
