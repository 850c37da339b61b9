package app.capture.camera;

import android.hardware.Camera;

import app.capture.core.calibration.Calibration;

/** Chooses the camera a capture uses: the first front camera, else the first camera. */
public final class CameraProvider {
    private static final CameraProvider instance = new CameraProvider();
    private Calibration selectedCamera;

    private CameraProvider() {
    }

    public static CameraProvider getInstance() {
        return instance;
    }

    public synchronized Calibration getSelectedCamera() {
        if (selectedCamera == null) {
            selectedCamera = new Calibration(Camera.getNumberOfCameras() > 0 ? 0 : -1, false);
            for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
                Camera.CameraInfo info = new Camera.CameraInfo();
                Camera.getCameraInfo(i, info);
                if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    selectedCamera = new Calibration(i, true);
                    break;
                }
            }
        }
        return selectedCamera;
    }

    /** Forgets the choice, so the next capture looks at the cameras again. */
    public synchronized void release() {
        selectedCamera = null;
    }
}
