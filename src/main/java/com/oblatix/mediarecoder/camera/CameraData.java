/*
 * Mutable data holder for one camera's properties.
 */
package com.oblatix.mediarecoder.camera;

/**
 * State of one camera: its id, facing (1 front, 2 back, 3 other), preview size, display
 * orientation, flash and focus. Compared by identity.
 */
public class CameraData {
    /**
     * Only id and facing are set by the constructor; the rest start at 0 or false until filled.
     */
    public String cameraID;
    public int cameraFacing;
    public int cameraWidth;
    public int cameraHeight;
    public int orientation;
    /**
     * Whether the camera has a flash.
     */
    public boolean hasLight;
    public boolean supportTouchFocus;
    public boolean touchFocusMode;

    public CameraData(String cameraID, int cameraFacing) {
        this.cameraID = cameraID;
        this.cameraFacing = cameraFacing;
    }
}
