package com.quaralia.arcface.view.base_facedetect;

import android.Manifest;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.view.TextureView;
import android.view.ViewTreeObserver;

import com.arcsoft.face.ErrorInfo;
import com.arcsoft.face.FaceEngine;
import com.arcsoft.face.LivenessInfo;
import com.arcsoft.face.enums.DetectFaceOrientPriority;
import com.arcsoft.face.enums.DetectMode;
import com.quaralia.arcface.R;
import com.quaralia.arcface.model.FacePreviewInfo;
import com.quaralia.arcface.util.camera.CameraHelper;
import com.quaralia.arcface.util.camera.CameraListener;
import com.quaralia.arcface.util.face.FaceHelper;
import com.quaralia.arcface.util.face.FaceListener;
import com.quaralia.arcface.util.face.RequestFeatureStatus;
import com.quaralia.ui.baseactivity.FrmBaseActivity;

import core.util.device.PermissionUtil;

import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

/**
 * Camera face check: once the preview is laid out and the permissions are granted, starts the face
 * engine (initEngine), then the camera; each preview frame goes to onCameraPreview, and the per-face
 * state (feature request status, liveness, retry counts) is kept in the maps below, keyed by track id.
 */
public abstract class BaseFaceDetectActivity extends FrmBaseActivity
        implements ViewTreeObserver.OnGlobalLayoutListener, CameraListener {

    public static final String[] NEEDED_PERMISSIONS = {Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE};

    public static final int ACTION_REQUEST_PERMISSIONS = 0x001;

    /** Delay before a face that failed is tried again, in ms. */
    public static final int FAIL_RETRY_INTERVAL = 1000;

    public TextureView previewView;
    public Camera.Size previewSize;
    public FaceEngine faceEngine;
    public FaceHelper faceHelper;
    public CameraHelper cameraHelper;
    public boolean livenessDetect = true;

    public final Map<Integer, Integer> requestFeatureStatusMap = new ConcurrentHashMap<>();
    public final Map<Integer, Integer> extractErrorRetryMap = new ConcurrentHashMap<>();
    public final Map<Integer, Integer> livenessMap = new ConcurrentHashMap<>();
    public final Map<Integer, Integer> livenessErrorRetryMap = new ConcurrentHashMap<>();
    public final CompositeDisposable getFeatureDelayedDisposables = new CompositeDisposable();

    public abstract FaceListener getFaceListener();

    public abstract void onRequestPermissionFailed();

    public abstract void onInitEngineError(String errorMsg);

    public void initView() {
    }

    @Override
    public void onGlobalLayout() {
        previewView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        if (PermissionUtil.hasPermissions(this, NEEDED_PERMISSIONS)) {
            initEngine();
        } else {
            PermissionUtil.requestPermissions(this, NEEDED_PERMISSIONS, ACTION_REQUEST_PERMISSIONS);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != ACTION_REQUEST_PERMISSIONS) {
            return;
        }
        if (grantResults.length == 0) {
            onRequestPermissionFailed();
            return;
        }
        for (int grantResult : grantResults) {
            if (grantResult != PackageManager.PERMISSION_GRANTED) {
                onRequestPermissionFailed();
                return;
            }
        }
        initEngine();
    }

    /**
     * Starts the video-mode engine (detection, feature, liveness), then the camera.
     */
    public void initEngine() {
        faceEngine = new FaceEngine();
        int code = faceEngine.init(this, DetectMode.ASF_DETECT_MODE_VIDEO, DetectFaceOrientPriority.ASF_OP_ALL_OUT, 16, 1,
                FaceEngine.ASF_FACE_DETECT | FaceEngine.ASF_FACE_RECOGNITION | FaceEngine.ASF_LIVENESS);
        if (code != ErrorInfo.MOK) {
            faceEngine = null;
            onInitEngineError(getString(R.string.str_init_failed, code));
            return;
        }
        cameraHelper = new CameraHelper(previewView, getWindowManager().getDefaultDisplay().getRotation(), this);
        cameraHelper.start();
    }

    @Override
    public void onCameraOpened(Camera camera, int cameraId, int displayOrientation, boolean isMirror) {
        previewSize = camera.getParameters().getPreviewSize();
        faceHelper = new FaceHelper(faceEngine, previewSize, getFaceListener());
        onCameraOpened();
    }

    /**
     * The camera is open and frames will follow.
     */
    public void onCameraOpened() {
    }

    @Override
    public void onPreview(byte[] nv21, Camera camera) {
        onCameraPreview(nv21, camera);
    }

    public void onCameraPreview(byte[] nv21, Camera camera) {
    }

    @Override
    public void onCameraClosed() {
    }

    @Override
    public void onCameraError(Exception e) {
        onInitEngineError(e.getMessage());
    }

    @Override
    public void onCameraConfigurationChanged(int cameraID, int displayOrientation) {
    }

    /**
     * Adds one to the count kept for key and returns it.
     */
    public int increaseAndGetValue(Map<Integer, Integer> countMap, int key) {
        Integer value = countMap.get(key);
        int count = value == null ? 1 : value + 1;
        countMap.put(key, count);
        return count;
    }

    /**
     * After a pause, lets the next frame ask for this face's feature again.
     */
    public void retryRecognizeDelayed(Integer requestId) {
        getFeatureDelayedDisposables.add(Observable.timer(FAIL_RETRY_INTERVAL, TimeUnit.MILLISECONDS)
                .subscribe(aLong -> requestFeatureStatusMap.put(requestId, RequestFeatureStatus.TO_RETRY)));
    }

    /**
     * After a pause, lets the next frame check this face's liveness again.
     */
    public void retryLivenessDetectDelayed(Integer requestId) {
        getFeatureDelayedDisposables.add(Observable.timer(FAIL_RETRY_INTERVAL, TimeUnit.MILLISECONDS)
                .subscribe(aLong -> livenessMap.put(requestId, LivenessInfo.UNKNOWN)));
    }

    /**
     * Forgets the faces that left the frame; with no face left, pending retries are dropped too.
     */
    public void clearLeftFace(List<FacePreviewInfo> facePreviewInfoList) {
        Set<Integer> present = new HashSet<>();
        if (facePreviewInfoList != null) {
            for (FacePreviewInfo info : facePreviewInfoList) {
                present.add(info.getTrackId());
            }
        }
        if (present.isEmpty()) {
            getFeatureDelayedDisposables.clear();
        }
        for (Map<Integer, Integer> map : new Map[]{requestFeatureStatusMap, extractErrorRetryMap, livenessMap, livenessErrorRetryMap}) {
            map.keySet().retainAll(present);
        }
    }

    @Override
    public void finish() {
        release();
        super.finish();
    }

    @Override
    public void onDestroy() {
        release();
        super.onDestroy();
    }

    /**
     * Stops the camera and the engine (once a call still running on the helper's worker has ended);
     * results still on their way are dropped.
     */
    public void release() {
        if (cameraHelper != null) {
            cameraHelper.stop();
            cameraHelper = null;
        }
        if (faceHelper != null) {
            faceHelper.release();
            faceHelper = null;
        }
        getFeatureDelayedDisposables.clear();
        if (faceEngine != null) {
            synchronized (faceEngine) {
                faceEngine.unInit();
            }
            faceEngine = null;
        }
    }
}
