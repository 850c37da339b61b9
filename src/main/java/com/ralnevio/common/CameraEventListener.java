package com.ralnevio.common;

/**
 * Implemented by the activity that hosts a CameraFragment; the fragment reports to it.
 */
public interface CameraEventListener {

    /**
     * Called once the camera is opened (true) or could not be opened (false).
     */
    void onCameraOpened(boolean success);

    /**
     * One frame: an NV21 preview frame, or a JPEG picture while JPEG frames are active.
     */
    void onFrame(byte[] frame);

    /**
     * False while the host collects a fixed set of frames; the fragment then leaves focus alone.
     */
    boolean isFrameProcessingEnabled();
}
