// Stand-in for com.arcsoft.face.enums.DetectFaceOrientPriority of the ArcSoft ArcFace 3.0 face SDK (a vendor SDK,
// not served). The stand-in engine looks for upright faces whatever is chosen.
package com.arcsoft.face.enums;

public enum DetectFaceOrientPriority {
    ASF_OP_ALL_OUT
}
