/*
 * Camera lifecycle callbacks: open with orientation and mirror flag, per-frame NV21 preview bytes,
 * close, errors and orientation changes.
 */
package com.quaralia.arcface.util.camera;

import android.hardware.Camera;

public interface CameraListener
{

    void onCameraOpened(Camera camera, int cameraId, int displayOrientation, boolean isMirror);

    void onPreview(byte[] nv21, Camera camera);

    void onCameraClosed();

    void onCameraError(Exception e);

    void onCameraConfigurationChanged(int cameraID, int displayOrientation);

}
