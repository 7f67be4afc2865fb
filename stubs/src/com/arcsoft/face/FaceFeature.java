// Stand-in for com.arcsoft.face.FaceFeature of the ArcSoft ArcFace 3.0 face SDK (a vendor SDK, not served):
// the feature bytes of one face (here a digest of the face's pixels, see FaceEngine).
package com.arcsoft.face;

public class FaceFeature {
    byte[] featureData;

    public byte[] getFeatureData() {
        return featureData;
    }
}
