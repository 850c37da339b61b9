/*
 * Drives an android.hardware.Camera: open configures preview size, fps and a central metering
 * area, then each preview frame is passed to the listener. captureLux posts a delayed task on the
 * main looper that takes a still JPEG, reads aperture, exposure time and ISO from its EXIF,
 * converts them to lux and emits the result, or 0.0 on failure, on the shared lux subject. It can
 * then lock auto-exposure and white balance. The capturing, invalidExif and released flags gate
 * this path so one capture runs at a time and a released camera is left alone. Call open before
 * setPreviewTexture or startPreview, and release when done.
 */
package com.jallelor.sdk.presenter;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Handler;
import android.util.Log;
import android.util.Size;

import app.capture.core.calibration.Calibration;
import app.capture.core.config.CameraConfig;
import app.capture.util.Logger;
import androidx.exifinterface.media.ExifInterface;
import app.capture.core.util.Timer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public class FrontCameraController extends CameraController {
    static final String TAG = "d";
    /**
     * Camera.Area coordinates run from -1000 to 1000 on each axis, so this is a centred square
     * spanning one tenth of the frame's width and height.
     */
    private static final Rect meteringArea = new Rect(-100, -100, 100, 100);

    /**
     * Runs on the main looper 100 ms after takeLuxPicture posts it, and only clears capturing if
     * release() nulled the camera meanwhile. A failing takePicture clears capturing, restarts
     * preview, emits 0.0 lux and sets invalidExif so the next capture is skipped.
     */
    static class TakePictureTask implements Runnable {
        final Timer timer;
        final Context context;
        final boolean lockAfterCapture;
        final FrontCameraController controller;

        TakePictureTask(FrontCameraController presenter, Timer timer, Context context, boolean lockAfterCapture) {
            this.controller = presenter;
            this.timer = timer;
            this.context = context;
            this.lockAfterCapture = lockAfterCapture;
        }

        @Override
        public void run() {
            if (this.controller.camera == null) {
                this.controller.capturing = false;
                return;
            }
            try {
                this.controller.camera.takePicture(null, null, new TakePictureCallback(this));
            } catch (Exception e) {
                e.printStackTrace();
                Logger.debug(FrontCameraController.TAG, "takePicture() failed, attempting to restart");
                this.controller.capturing = false;
                this.controller.startPreview();
                this.controller.invalidExif = true;
                this.controller.getLux().onNext(0.0d);
            }
        }

        static class TakePictureCallback implements Camera.PictureCallback {
            final TakePictureTask task;

            TakePictureCallback(TakePictureTask takePictureTask) {
                this.task = takePictureTask;
            }

            /**
             * The JPEG is written to clux.jpg in the app files directory so ExifInterface can read
             * it by path; each capture overwrites the same file.
             */
            @Override
            public void onPictureTaken(byte[] data, Camera camera) {
                TakePictureTask takePictureTask = this.task;
                // Elapsed time since takeLuxPicture started the timer, so it includes the 100 ms
                // post delay.
                takePictureTask.controller.lastCaptureMs = takePictureTask.timer.getElapsedMs();
                Logger.debug(FrontCameraController.TAG, "camera.takePicture() success");
                try {
                    File file = new File(takePictureTask.context.getFilesDir(), "clux.jpg");
                    try (FileOutputStream fileOutputStream = new FileOutputStream(file)) {
                        fileOutputStream.write(data);
                    }
                    ExifInterface exifInterface = new ExifInterface(file.getPath());
                    String fNumber = exifInterface.getAttribute("FNumber");
                    String exposureTime = exifInterface.getAttribute("ExposureTime");
                    String isoSpeed = exifInterface.getAttribute("ISOSpeedRatings");
                    // A missing tag counts as a failed reading: 0.0 is emitted, and invalidExif
                    // makes the next capture emit 0.0 without taking a picture.
                    if (fNumber == null || exposureTime == null || isoSpeed == null) {
                        Logger.error(FrontCameraController.TAG, "C.Lux error: one of the values were null!");
                        takePictureTask.controller.invalidExif = true;
                        takePictureTask.controller.getLux().onNext(0.0d);
                    } else {
                        double doubleValue = Double.parseDouble(fNumber);
                        double exposureSeconds = Double.parseDouble(exposureTime);
                        // Only the first entry of a comma-separated ISO list is used, scaled by
                        // the ISO factor of the calibration passed to open for this config.
                        double factor = Double.parseDouble(isoSpeed.split(",")[0]) * this.task.controller.calibration.getIsoFactor(this.task.controller.config);
                        Logger.debug(FrontCameraController.TAG, String.format("C.Lux inputs: N=%f | t=%f | iso=%f", doubleValue, exposureSeconds, factor));
                        // Scene brightness estimated from aperture, exposure time and calibrated ISO
                        doubleValue = ((Math.pow(doubleValue, 2.0d) / exposureSeconds) * 2.5d) * (100.0d / factor);
                        // Example: N=2.0, t=0.01 s and ISO 100 with an ISO factor of 1 give 4/0.01
                        // = 400, times 2.5 = 1000, times 100/100 = 1000 lux, which passes. Results
                        // below 1 or above 100000, or exposures over 10 s, are reported as 0.0 and
                        // set invalidExif.
                        if (doubleValue < 1.0d || doubleValue > 1.0E5d || exposureSeconds > 10.0d) {
                            Logger.error(FrontCameraController.TAG, "C.Lux error: the values were out of range!");
                            takePictureTask.controller.invalidExif = true;
                            takePictureTask.controller.getLux().onNext(0.0d);
                        } else {
                            Logger.debug(FrontCameraController.TAG, "C.Lux calculated: " + doubleValue);
                            takePictureTask.controller.getLux().onNext(doubleValue);
                        }
                    }
                    // Locking happens whether the reading was valid or not, matching the skip path
                    // in takeLuxPicture.
                    if (takePictureTask.lockAfterCapture) {
                        takePictureTask.controller.setLocked(true);
                    }
                    file.delete();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    // Runs on every outcome. The camera stops its preview after takePicture, so it
                    // must be restarted, and clearing capturing lets the next takeLuxPicture
                    // proceed.
                    takePictureTask.controller.capturing = false;
                    takePictureTask.controller.startPreview();
                }
            }
        }
    }

    /**
     * Volatile because isCapturing reads it while main-looper callbacks write it. It is true from
     * the moment a capture is posted until the callback or a failure path clears it.
     */
    volatile boolean capturing;
    Camera camera;
    private Context context;
    private int cameraId;
    private Handler handler;
    volatile int lastCaptureMs;
    Calibration calibration;
    CameraConfig config;
    private boolean previewing;
    private boolean released;
    /**
     * Passes every preview frame, together with this controller, to the current listener; frames
     * that arrive while no listener is set are dropped.
     */
    private Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {
        @Override
        public void onPreviewFrame(byte[] data, Camera camera) {
            if (listener != null) {
                listener.onFrame(FrontCameraController.this, data);
            }
        }
    };
    private boolean locked;
    /**
     * One-shot flag set after a missing or out-of-range reading. The next takeLuxPicture consumes
     * it and emits 0.0 instead of taking a picture.
     */
    boolean invalidExif;
    static class SizeAreaComparator implements Comparator<Size> {
        @Override
        public int compare(Size lhs, Size rhs) {
            // The areas are computed as long so large width-times-height products cannot overflow
            // int, and signum reduces the difference to -1, 0 or 1.
            return Long.signum((long) lhs.getWidth() * lhs.getHeight() - (long) rhs.getWidth() * rhs.getHeight());
        }
    }

    FrontCameraController(Context context, int cameraId, CameraConfig config) {
        this.context = context;
        this.cameraId = cameraId;
        this.config = config;
        this.handler = new Handler(context.getMainLooper());
    }

    @Override
    public float getRotation(int uiOrientation) {
        // 90 degrees only when uiOrientation is 1; every other value maps to 0.
        return uiOrientation == 1 ? 90.0f : 0.0f;
    }

    @Override
    public void onLuxChanged(double lux) {
    }

    @Override
    void captureLux(Context context, boolean lockAfterCapture) {
        takeLuxPicture(context, lockAfterCapture);
    }

    @Override
    void setPreviewTexture(SurfaceTexture texture) {
        try {
            this.camera.setPreviewTexture(texture);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    void open(Calibration calibration) {
        // Any RuntimeException is rethrown as a new one carrying only the message. configure
        // swallows its own errors, so a failed configure still leaves an open camera on default
        // parameters. Resetting released lets the guards accept calls again after an earlier
        // release.
        try {
            this.camera = Camera.open(this.cameraId);
            configure(calibration);
            this.camera.setPreviewCallback(this.previewCallback);
            this.released = false;
        } catch (RuntimeException e) {
            throw new RuntimeException(e.getMessage());
        }
    }

    @Override
    void setLocked(boolean locked) {
        // Ignored before open and after release. The metering area is reapplied first, and locked
        // and the lockedSubject emission change only after setParameters succeeds, so an exception
        // leaves the old state in place.
        if (this.camera != null && !this.released) {
            resetMeteringArea();
            try {
                Camera.Parameters parameters = this.camera.getParameters();
                Logger.debug(TAG, locked ? "**** LOCKING CAMERA ****" : "**** UNLOCKING CAMERA ****");
                parameters.setAutoExposureLock(locked);
                parameters.setAutoWhiteBalanceLock(locked);
                this.camera.setParameters(parameters);
                this.locked = locked;
                getLockedSubject().onNext(this.locked);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected Context getContext() {
        return this.context;
    }

    @Override
    int getLastCaptureMs() {
        return this.lastCaptureMs;
    }

    @Override
    public int[] getPreviewDimensions() {
        Camera.Size previewSize = getPreviewSize();
        if (previewSize == null) {
            // Returns {0, 0} whenever getPreviewSize has no size: no camera, released, or a
            // parameters error.
            return new int[]{0, 0};
        }
        return new int[]{previewSize.width, previewSize.height};
    }

    @Override
    public boolean isLocked() {
        return this.locked;
    }

    @Override
    boolean isCapturing() {
        return this.capturing;
    }

    @Override
    void startPreview() {
        if (this.camera == null) {
            return;
        }
        Log.d("FrontCamera", "startPreview");
        // stopPreview clears the preview callback, so it is registered again before starting;
        // onPreviewStarted fires only if nothing before it threw.
        this.previewing = true;
        setListener(this.listener);
        try {
            this.camera.setPreviewCallback(this.previewCallback);
            this.camera.startPreview();
            this.listener.onPreviewStarted();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    void release() {
        // Set first so setLocked, takeLuxPicture and getPreviewSize stop touching the camera
        // during teardown.
        this.released = true;
        stopPreview();
        if (this.camera != null) {
            // Setting camera to null is what startPreview and a pending TakePictureTask check
            // after release.
            this.camera.release();
            this.camera = null;
        }
    }

    private void takeLuxPicture(Context context, boolean lockAfterCapture) {
        // Returns silently while a capture is in flight, so repeated face events cannot stack up
        // pictures.
        if (!this.capturing && this.camera != null && !this.released) {
            Logger.info(TAG, "<~~~~~ CAPTURING C.LUX ~~~~~>");
            // A previous bad reading is answered with 0.0, plus the requested lock, without taking
            // a picture; clearing the flag lets the following call take a picture again.
            if (this.invalidExif) {
                this.invalidExif = false;
                Logger.error(TAG, "Camera has invalid EXIF... skipping C.Lux!");
                getLux().onNext(0.0d);
                if (lockAfterCapture) {
                    setLocked(true);
                }
                return;
            }
            // Set before posting so a second call during the 100 ms delay is rejected.
            this.capturing = true;
            Timer timer = new Timer("Get C.Lux");
            timer.start();
            try {
                this.handler.postDelayed(new TakePictureTask(this, timer, context, lockAfterCapture), 100);
            } catch (Exception e) {
                e.printStackTrace();
                Logger.debug(TAG, "takePicture() failed, attempting to restart");
                this.capturing = false;
                startPreview();
                this.invalidExif = true;
                getLux().onNext(0.0d);
            }
        }
    }

    private void configure(Calibration calibration) {
        this.calibration = calibration;
        try {
            Camera.Parameters parameters = this.camera.getParameters();
            parameters.setPreviewFormat(17);
            // If no fps range reaches 30 fps, the device's default fps range stays in effect.
            Camera.Size bestPreviewSize = chooseBestPreviewSize();
            parameters.setPreviewSize(bestPreviewSize.width, bestPreviewSize.height);
            int[] findFpsRange = findFpsRange();
            if (findFpsRange != null) {
                parameters.setPreviewFpsRange(findFpsRange[0], findFpsRange[1]);
                Logger.debug(TAG, "Applying Preview Size: " + bestPreviewSize.width + "x" + bestPreviewSize.height + " @ " + (findFpsRange[1] / 1000) + "fps");
            }
            // Metering is set only when the device supports at least one area; 1000 is the highest
            // Camera.Area weight.
            if (parameters.getMaxNumMeteringAreas() > 0) {
                List<Camera.Area> arrayList = new ArrayList<>();
                arrayList.add(new Camera.Area(meteringArea, 1000));
                parameters.setMeteringAreas(arrayList);
                Logger.debug(TAG, "Set metering area OK");
            } else {
                Logger.debug(TAG, "Metering area is unsupported");
            }
            this.camera.setParameters(parameters);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    private int[] findFpsRange() {
        try {
            for (int[] range : this.camera.getParameters().getSupportedPreviewFpsRange()) {
                // Ranges are frames per second times 1000, so the first supported range whose
                // upper bound reaches 30 fps is taken; for example, [15000, 30000] is logged as
                // 30fps. Returns null when no range qualifies or the parameters call fails.
                if (range[1] >= 30000) {
                    return range;
                }
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Keeps two candidates among sizes whose height is at most 1.8 times their width, ranked by
     * how close the height is to bestFps, with ties going to the lower height/width ratio. It then
     * returns whichever of the two has the lower ratio, so at least two sizes must qualify.
     */
    private Camera.Size chooseBestPreviewSize() {
        final int bestFps = CameraRenderer.getTargetOptimalPreviewWidth();
        Camera.Size[] previewSizes = new Camera.Size[2];
        for (Camera.Size s : this.camera.getParameters().getSupportedPreviewSizes()) {
            if (((double) s.height) / ((double) s.width) <= 1.8d) {
                if (previewSizes[0] == null) {
                    previewSizes[0] = s;
                } else if (previewSizes[1] == null) {
                    previewSizes[1] = s;
                } else if (Math.abs(s.height - bestFps) < Math.abs(previewSizes[1].height - bestFps)) {
                    previewSizes[1] = s;
                } else if (Math.abs(s.height - bestFps) == Math.abs(previewSizes[1].height - bestFps)) {
                    if (((double) s.height) / ((double) s.width) < ((double) previewSizes[1].height) / ((double) previewSizes[1].width)) {
                        previewSizes[1] = s;
                    }
                }
                if (!(previewSizes[0] == null || previewSizes[1] == null)) {
                    // The sort puts the height closer to bestFps, or on a tie the lower ratio, in
                    // slot 0.
                    Arrays.sort(previewSizes, new Comparator<Camera.Size>() {
                        @Override
                        public int compare(Camera.Size lhs, Camera.Size rhs) {
                            if (Math.abs(lhs.height - bestFps) > Math.abs(rhs.height - bestFps)) {
                                return 1;
                            }
                            if (Math.abs(lhs.height - bestFps) < Math.abs(rhs.height - bestFps)) {
                                return -1;
                            }
                            if (((double) lhs.height) / ((double) lhs.width) > ((double) rhs.height) / ((double) rhs.width)) {
                                return 1;
                            }
                            if (((double) lhs.height) / ((double) lhs.width) < ((double) rhs.height) / ((double) rhs.width)) {
                                return -1;
                            }
                            return 0;
                        }
                    });
                }
            }
        }
        Logger.debug("FrontCameraPS", "two closest preview sizes were: " + previewSizes[0].width + "x" + previewSizes[0].height + " and " + previewSizes[1].width + "x" + previewSizes[1].height);
        // Example with bestFps 720 and sizes 1280x720, 640x480, 1920x1080: the first two fill the
        // slots and sort to 1280x720, then 640x480. 1920x1080 is 360 away against 240 and is
        // dropped. Since 0.5625 < 0.75, 1280x720 is returned; equal ratios return slot 1.
        if (((double) previewSizes[0].height) / ((double) previewSizes[0].width) < ((double) previewSizes[1].height) / ((double) previewSizes[1].width)) {
            Logger.debug("FrontCameraPS", "returning the first");
            return previewSizes[0];
        }
        Logger.debug("FrontCameraPS", "returning the second");
        return previewSizes[1];
    }

    private void stopPreview() {
        // Acts only after startPreview has set previewing, so a repeat call or a release without a
        // preview does nothing.
        if (this.previewing) {
            this.previewing = false;
            this.camera.stopPreview();
            try {
                this.camera.setPreviewDisplay(null);
                setPreviewTexture(null);
                this.camera.setPreviewCallback(null);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reapplies the same central metering area as configure before every lock change; failures are
     * only logged.
     */
    private void resetMeteringArea() {
        try {
            Camera.Parameters parameters = this.camera.getParameters();
            if (parameters.getMaxNumMeteringAreas() > 0) {
                List<Camera.Area> arrayList = new ArrayList<>();
                arrayList.add(new Camera.Area(meteringArea, 1000));
                parameters.setMeteringAreas(arrayList);
                this.camera.setParameters(parameters);
                Logger.debug(TAG, "-- Reset metering areas! --");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    Camera.Size getPreviewSize() {
        // Returns null instead of querying a closed or released camera.
        if (this.camera == null || this.released) {
            return null;
        }
        try {
            return this.camera.getParameters().getPreviewSize();
        } catch (RuntimeException e) {
            e.printStackTrace();
            return null;
        }
    }
}
