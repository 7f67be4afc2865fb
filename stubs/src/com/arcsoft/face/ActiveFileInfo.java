// Stand-in for com.arcsoft.face.ActiveFileInfo of the ArcSoft ArcFace 3.0 face SDK (a vendor SDK, not served):
// the activation file's details, which the code reads and discards.
package com.arcsoft.face;

public class ActiveFileInfo {
}
