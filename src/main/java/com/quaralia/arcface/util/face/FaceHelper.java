package com.quaralia.arcface.util.face;

import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;

import com.arcsoft.face.ErrorInfo;
import com.arcsoft.face.FaceEngine;
import com.arcsoft.face.FaceFeature;
import com.arcsoft.face.FaceInfo;
import com.arcsoft.face.LivenessInfo;
import com.quaralia.arcface.model.FacePreviewInfo;
import com.quaralia.arcface.util.TrackUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Finds the largest face of each preview frame and, on request, extracts its feature or checks its
 * liveness on one worker thread. Results reach the listener on the main thread, in request order,
 * and stop once the helper is released.
 */
public class FaceHelper {
    public final FaceEngine faceEngine;
    public final Camera.Size previewSize;
    public final FaceListener faceListener;
    public final Map<Integer, String> nameMap = new ConcurrentHashMap<>();
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    public final Handler handler = new Handler(Looper.getMainLooper());
    public volatile boolean released;
    public int trackedFaceCount;

    public FaceHelper(FaceEngine faceEngine, Camera.Size previewSize, FaceListener faceListener) {
        this.faceEngine = faceEngine;
        this.previewSize = previewSize;
        this.faceListener = faceListener;
    }

    /**
     * The frame's largest face (an empty list when there is none or detection fails).
     */
    public List<FacePreviewInfo> onPreviewFrame(byte[] nv21) {
        List<FaceInfo> faceInfos = new ArrayList<>();
        int code;
        synchronized (faceEngine) {
            code = faceEngine.detectFaces(nv21, previewSize.width, previewSize.height, FaceEngine.CP_PAF_NV21, faceInfos);
        }
        if (code != ErrorInfo.MOK) {
            return new ArrayList<>();
        }
        TrackUtil.keepMaxFace(faceInfos);
        List<FacePreviewInfo> list = new ArrayList<>();
        for (FaceInfo faceInfo : faceInfos) {
            trackedFaceCount = Math.max(trackedFaceCount, faceInfo.getFaceId() + 1);
            list.add(new FacePreviewInfo(new FaceInfo(faceInfo), faceInfo.getFaceId()));
        }
        return list;
    }

    public void requestFaceFeature(byte[] nv21, FaceInfo faceInfo, int width, int height, int format, Integer trackId) {
        executor.execute(() -> {
            FaceFeature feature = new FaceFeature();
            int code;
            synchronized (faceEngine) {
                code = faceEngine.extractFaceFeature(nv21, width, height, format, faceInfo, feature);
            }
            deliver(() -> faceListener.onFaceFeatureInfoGet(code == ErrorInfo.MOK ? feature : null, trackId, code));
        });
    }

    /**
     * Only RGB liveness is checked; the type is kept for the callers.
     */
    public void requestFaceLiveness(byte[] nv21, FaceInfo faceInfo, int width, int height, int format, Integer trackId,
                                    LivenessType livenessType) {
        executor.execute(() -> {
            List<LivenessInfo> infos = new ArrayList<>();
            int code;
            synchronized (faceEngine) {
                code = faceEngine.process(nv21, width, height, format, Collections.singletonList(faceInfo), FaceEngine.ASF_LIVENESS);
                if (code == ErrorInfo.MOK) {
                    code = faceEngine.getLiveness(infos);
                }
            }
            int result = code;
            deliver(() -> faceListener.onFaceLivenessInfoGet(result == ErrorInfo.MOK && !infos.isEmpty() ? infos.get(0) : null,
                    trackId, result));
        });
    }

    /**
     * The text shown for a tracked face (e.g. why it failed).
     */
    public void setName(Integer trackId, String name) {
        nameMap.put(trackId, name);
    }

    /**
     * How many faces have been tracked since the helper was made.
     */
    public int getTrackedFaceCount() {
        return trackedFaceCount;
    }

    public void release() {
        released = true;
        executor.shutdownNow();
    }

    private void deliver(Runnable result) {
        handler.post(() -> {
            if (!released) {
                result.run();
            }
        });
    }
}
