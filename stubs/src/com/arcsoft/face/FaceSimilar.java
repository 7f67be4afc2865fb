// Stand-in for com.arcsoft.face.FaceSimilar of the ArcSoft ArcFace 3.0 face SDK (a vendor SDK, not served):
// the score of FaceEngine.compareFaceFeature.
package com.arcsoft.face;

public class FaceSimilar {
    float score;

    /** 0..1; 1 = the same face. */
    public float getScore() {
        return score;
    }
}
