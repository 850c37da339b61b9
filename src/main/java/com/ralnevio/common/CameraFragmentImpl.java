/*
 * Drives an android.hardware.Camera for the host. onResume opens the camera chosen from the
 * arguments, picks the preview and picture sizes and reports the outcome through onCameraOpened;
 * onPause releases the camera. The preview starts on whichever comes second, the camera opening or
 * the surface being created, which surfaceReady and previewRunning track. Each preview frame goes
 * to the host's onFrame, after a refocus if focus was lost. While jpegFrames is set, preview
 * frames are dropped and setPreviewActive(true) takes one picture instead. The focused, focusing
 * and jpegFrames flags are shared by the camera callbacks and the host's calls.
 */
package com.ralnevio.common;

import android.content.Context;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.ralnevio.common.logging.TraceLogger;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

/**
 * CameraFragment on the android.hardware.Camera API. The camera is open between onResume and
 * onPause; preview frames go to the host's onFrame as NV21 bytes, or, while JPEG frames are
 * active, one JPEG picture per request.
 */
@SuppressWarnings("deprecation")
public class CameraFragmentImpl extends CameraFragment implements SurfaceHolder.Callback, Camera.PreviewCallback {

    /**
     * Preview frames are kept at most this wide, so recognition gets full HD at most.
     */
    private static final int MAX_FRAME_WIDTH = 1920;

    private CameraEventListener listener;
    private Camera camera;
    private final Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
    private SurfaceView surfaceView;
    private ScaleGestureDetector zoomDetector;
    private Camera.Size frameSize, pictureSize;
    private int frameFormat;
    /**
     * previewRunning is true only between a successful startPreview and the next stop or release.
     * focusing keeps onPreviewFrame from starting a second autofocus while one is still pending.
     */
    private boolean surfaceReady, previewRunning, focused, focusing, jpegFrames, zoomEnabled, bleEnabled;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement CameraEventListener; any other context throws
        // ClassCastException here.
        listener = (CameraEventListener) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        surfaceView = new SurfaceView(inflater.getContext());
        surfaceView.getHolder().addCallback(this);
        zoomDetector = new ScaleGestureDetector(inflater.getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomBy(detector.getScaleFactor());
                return true;
            }
        });
        surfaceView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returns false while zoom is off, so touches are not consumed.
                return zoomEnabled && zoomDetector.onTouchEvent(event);
            }
        });
        return surfaceView;
    }

    @Override
    public void onResume() {
        super.onResume();
        openCamera();
    }

    @Override
    public void onPause() {
        super.onPause();
        releaseCamera();
    }

    /**
     * A missing camera, or one that cannot be opened, is reported as onCameraOpened(false).
     */
    private void openCamera() {
        // An id of -1, or no arguments at all, scans for the first back-facing camera and falls
        // back to camera 0, so with only a front camera id 0 is used. An id at or beyond the
        // camera count, or no cameras at all, reports failure without opening anything.
        int cameraId = getArguments() != null ? getArguments().getInt("cameraID", -1) : -1;
        int count = Camera.getNumberOfCameras();
        if (cameraId < 0) {
            for (int i = 0; i < count && cameraId < 0; i++) {
                Camera.getCameraInfo(i, cameraInfo);
                if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK)
                    cameraId = i;
            }
            if (cameraId < 0 && count > 0)
                cameraId = 0;
        }
        if (cameraId < 0 || cameraId >= count) {
            listener.onCameraOpened(false);
            return;
        }
        try {
            Camera.getCameraInfo(cameraId, cameraInfo);
            camera = Camera.open(cameraId);
            Camera.Parameters params = camera.getParameters();
            // Preview frames are capped at 1920 pixels wide, while pictures take the largest size.
            // The sizes are read back after setParameters, so the getters report what the
            // parameters now hold.
            frameSize = pickSize(params.getSupportedPreviewSizes(), MAX_FRAME_WIDTH);
            pictureSize = pickSize(params.getSupportedPictureSizes(), Integer.MAX_VALUE);
            if (frameSize != null)
                params.setPreviewSize(frameSize.width, frameSize.height);
            if (pictureSize != null)
                params.setPictureSize(pictureSize.width, pictureSize.height);
            List<String> focusModes = params.getSupportedFocusModes();
            if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO))
                params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
            camera.setParameters(params);
            frameSize = camera.getParameters().getPreviewSize();
            pictureSize = camera.getParameters().getPictureSize();
            frameFormat = camera.getParameters().getPreviewFormat();
            // The preview is shown upright for a portrait screen.
            camera.setDisplayOrientation(cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT
                    ? (360 - cameraInfo.orientation) % 360 : cameraInfo.orientation);
            camera.setPreviewCallback(this);
            // A camera without autofocus counts as focused from the start, so onPreviewFrame never
            // asks it to refocus.
            focused = !isFocusSupported();
            // If the surface doesn't exist yet, surfaceCreated starts the preview later.
            if (surfaceReady)
                startPreview(surfaceView.getHolder());
        } catch (RuntimeException e) {
            // Any runtime failure during opening or setup releases whatever was opened and reports
            // false. onCameraOpened(true) is reached only after the whole setup succeeds.
            TraceLogger.logError(e);
            releaseCamera();
            listener.onCameraOpened(false);
            return;
        }
        listener.onCameraOpened(true);
    }

    private void releaseCamera() {
        if (camera == null)
            return;
        // The callback is cleared before stopping so that no frame arrives for a released camera.
        // The flags are reset so a later open restarts the preview and the refocus logic.
        camera.setPreviewCallback(null);
        camera.stopPreview();
        camera.release();
        camera = null;
        previewRunning = false;
        focusing = false;
    }

    /**
     * The largest size no wider than maxWidth, else the smallest one.
     */
    private static Camera.Size pickSize(List<Camera.Size> sizes, int maxWidth) {
        if (sizes == null || sizes.isEmpty())
            return null;
        // With maxWidth 1920 and sizes 640×480, 1920×1080 and 3840×2160, the result is 1920×1080.
        // If every size were wider than maxWidth, the smallest by area would be returned.
        // Integer.MAX_VALUE makes it the largest size overall.
        Camera.Size best = null, smallest = sizes.get(0);
        for (Camera.Size size : sizes) {
            if (size.width <= maxWidth && (best == null || size.width * size.height > best.width * best.height))
                best = size;
            if (size.width * size.height < smallest.width * smallest.height)
                smallest = size;
        }
        return best != null ? best : smallest;
    }

    private void startPreview(SurfaceHolder holder) {
        try {
            camera.setPreviewDisplay(holder);
            camera.startPreview();
            // previewRunning is set only after startPreview returns; a failure is logged and
            // leaves it false.
            previewRunning = true;
        } catch (IOException | RuntimeException e) {
            TraceLogger.logError(e);
        }
    }

    private void zoomBy(float factor) {
        if (camera == null || !camera.getParameters().isZoomSupported())
            return;
        Camera.Parameters params = camera.getParameters();
        // Each scale step moves the zoom by a share of the full range: at zoom 10 with a maximum
        // of 30, a factor of 1.1 adds 3 to give 13. The result is clamped to 0..max.
        int zoom = Math.round(params.getZoom() + (factor - 1f) * params.getMaxZoom());
        params.setZoom(Math.max(0, Math.min(params.getMaxZoom(), zoom)));
        camera.setParameters(params);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
        // Starts the preview only if the camera opened before the surface existed and the preview
        // is not already running.
        if (camera != null && !previewRunning)
            startPreview(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceReady = false;
        // previewRunning is cleared so that the next surfaceCreated restarts the preview on the
        // new surface.
        if (camera != null)
            camera.stopPreview();
        previewRunning = false;
    }

    /**
     * Preview frames are dropped while JPEG frames are active. An unfocused camera is refocused
     * first, unless the host is collecting a fixed frame set.
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera cam) {
        if (jpegFrames)
            return;
        // A failed autofocus leaves focused false, so the next frame tries again. The focusing
        // flag stops frames from stacking up focus requests.
        if (!focused && !focusing && listener.isFrameProcessingEnabled())
            focus(null);
        listener.onFrame(data);
    }

    @Override
    public void setTorchEnabled(boolean enabled) {
        if (camera == null || !isTorchSupported())
            return;
        Camera.Parameters params = camera.getParameters();
        params.setFlashMode(enabled ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
        camera.setParameters(params);
    }

    /**
     * With the BLE device lighting the document, the phone torch is not offered.
     */
    @Override
    public boolean isTorchSupported() {
        if (camera == null || bleEnabled)
            return false;
        List<String> modes = camera.getParameters().getSupportedFlashModes();
        return modes != null && modes.contains(Camera.Parameters.FLASH_MODE_TORCH);
    }

    /**
     * The preview restarts after the picture, as the Camera API stops it for taking one.
     */
    @Override
    public void takePicture(final ShutterCallback shutterCallback, final PhotoCallback photoCallback) {
        if (camera == null)
            return;
        camera.takePicture(new Camera.ShutterCallback() {
            @Override
            public void onShutter() {
                if (shutterCallback != null)
                    shutterCallback.onShutter();
            }
        }, null, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera cam) {
                // The preview restarts only if the camera was not released while the picture was
                // being taken.
                if (camera != null)
                    startPreview(surfaceView.getHolder());
                if (photoCallback != null)
                    photoCallback.onPictureTaken(data);
            }
        });
    }

    @Override
    public boolean isFocusSupported() {
        if (camera == null)
            return false;
        List<String> modes = camera.getParameters().getSupportedFocusModes();
        return modes != null && modes.contains(Camera.Parameters.FOCUS_MODE_AUTO);
    }

    @Override
    public boolean isFocused() {
        return focused;
    }

    /**
     * Without autofocus the camera counts as focused and the callback gets true at once.
     */
    @Override
    public void focus(final FocusCallback callback) {
        if (!isFocusSupported()) {
            focused = true;
            if (callback != null)
                callback.onFocused(true);
            return;
        }
        focusing = true;
        focused = false;
        try {
            // Any pending focus cycle is cancelled so the new one starts fresh; focused stays
            // false until its callback reports.
            camera.cancelAutoFocus();
            camera.autoFocus(new Camera.AutoFocusCallback() {
                @Override
                public void onAutoFocus(boolean success, Camera cam) {
                    focusing = false;
                    focused = success;
                    if (callback != null)
                        callback.onFocused(success);
                }
            });
        } catch (RuntimeException e) {
            // On failure focused stays false and focusing is cleared, so the next preview frame
            // can try again.
            TraceLogger.logError(e);
            focusing = false;
            if (callback != null)
                callback.onFocused(false);
        }
    }

    /**
     * Maps the area from frame pixels to the camera's -1000..1000 area space, then focuses.
     */
    @Override
    public void focusOnArea(int x, int y, int width, int height, FocusCallback callback) {
        if (camera != null && frameSize != null && camera.getParameters().getMaxNumFocusAreas() > 0) {
            // toArea maps 0..size to -1000..1000: with a 1280-wide frame, x 640 maps to 0 and x 0
            // maps to -1000, and points outside the frame are clamped. An area that collapses to
            // zero width or height sets no focus area, but focus still runs.
            Rect area = new Rect(toArea(x - width / 2, frameSize.width), toArea(y - height / 2, frameSize.height),
                    toArea(x + width / 2, frameSize.width), toArea(y + height / 2, frameSize.height));
            if (area.width() > 0 && area.height() > 0) {
                Camera.Parameters params = camera.getParameters();
                params.setFocusAreas(Collections.singletonList(new Camera.Area(area, 1000)));
                camera.setParameters(params);
            }
        }
        focus(callback);
    }

    private static int toArea(int value, int size) {
        // Math.max(size, 1) keeps a zero size from dividing by zero.
        return Math.max(-1000, Math.min(1000, value * 2000 / Math.max(size, 1) - 1000));
    }

    @Override
    public void setZoomEnabled(boolean enabled) {
        zoomEnabled = enabled;
    }

    @Override
    public void setBleEnabled(boolean enabled) {
        bleEnabled = enabled;
    }

    @Override
    public void lockCameraSettings() {
        setSettingsLocked(true);
    }

    @Override
    public void unlockCameraSettings() {
        setSettingsLocked(false);
    }

    private void setSettingsLocked(boolean locked) {
        if (camera == null)
            return;
        Camera.Parameters params = camera.getParameters();
        // Only the locks the camera supports are changed; if neither is supported, the parameters
        // are written back unchanged.
        if (params.isAutoExposureLockSupported())
            params.setAutoExposureLock(locked);
        if (params.isAutoWhiteBalanceLockSupported())
            params.setAutoWhiteBalanceLock(locked);
        camera.setParameters(params);
    }

    /**
     * Each true takes one JPEG picture and hands it to onFrame; the host sets false again while it
     * processes that picture.
     */
    @Override
    public void setPreviewActive(boolean active) {
        jpegFrames = active;
        // jpegFrames is set even when no picture can be taken, so preview frames stay dropped
        // until the host passes false. The picture's callback restarts the preview before it hands
        // the JPEG to onFrame.
        if (active && camera != null && previewRunning) {
            takePicture(null, new PhotoCallback() {
                @Override
                public void onPictureTaken(byte[] picture) {
                    listener.onFrame(picture);
                }
            });
        }
    }

    @Override
    public boolean isJpegFrames() {
        return jpegFrames;
    }

    @Override
    public boolean isPreviewRunning() {
        return previewRunning;
    }

    @Override
    public int getPictureWidth() {
        // Picture and frame sizes read 0 before any camera has opened.
        return pictureSize != null ? pictureSize.width : 0;
    }

    @Override
    public int getPictureHeight() {
        return pictureSize != null ? pictureSize.height : 0;
    }

    @Override
    public int getFrameWidth() {
        return frameSize != null ? frameSize.width : 0;
    }

    @Override
    public int getFrameHeight() {
        return frameSize != null ? frameSize.height : 0;
    }

    @Override
    public int getFrameFormat() {
        return frameFormat;
    }

    @Override
    public int getPreviewWidth() {
        // The preview size reads 0 before the view is created and until it has been laid out.
        return surfaceView != null ? surfaceView.getWidth() : 0;
    }

    @Override
    public int getPreviewHeight() {
        return surfaceView != null ? surfaceView.getHeight() : 0;
    }

    @Override
    public int getCameraOrientation() {
        // Filled in by openCamera; before the first open, these hold CameraInfo's default values.
        return cameraInfo.orientation;
    }

    @Override
    public int getCameraFacing() {
        return cameraInfo.facing;
    }

    /**
     * This camera API reports neither sensitivity nor frame timing.
     */
    @Override
    public int getSensorSensitivity() {
        return -1;
    }

    @Override
    public double getFrameDuration() {
        return -1;
    }

    @Override
    public double getExposureTime() {
        return -1;
    }
}
