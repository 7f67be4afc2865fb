// Stand-in for com.arcsoft.face.FaceInfo of the ArcSoft ArcFace 3.0 face SDK (a vendor SDK, not served):
// one face FaceEngine.detectFaces found: its box in the frame and its tracking id.
package com.arcsoft.face;

import android.graphics.Rect;

public class FaceInfo {
    Rect rect;
    int faceId;

    public FaceInfo(FaceInfo other) {
        this(other.rect, other.faceId);
    }

    FaceInfo(Rect rect, int faceId) {
        this.rect = new Rect(rect);
        this.faceId = faceId;
    }

    public Rect getRect() {
        return rect;
    }

    /** Stays the same while the face stays in consecutive frames. */
    public int getFaceId() {
        return faceId;
    }
}
