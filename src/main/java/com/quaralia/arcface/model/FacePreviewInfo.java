package com.quaralia.arcface.model;

import com.arcsoft.face.FaceInfo;

/**
 * A face found in one preview frame, with the id that tracks it across frames.
 */
public class FacePreviewInfo {
    public FaceInfo faceInfo;
    public int trackId;

    public FacePreviewInfo(FaceInfo faceInfo, int trackId) {
        this.faceInfo = faceInfo;
        this.trackId = trackId;
    }

    public FaceInfo getFaceInfo() {
        return faceInfo;
    }

    public int getTrackId() {
        return trackId;
    }
}
