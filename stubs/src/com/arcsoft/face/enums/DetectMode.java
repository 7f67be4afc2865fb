// Stand-in for com.arcsoft.face.enums.DetectMode of the ArcSoft ArcFace 3.0 face SDK (a vendor SDK, not served).
package com.arcsoft.face.enums;

public enum DetectMode {
    ASF_DETECT_MODE_VIDEO,
    ASF_DETECT_MODE_IMAGE
}
