// Stand-in for com.arcsoft.face.LivenessInfo of the ArcSoft ArcFace 3.0 face SDK (a vendor SDK, not served):
// the liveness of one face, as FaceEngine.getLiveness reports it.
package com.arcsoft.face;

public class LivenessInfo {
    public static final int UNKNOWN = -1;
    public static final int NOT_ALIVE = 0;
    public static final int ALIVE = 1;

    int liveness = UNKNOWN;

    public int getLiveness() {
        return liveness;
    }
}
