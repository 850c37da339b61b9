/*
 * Holds the face-ratio, lux, sharpness and angle thresholds of a capture, plus a face timeout. The
 * constructor seeds each value from CameraConfig, and getDouble falls back to the built-in default
 * when a key is unset or not numeric. configure then overwrites every threshold but leaves the
 * timeout as stored.
 */
package app.capture.model;

import java.util.Locale;

import app.capture.core.config.CameraConfig;

/**
 * The capture's tuning values: the stored ones first, then the thresholds of the server's claim.
 */
public class InfoMessage {
    /**
     * This is final because configure never touches it, so only the stored setting can change it.
     */
    private final long timeoutMs;
    private double minFaceRatio;
    private double maxFaceRatio;
    private double minLux;
    private double maxLux;
    private double minSharpness;
    private double maxAngle;

    public InfoMessage(CameraConfig preferences) {
        // The cast truncates toward zero, so a stored "2500.9" gives 2500 ms, and an unset key
        // gives 0.
        timeoutMs = (long) preferences.getDouble("face_timeout_ms", 0);
        minFaceRatio = preferences.getDouble("min_face_ratio", 0.35);
        maxFaceRatio = preferences.getDouble("max_face_ratio", 0.95);
        minLux = preferences.getDouble("min_lux", 10);
        maxLux = preferences.getDouble("max_lux", 10000);
        minSharpness = preferences.getDouble("min_sharpness", 0);
        maxAngle = preferences.getDouble("max_angle", 15);
    }

    /**
     * Each argument replaces its field as given, with no range or min-versus-max check.
     */
    public void configure(double minFaceRatio, double maxFaceRatio, double minLux, double maxLux, double minSharpness, double maxAngle) {
        this.minFaceRatio = minFaceRatio;
        this.maxFaceRatio = maxFaceRatio;
        this.minLux = minLux;
        this.maxLux = maxLux;
        this.minSharpness = minSharpness;
        this.maxAngle = maxAngle;
    }

    /** Longest wait for the next face state; 0 waits without limit. */
    public long getTimeoutMs() {
        return timeoutMs;
    }

    public double getMinFaceRatio() {
        return minFaceRatio;
    }

    public double getMinLux() {
        return minLux;
    }

    public double getMaxLux() {
        return maxLux;
    }

    @Override
    public String toString() {
        // Locale.US keeps '.' as the decimal mark; for example, a minFaceRatio of 0.35 prints
        // "0.35" and a maxLux of 10000 prints "10000".
        return String.format(Locale.US, "face ratio %.2f-%.2f\nlux %.0f-%.0f\nsharpness %.2f\nangle %.0f\nface timeout %d ms",
                minFaceRatio, maxFaceRatio, minLux, maxLux, minSharpness, maxAngle, timeoutMs);
    }
}
