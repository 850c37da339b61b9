package com.ralnevio.common;

import androidx.fragment.app.Fragment;

/**
 * Camera preview fragment. It takes the camera id from the "cameraID" argument (-1 picks the
 * first back camera) and reports to its host activity, which implements CameraEventListener.
 */
public abstract class CameraFragment extends Fragment {

    public interface ShutterCallback {
        void onShutter();
    }

    public interface PhotoCallback {
        void onPictureTaken(byte[] picture);
    }

    public interface FocusCallback {
        void onFocused(boolean success);
    }

    public abstract void setTorchEnabled(boolean enabled);

    public abstract boolean isTorchSupported();

    public abstract void takePicture(ShutterCallback shutterCallback, PhotoCallback photoCallback);

    public abstract boolean isFocusSupported();

    public abstract boolean isFocused();

    public abstract void focus(FocusCallback callback);

    /**
     * Focuses on the area of the given size around (x, y), in preview frame coordinates.
     */
    public abstract void focusOnArea(int x, int y, int width, int height, FocusCallback callback);

    public abstract void setZoomEnabled(boolean enabled);

    public abstract void setBleEnabled(boolean enabled);

    /**
     * Keeps exposure and white balance fixed until unlockCameraSettings.
     */
    public abstract void lockCameraSettings();

    public abstract void unlockCameraSettings();

    /**
     * True switches the frames from preview frames to JPEG pictures, as the result of a recognition
     * asks; false goes back to preview frames.
     */
    public abstract void setPreviewActive(boolean active);

    public abstract boolean isJpegFrames();

    public abstract boolean isPreviewRunning();

    public abstract int getPictureWidth();

    public abstract int getPictureHeight();

    public abstract int getFrameWidth();

    public abstract int getFrameHeight();

    public abstract int getFrameFormat();

    /**
     * Size of the preview on screen, in pixels.
     */
    public abstract int getPreviewWidth();

    public abstract int getPreviewHeight();

    public abstract int getCameraOrientation();

    public abstract int getCameraFacing();

    /**
     * Values the camera cannot report are -1.
     */
    public abstract int getSensorSensitivity();

    public abstract double getFrameDuration();

    public abstract double getExposureTime();
}
