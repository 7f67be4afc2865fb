// Stand-in for com.arcsoft.face.FaceEngine of the ArcSoft ArcFace 3.0 face SDK (a vendor SDK with native code,
// not served). The online activation is the SDK's licence check and is refused; the rest works on the frame given.
package com.arcsoft.face;

import android.content.Context;
import android.graphics.Rect;

import com.arcsoft.face.enums.DetectFaceOrientPriority;
import com.arcsoft.face.enums.DetectMode;

import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

/**
 * A plain engine over the luma of a frame (NV21: its Y plane; BGR24: (77R + 150G + 29B) / 256).
 * "A face" is the box around the pixels whose luma differs by more than {@link #FACE_CONTRAST} from the
 * frame's first pixel (the background); a frame without such pixels has no face. A face's feature is the
 * SHA-256 digest of its box size and the luma inside the box, so the same picture gives the same feature and
 * a different one another; {@link #compareFaceFeature} scores the share of equal feature bytes (1 = same).
 * Every detected face is reported alive.
 */
public class FaceEngine {
    public static final int CP_PAF_BGR24 = 0x201;
    public static final int CP_PAF_NV21 = 0x802;
    public static final int ASF_FACE_DETECT = 0x1;
    public static final int ASF_FACE_RECOGNITION = 0x4;
    public static final int ASF_LIVENESS = 0x80;

    /** Luma difference from the background above which a pixel belongs to the face. */
    private static final int FACE_CONTRAST = 32;

    private static volatile boolean activated;

    private boolean inited;
    private int lastFaceId;
    private boolean faceInLastFrame;
    private final List<LivenessInfo> livenessInfos = new ArrayList<>();

    /**
     * Test hook, for a test's own call only: true puts the device in the state the SDK reports after a
     * successful activation (activeOnline then answers MERR_ASF_ALREADY_ACTIVATED), false takes it back.
     */
    public static void setActivatedForTest(boolean value) {
        activated = value;
    }

    /**
     * Online activation against ArcSoft's licence server: refused with MERR_ASF_ACTIVATION_FAIL, no key is
     * made; MERR_ASF_ALREADY_ACTIVATED once a test has set the activated state.
     */
    public static int activeOnline(Context context, String appId, String sdkKey) {
        return activated ? ErrorInfo.MERR_ASF_ALREADY_ACTIVATED : ErrorInfo.MERR_ASF_ACTIVATION_FAIL;
    }

    public static int getActiveFileInfo(Context context, ActiveFileInfo activeFileInfo) {
        return activated ? ErrorInfo.MOK : ErrorInfo.MERR_ASF_NOT_ACTIVATED;
    }

    /** MERR_ASF_NOT_ACTIVATED before activation, as the SDK does. */
    public synchronized int init(Context context, DetectMode detectMode, DetectFaceOrientPriority orientPriority,
                                 int detectFaceScaleVal, int detectFaceMaxNum, int combinedMask) {
        if (!activated) {
            return ErrorInfo.MERR_ASF_NOT_ACTIVATED;
        }
        if (context == null) {
            return ErrorInfo.MERR_INVALID_PARAM;
        }
        inited = true;
        return ErrorInfo.MOK;
    }

    public synchronized int unInit() {
        inited = false;
        livenessInfos.clear();
        return ErrorInfo.MOK;
    }

    /** Fills faceInfoList with the frame's face (none, or one). */
    public synchronized int detectFaces(byte[] data, int width, int height, int format, List<FaceInfo> faceInfoList) {
        if (!inited) {
            return ErrorInfo.MERR_BAD_STATE;
        }
        int[] luma = luma(data, width, height, format);
        if (luma == null || faceInfoList == null) {
            return ErrorInfo.MERR_INVALID_PARAM;
        }
        faceInfoList.clear();
        Rect rect = findFace(luma, width, height);
        if (rect != null) {
            if (!faceInLastFrame) {
                lastFaceId++;
            }
            faceInfoList.add(new FaceInfo(rect, lastFaceId));
        }
        faceInLastFrame = rect != null;
        return ErrorInfo.MOK;
    }

    /** Liveness of the given faces, read afterwards with {@link #getLiveness}: every face is alive. */
    public synchronized int process(byte[] data, int width, int height, int format, List<FaceInfo> faceInfoList,
                                    int combinedMask) {
        if (!inited) {
            return ErrorInfo.MERR_BAD_STATE;
        }
        if (luma(data, width, height, format) == null || faceInfoList == null) {
            return ErrorInfo.MERR_INVALID_PARAM;
        }
        livenessInfos.clear();
        for (int i = 0; i < faceInfoList.size(); i++) {
            LivenessInfo info = new LivenessInfo();
            info.liveness = LivenessInfo.ALIVE;
            livenessInfos.add(info);
        }
        return ErrorInfo.MOK;
    }

    public synchronized int getLiveness(List<LivenessInfo> livenessInfoList) {
        if (!inited) {
            return ErrorInfo.MERR_BAD_STATE;
        }
        livenessInfoList.clear();
        livenessInfoList.addAll(livenessInfos);
        return ErrorInfo.MOK;
    }

    /** The feature of the face in faceInfo's box; LOW_CONFIDENCE_LEVEL when the frame holds no face. */
    public synchronized int extractFaceFeature(byte[] data, int width, int height, int format, FaceInfo faceInfo,
                                               FaceFeature feature) {
        if (!inited) {
            return ErrorInfo.MERR_BAD_STATE;
        }
        int[] luma = luma(data, width, height, format);
        if (luma == null || faceInfo == null || feature == null) {
            return ErrorInfo.MERR_INVALID_PARAM;
        }
        Rect box = new Rect(faceInfo.getRect());
        if (findFace(luma, width, height) == null || !box.intersect(0, 0, width, height)) {
            return ErrorInfo.MERR_FSDK_FACEFEATURE_LOW_CONFIDENCE_LEVEL;
        }
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            digest.update(ByteBuffer.allocate(8).putInt(box.width()).putInt(box.height()).array());
            for (int y = box.top; y < box.bottom; y++) {
                for (int x = box.left; x < box.right; x++) {
                    digest.update((byte) luma[y * width + x]);
                }
            }
            feature.featureData = digest.digest();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
        return ErrorInfo.MOK;
    }

    /** Score = share of feature bytes that are equal at the same place (1 for the same face). */
    public synchronized int compareFaceFeature(FaceFeature feature1, FaceFeature feature2, FaceSimilar faceSimilar) {
        if (!inited) {
            return ErrorInfo.MERR_BAD_STATE;
        }
        if (feature1 == null || feature2 == null || faceSimilar == null
                || feature1.featureData == null || feature2.featureData == null) {
            return ErrorInfo.MERR_INVALID_PARAM;
        }
        byte[] a = feature1.featureData;
        byte[] b = feature2.featureData;
        int equal = 0;
        for (int i = 0; i < Math.min(a.length, b.length); i++) {
            equal += a[i] == b[i] ? 1 : 0;
        }
        faceSimilar.score = Math.max(a.length, b.length) == 0 ? 0 : (float) equal / Math.max(a.length, b.length);
        return ErrorInfo.MOK;
    }

    /** Luma of each pixel, or null when the data does not hold a frame of that size and format. */
    private static int[] luma(byte[] data, int width, int height, int format) {
        int n = width * height;
        if (data == null || width <= 0 || height <= 0) {
            return null;
        }
        int[] luma = new int[n];
        if (format == CP_PAF_NV21 && data.length >= n * 3 / 2) {
            for (int i = 0; i < n; i++) {
                luma[i] = data[i] & 0xFF;
            }
        } else if (format == CP_PAF_BGR24 && data.length >= n * 3) {
            for (int i = 0; i < n; i++) {
                luma[i] = (29 * (data[3 * i] & 0xFF) + 150 * (data[3 * i + 1] & 0xFF) + 77 * (data[3 * i + 2] & 0xFF)) >> 8;
            }
        } else {
            return null;
        }
        return luma;
    }

    /** Box of the pixels that stand out from the background (the first pixel), or null. */
    private static Rect findFace(int[] luma, int width, int height) {
        Rect box = null;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                if (Math.abs(luma[y * width + x] - luma[0]) > FACE_CONTRAST) {
                    if (box == null) {
                        box = new Rect(x, y, x + 1, y + 1);
                    } else {
                        box.union(x, y, x + 1, y + 1);
                    }
                }
            }
        }
        return box;
    }
}
