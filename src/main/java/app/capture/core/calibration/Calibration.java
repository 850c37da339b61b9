package app.capture.core.calibration;

import app.capture.core.config.CameraConfig;

/** One camera of the device and its lux calibration. */
public class Calibration {
    private final int cameraId;
    private final boolean frontCamera;

    public Calibration(int cameraId, boolean frontCamera) {
        this.cameraId = cameraId;
        this.frontCamera = frontCamera;
    }

    public boolean isFrontCamera() {
        return frontCamera;
    }

    /**
     * The factor the camera's reported ISO is multiplied by before the lux estimate: the tuned
     * value stored for this camera, else 1.
     */
    public double getIsoFactor(CameraConfig config) {
        return config.getDouble("iso_factor_" + cameraId, 1.0);
    }
}
