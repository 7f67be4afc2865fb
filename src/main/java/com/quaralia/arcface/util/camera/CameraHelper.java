/*
 * Opens a camera, shows its preview on a TextureView and forwards each preview frame to a
 * CameraListener. The camera field is the shared state: non-null means open, and start() and
 * stop() both check it, so calling either one twice does nothing. start() computes the display
 * orientation, registers this object as the preview callback, and attaches the preview surface
 * either at once or later in onSurfaceTextureAvailable. stop() detaches the callback, releases the
 * camera and notifies the listener.
 */
package com.quaralia.arcface.util.camera;

import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.view.TextureView;

import java.io.IOException;

/**
 * Opens the front camera (else the first one) at once, shows its preview on a TextureView as soon as
 * the view's surface exists, and hands every NV21 preview frame to the listener.
 */
public class CameraHelper implements Camera.PreviewCallback, TextureView.SurfaceTextureListener {
    public Camera camera;
    /**
     * Stays 0 when no front-facing camera is found, so camera 0 is opened and mirror stays false.
     */
    public int cameraId;
    public final TextureView previewView;
    public final int displayRotation;
    public final CameraListener listener;

    /**
     * displayRotation: one of android.view.Surface.ROTATION_0..ROTATION_270 (the window's display rotation).
     */
    public CameraHelper(TextureView previewView, int displayRotation, CameraListener listener) {
        this.previewView = previewView;
        this.displayRotation = displayRotation;
        this.listener = listener;
    }

    public void start() {
        if (camera != null) {
            return;
        }
        Camera.CameraInfo info = new Camera.CameraInfo();
        boolean mirror = false;
        // The loop stops at the first front camera; only that case sets mirror.
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                cameraId = i;
                mirror = true;
                break;
            }
        }
        try {
            camera = Camera.open(cameraId);
            int orientation = displayOrientation(mirror);
            camera.setDisplayOrientation(orientation);
            camera.setPreviewCallback(this);
            // When the surface does not exist yet, onSurfaceTextureAvailable later stops the
            // preview, attaches the texture and restarts it.
            if (previewView.isAvailable()) {
                camera.setPreviewTexture(previewView.getSurfaceTexture());
            } else {
                previewView.setSurfaceTextureListener(this);
            }
            camera.startPreview();
            listener.onCameraOpened(camera, cameraId, orientation, mirror);
        } catch (Exception e) {
            // If Camera.open itself threw, camera is still null and stop() does nothing. Otherwise
            // stop() releases the camera and calls onCameraClosed before onCameraError.
            stop();
            listener.onCameraError(e);
        }
    }

    public void stop() {
        if (camera == null) {
            return;
        }
        // The callback is cleared before release so that no frame reaches the listener after the
        // camera is gone.
        camera.setPreviewCallback(null);
        camera.stopPreview();
        camera.release();
        camera = null;
        listener.onCameraClosed();
    }

    private int displayOrientation(boolean front) {
        // An id outside the device's camera range gets orientation 0.
        if (cameraId >= Camera.getNumberOfCameras()) {
            return 0;
        }
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        // The low two bits select the degrees, for example ROTATION_90 (1) gives 90.
        int degrees = new int[]{0, 90, 180, 270}[displayRotation & 3];
        // The front branch also undoes the mirroring. With sensor 270 and degrees 90, the front
        // result is (360 - 0) % 360 = 0. With sensor 90 and degrees 0, the back result is (90 - 0
        // + 360) % 360 = 90.
        return front ? (360 - (info.orientation + degrees) % 360) % 360 : (info.orientation - degrees + 360) % 360;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        listener.onPreview(data, camera);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // A texture that arrives after stop() is ignored.
        if (camera == null) {
            return;
        }
        try {
            camera.stopPreview();
            camera.setPreviewTexture(surface);
            camera.startPreview();
        } catch (IOException e) {
            listener.onCameraError(e);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // Returning true lets the TextureView release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }
}
