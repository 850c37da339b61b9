/*
 * Shows a Camera2 preview on a TextureView under a white oval guide, takes one JPEG still, and
 * hands it back as Base64 text in a static field while finishing with a result intent. onCreate
 * builds the buttons and overlay; onResume starts a background HandlerThread and opens the camera
 * once the texture exists, and the device callback starts a repeating preview session. A capture
 * tap replaces that session with one holding a single-image ImageReader; the image goes to
 * PhotoProcessor on the background handler, which rotates, scales, compresses, encodes, stores the
 * data and finishes. The flags photoTaken, previewReady and hasFlash, the current cameraId and the
 * logBuilder tags are shared across these callbacks and threads.
 */
package com.fenrotec.selfie;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.TotalCaptureResult;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.Image;
import android.media.ImageReader;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Size;
import android.util.SparseIntArray;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class WRCamera2Activity extends AppCompatActivity {

    // Maps display rotation to JPEG orientation
    private static final SparseIntArray orientationMap = new SparseIntArray();
    /**
     * Holds the Base64 JPEG of the last processed capture; it is static so a caller can still read
     * it through getPhotoData after the activity has finished.
     */
    private static String photoData = "";
    /**
     * Reference pixel sizes for the overlay's layout, multiplied by the scale that
     * CaptureOverlayView derives from the canvas size.
     */
    public static int overLayHeight = 1090;
    public static int refWidth = 810;
    public static int ovalHeight = 810;
    public static int ovalWidth = 650;
    public static int barTopOffset = 80;
    public static int barHeight = 200;
    public static int barWidth = refWidth;


    /**
     * Written by ovalRect as the oval's bottom edge and read by barRect, so ovalRect has to run
     * first; the overlay constructor calls them in that order.
     */
    public static float barTop = 0;

    static {
        // Display rotation to JPEG_ORIENTATION degrees for the still request; for example a
        // display at ROTATION_0 requests 90.
        orientationMap.append(Surface.ROTATION_0, 90);
        orientationMap.append(Surface.ROTATION_90, 0);
        orientationMap.append(Surface.ROTATION_180, 270);
        orientationMap.append(Surface.ROTATION_270, 180);
    }

    protected CameraDevice cameraDevice;
    protected ImageReader imageReader;
    protected CameraCaptureSession captureSession;
    protected CaptureRequest.Builder previewRequestBuilder;
    private TextureView textureView;
    private Handler backgroundHandler;
    private HandlerThread backgroundThread;
    private Size previewSize;
    private boolean hasFlash = false;
    private boolean flashEnabled = false;
    /**
     * Only "0" and "1" are produced by switchCamera; PhotoProcessor picks its rotation from this
     * value and buildResultIntent parses it as an int.
     */
    private String cameraId = "1";
    /**
     * Set once the preview session is configured; the capture button ignores taps until then.
     */
    private boolean previewReady = false;
    /**
     * Set when a capture starts so further taps are ignored, and chooses RESULT_OK over
     * RESULT_CANCELED in onBackPressed.
     */
    private boolean photoTaken;
    /**
     * The enlarged layout size from configurePreviewSize, which can exceed the display; the
     * buttons and overlay are placed against it.
     */
    private int screenWidth;
    private int screenHeight;
    private RelativeLayout cameraLayout;
    private ImageButton flashButton;
    /**
     * Collects short event tags that are returned in the "LogMessage" extra of every result
     * intent.
     */
    private StringBuilder logBuilder = new StringBuilder();

    TextureView.SurfaceTextureListener surfaceTextureListener = new TextureView.SurfaceTextureListener() {
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
            // Opens the camera as soon as the preview surface exists, for the case where onResume
            // ran before the texture was ready.
            openCamera();
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
            // Returning false leaves releasing the SurfaceTexture to the app instead of the
            // TextureView.
            return false;
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
        }
    };
    private final ImageReader.OnImageAvailableListener imageAvailableListener
            = new ImageReader.OnImageAvailableListener() {
        @Override
        public void onImageAvailable(ImageReader imageReader) {
            // The reader has room for one image, and PhotoProcessor closes it after copying the
            // bytes; processing is posted to the same background handler so it runs after the
            // current callback returns.
            backgroundHandler.post(new PhotoProcessor(imageReader.acquireNextImage()));
        }
    };

    /**
     * Grows one dimension of the camera layout so it keeps the sensor aspect ratio and pulls it
     * back with negative margins so the overflow is cropped equally on both sides.
     */
    private void configurePreviewSize() {
        // Height over width of the first SurfaceTexture output size, with 0.75 used when no
        // configuration map is available.
        float ratio = 0.75f;
        CameraManager cameraManager = (CameraManager) getSystemService(Context.CAMERA_SERVICE);
        try {
            if (cameraManager != null) {
                CameraCharacteristics characteristics = cameraManager.getCameraCharacteristics(cameraId);
                StreamConfigurationMap map = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
                if (map != null) {
                    // Takes the first listed size, whose order is set by the device.
                    Size s = map.getOutputSizes(SurfaceTexture.class)[0];
                    ratio = (float) s.getHeight() / (float) s.getWidth();
                }
            }
            DisplayMetrics displayMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            int deltaWidth = 0;
            int deltaHeight = 0;
            screenWidth = displayMetrics.widthPixels;
            screenHeight = displayMetrics.heightPixels;
            // Worked example: a 1080x2160 display with ratio 0.75 gives 0.5, not above 0.75, so
            // the width becomes 2160 * 0.75 = 1620, deltaWidth is 540 and the left margin is -270.
            if ((float) screenWidth / (float) screenHeight > ratio) {
                screenHeight = (int) ((float) screenWidth / ratio);
                deltaHeight = screenHeight - displayMetrics.heightPixels;
            } else {
                screenWidth = (int) ((float) screenHeight * ratio);
                deltaWidth = screenWidth - displayMetrics.widthPixels;
            }
            // The cast requires cameraLayout to sit inside a FrameLayout.
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) cameraLayout.getLayoutParams();
            params.width = screenWidth;
            params.height = screenHeight;
            params.leftMargin = -(deltaWidth / 2);
            params.topMargin = -(deltaHeight / 2);
            cameraLayout.setLayoutParams(params);
        } catch (CameraAccessException e) {
            finishWithError(e.getMessage());
        }
    }

    /**
     * Only the stored flag changes for the still request; capturePhoto reads it when choosing
     * FLASH_MODE_SINGLE or OFF, and the preview request is resent here.
     */
    private void toggleFlash() {
        if (hasFlash) {
            flashEnabled = !flashEnabled;
            startRepeatingPreview();
            flashButton.setImageResource(flashEnabled ? DrawableIds.flash : DrawableIds.flashoff);
        }
    }

    /**
     * Closes the current device before opening the other id; openCamera reloads hasFlash
     * synchronously before its asynchronous open, so the check below already sees the new camera's
     * value.
     */
    private void switchCamera() {
        if (this.cameraDevice != null) {
            this.cameraDevice.close();
        }
        switch (cameraId) {
            case "0":
                cameraId = "1";
                break;
            case "1":
                cameraId = "0";
                break;
        }
        openCamera();
        if (!hasFlash) {
            flashButton.setImageResource(DrawableIds.flashoff);
        }
    }

    /**
     * Builds a fresh JPEG ImageReader and a new capture session for one still, then goes back to
     * preview once the capture completes.
     */
    private void capturePhoto() {
        CameraManager cameraManager = (CameraManager) getSystemService(Context.CAMERA_SERVICE);
        if (this.cameraDevice != null) {
            if (cameraManager != null) {
                // Set before any camera work so repeated taps are ignored while this capture is in
                // flight.
                photoTaken = true;
                CameraCharacteristics cameraCharacteristics;
                try {
                    cameraCharacteristics = cameraManager.getCameraCharacteristics(cameraDevice.getId());
                    StreamConfigurationMap map = cameraCharacteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
                    int imgWidth = 640;
                    int imgHeight = 480;
                    if (map != null) {
                        Size[] sizes = map.getOutputSizes(ImageFormat.JPEG);
                        if (sizes != null && sizes.length > 0) {
                            imgWidth = sizes[0].getWidth();
                            imgHeight = sizes[0].getHeight();
                        }
                    }
                    // Cap the capture size at 1920x1080
                    if (imgWidth > 1920) {
                        imgWidth = 1920;
                    }
                    if (imgHeight > 1080) {
                        imgHeight = 1080;
                    }
                    imageReader = ImageReader.newInstance(imgWidth, imgHeight, ImageFormat.JPEG, 1);
                    List<Surface> outputSurfaces = new ArrayList<>(2);
                    outputSurfaces.add(imageReader.getSurface());
                    // The preview surface is part of the session's outputs, while the still
                    // request targets only the reader.
                    outputSurfaces.add(new Surface(textureView.getSurfaceTexture()));
                    final CaptureRequest.Builder captureBuilder = this.cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_STILL_CAPTURE);
                    captureBuilder.addTarget(imageReader.getSurface());
                    captureBuilder.set(CaptureRequest.FLASH_MODE, hasFlash && flashEnabled ? CaptureRequest.FLASH_MODE_SINGLE : CaptureRequest.FLASH_MODE_OFF);
                    captureBuilder.set(CaptureRequest.CONTROL_MODE, CameraMetadata.CONTROL_MODE_AUTO);
                    int rotation = this.getWindowManager().getDefaultDisplay().getRotation();
                    // Rotation of the display at tap time, mapped through orientationMap.
                    captureBuilder.set(CaptureRequest.JPEG_ORIENTATION, orientationMap.get(rotation));
                    // Image delivery runs on the background thread, where imageAvailableListener
                    // posts PhotoProcessor.
                    imageReader.setOnImageAvailableListener(imageAvailableListener, backgroundHandler);
                    final CameraCaptureSession.CaptureCallback captureListener = new CameraCaptureSession.CaptureCallback() {
                        @Override
                        public void onCaptureCompleted(CameraCaptureSession session, CaptureRequest request, TotalCaptureResult result) {
                            super.onCaptureCompleted(session, request, result);
                            // Replaces the still session with a new preview session; the image
                            // itself is handled separately by the reader listener.
                            createCameraPreviewSession();
                        }
                    };
                    this.cameraDevice.createCaptureSession(outputSurfaces, new CameraCaptureSession.StateCallback() {
                        @Override
                        public void onConfigured(CameraCaptureSession session) {
                            try {
                                session.capture(captureBuilder.build(), captureListener, backgroundHandler);
                            } catch (CameraAccessException e) {
                                finishWithError(e.getMessage());
                            }
                        }

                        @Override
                        public void onConfigureFailed(CameraCaptureSession session) {
                        }
                    }, backgroundHandler);
                } catch (CameraAccessException e) {
                    finishWithError(e.getMessage());
                }
            }
        }
    }

    /**
     * Needs captureSession and previewRequestBuilder from createCameraPreviewSession; the request
     * repeats with no per-frame listener.
     */
    private void startRepeatingPreview() {
        if (this.cameraDevice != null) {
            this.previewRequestBuilder.set(CaptureRequest.CONTROL_MODE, CameraMetadata.CONTROL_MODE_AUTO);
            try {
                this.captureSession.setRepeatingRequest(this.previewRequestBuilder.build(), null, this.backgroundHandler);
            } catch (CameraAccessException e) {
                finishWithError(e.getMessage());
            }
        }
    }

    /**
     * Buttons get translationZ 30 so they draw above the overlay even though it is added after
     * them.
     */
    private ImageButton createButton(int id, int drawable, String contentDescription) {
        ImageButton btn = new ImageButton(getApplicationContext());
        btn.setId(id);
        btn.setImageResource(drawable);
        btn.setScaleType(ImageView.ScaleType.FIT_CENTER);
        btn.setColorFilter(Color.WHITE);
        btn.setBackgroundColor(Color.TRANSPARENT);
        btn.bringToFront();
        btn.setTranslationZ(30);
        btn.setContentDescription(contentDescription);
        return btn;
    }

    /**
     * Result code 2 differs from RESULT_OK and RESULT_CANCELED, and carries the "ErrorMessage" and
     * "LogMessage" extras.
     */
    private void finishWithError(String errorMessage) {
        Intent data = new Intent().putExtra("ErrorMessage", errorMessage);
        logBuilder.append("finishWithError");
        data.putExtra("LogMessage", logBuilder.toString());
        this.setResult(2, data);
        photoTaken = false;
        this.finish();
    }

    /**
     * Rounds dp times density; for example 65 dp at density 2.75 gives 178.75, rounded to 179 px.
     */
    private int dpToPx(int dp) {
        float density = getResources().getDisplayMetrics().density;
        Log.i("WRCamera2Activity", "Density is " + density);
        return Math.round(dp * density);

    }

    public static void setPhotoData(String photoData) {
        WRCamera2Activity.photoData = photoData;
    }

    /**
     * The intent carries only the camera id and log; the photo itself is read through
     * getPhotoData.
     */
    private void finishAndReturnPhotos() {
        logBuilder.append("FinishAndReturnPhotos");
        this.setResult(RESULT_OK, buildResultIntent());
        photoTaken = false;
        this.finish();
    }

    /**
     * configurePreviewSize has to run first because the buttons and overlay read screenWidth and
     * screenHeight, and the overlay is added last.
     */
    private void initViews() {
        cameraLayout = findViewById(IdResources.cameraLayout);
        configurePreviewSize();
        addCaptureButton();
        addFlashButton();
        addSwitchButton();
        addOverlay();

    }

    /**
     * Sizes the texture buffer to previewSize, which openCamera must already have set, and starts
     * a preview-only session; a null handler delivers the session callbacks on the calling
     * thread's looper.
     */
    private void createCameraPreviewSession() {
        SurfaceTexture texture = textureView.getSurfaceTexture();
        texture.setDefaultBufferSize(previewSize.getWidth(), previewSize.getHeight());
        Surface surface = new Surface(texture);
        try {
            previewRequestBuilder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
            previewRequestBuilder.addTarget(surface);
            cameraDevice.createCaptureSession(Collections.singletonList(surface),
                    new CameraCaptureSession.StateCallback() {
                        @Override
                        public void onConfigured(CameraCaptureSession session) {
                            // Stored before startRepeatingPreview because that method sends the
                            // request through this session.
                            captureSession = session;
                            startRepeatingPreview();
                            previewReady = true;
                        }

                        @Override
                        public void onConfigureFailed(CameraCaptureSession session) {
                            Toast.makeText(WRCamera2Activity.this, "Configuration change", Toast.LENGTH_SHORT).show();
                        }
                    }, null);
        } catch (CameraAccessException e) {
            finishWithError(e.getMessage());
        }

    }

    private void addCaptureButton() {
        // Fixed view ids; they only need to be distinct among the added buttons.
        final int id = 111111;
        ImageButton btn = createButton(id, DrawableIds.camera, "Capture");

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(dpToPx(65), dpToPx(65));
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        params.bottomMargin = dpToPx(10);
        btn.setLayoutParams(params);
        btn.setOnClickListener((v) -> {
            // Needs a configured preview and no capture already in progress.
            if (!photoTaken && previewReady) {
                logBuilder.append("capture clicked,");
                capturePhoto();
            }
        });
        cameraLayout.addView(btn);
    }

    private void addFlashButton() {

        final int id = 222222;
        flashButton = createButton(id, DrawableIds.flashoff, "Flash");

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(dpToPx(65), dpToPx(65));
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        int canvasWidth = displayMetrics.widthPixels;
        // Half the layout's extra width lies off screen on each side, and this takes a further
        // half of that; it is then passed through dpToPx. Example: 540 px of extra width gives
        // 135, dpToPx(145) at density 2.75 is 399 px, of which 270 px are off screen.
        int extra = (screenWidth - canvasWidth) / 4;

        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.addRule(RelativeLayout.ALIGN_PARENT_START);
        params.bottomMargin = dpToPx(10);
        params.leftMargin = dpToPx(extra + 10);
        flashButton.setLayoutParams(params);

        flashButton.setOnClickListener((v) -> {
            logBuilder.append("switch clicked,");
            toggleFlash();
        });
        cameraLayout.addView(flashButton);
    }

    private void addOverlay() {
        // Stroke width 30 and white, sized to the enlarged layout so the oval is centred on it.
        CaptureOverlayView overlay = new CaptureOverlayView(this, 30f, "#FFFFFF", screenWidth, screenHeight);
        cameraLayout.addView(overlay);
    }

    private Intent buildResultIntent() {
        Intent intent = new Intent();
        // parseInt works because cameraId only takes numeric values here.
        intent.putExtra("CameraId", Integer.parseInt(cameraId));
        intent.putExtra("LogMessage", logBuilder.toString());
        intent.putExtra("DeprecatedCameraUsed", false);
        return intent;
    }

    private void addSwitchButton() {
        final int id = 333333;
        ImageButton btn = createButton(id, DrawableIds.switch_camera, "Switch");

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(dpToPx(65), dpToPx(65));
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        int canvasWidth = displayMetrics.widthPixels;
        // Same offset as the flash button, applied as a right margin on the end side.
        int extra = (screenWidth - canvasWidth) / 4;

        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.addRule(RelativeLayout.ALIGN_PARENT_END);
        params.bottomMargin = dpToPx(10);
        params.rightMargin = dpToPx(extra + 10);
        btn.setLayoutParams(params);

        btn.setOnClickListener((v) -> {
            logBuilder.append("switch clicked,");
            switchCamera();
        });

        cameraLayout.addView(btn);
    }

    /**
     * Callers read the encoded photo here after a RESULT_OK result.
     */
    public static String getPhotoData() {
        return photoData;
    }

    /**
     * Reads previewSize and hasFlash for cameraId before the permission check, so both are set
     * even when the permission request returns early.
     */
    private void openCamera() {
        CameraManager cameraManager = null;
        try {
            cameraManager = (CameraManager) getSystemService(Context.CAMERA_SERVICE);

            if (cameraManager != null) {
                CameraCharacteristics characteristics = cameraManager.getCameraCharacteristics(cameraId);

                StreamConfigurationMap map = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
                if (map != null) {
                    previewSize = map.getOutputSizes(SurfaceTexture.class)[0];
                }
                hasFlash = Boolean.TRUE.equals(characteristics.get(CameraCharacteristics.FLASH_INFO_AVAILABLE));


                // Request code 101 matches the check in onRequestPermissionsResult, where a denial
                // finishes the activity. After an Allow, onResume opens the camera.
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                        != PackageManager.PERMISSION_GRANTED) {
                    // request the permission
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.CAMERA},
                            101);
                    return;
                }

                // A null handler delivers cameraStateCallback on the calling thread's looper.
                cameraManager.openCamera(cameraId, cameraStateCallback, null);
            }

        } catch (CameraAccessException e) {
            finishWithError(e.getMessage());
        }

    }

    /**
     * Scales to the "TargetHeight" extra while keeping the aspect ratio; for 1080x1920 with target
     * 800 the width is 1080 * 800 / 1920 = 450, and a missing or non-positive target keeps the
     * full size.
     */
    public int[] scaledSize(int fullWidth, int fullHeight) {
        int height = getIntent().getIntExtra("TargetHeight", -1);
        int width = fullWidth;

        if (height > 0) {
            width = (width * height) / fullHeight;
        } else {
            height = fullHeight;
        }
        return new int[]{width, height};
    }

    /**
     * Started in onResume before the camera opens, because the image listener, capture callbacks
     * and PhotoProcessor all use this handler.
     */
    protected void startBackgroundThread() {
        backgroundThread = new HandlerThread("Camera Background");
        backgroundThread.start();
        backgroundHandler = new Handler(backgroundThread.getLooper());
    }

    @Override
    public void onBackPressed() {
        // Both results include the camera id and log tags, and the code depends on whether a
        // capture was started.
        if (photoTaken) {
            logBuilder.append("onBackPressed clicked with photo taken,");
            this.setResult(Activity.RESULT_OK, buildResultIntent());
        } else {
            logBuilder.append("onBackPressed clicked no photo,");
            this.setResult(Activity.RESULT_CANCELED, buildResultIntent());

        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must contain the texture and cameraLayout ids that are looked up here and in
        // initViews.
        setContentView(LayoutIds.activity_wr_camera2);
        textureView = findViewById(IdResources.texture);
        if (null != textureView) {
            textureView.setSurfaceTextureListener(surfaceTextureListener);
        }
        initViews();
    }

    @Override
    protected void onPause() {
        logBuilder.append("onPause,");
        // The join waits until queued photo work has run before the handler is dropped, and the
        // reader closes after it, since closing the reader closes the image that work reads.
        stopBackgroundThread();
        if (this.imageReader != null) {
            this.imageReader.close();
            this.imageReader = null;
        }
        // onResume opens the camera again.
        if (this.cameraDevice != null) {
            this.cameraDevice.close();
            this.cameraDevice = null;
        }
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // On denial the activity finishes without setting a result, so the caller receives the
        // default RESULT_CANCELED.
        if (requestCode == 101 && grantResults[0] == PackageManager.PERMISSION_DENIED) {
            this.finish();
        }
    }

    @Override
    protected void onResume() {
        logBuilder.append("onResume,");
        super.onResume();
        // The background handler has to exist before openCamera leads to a capture.
        startBackgroundThread();
        if (textureView.isAvailable()) {
            openCamera();
        } else {
            textureView.setSurfaceTextureListener(surfaceTextureListener);
        }
    }

    /**
     * Requires a running thread from startBackgroundThread; quitSafely lets messages already due
     * run before the looper ends.
     */
    protected void stopBackgroundThread() {
        backgroundThread.quitSafely();
        try {
            backgroundThread.join();
        } catch (InterruptedException e) {
            finishWithError(e.getMessage());
            // Interrupts the background thread after reporting the error.
            backgroundThread.interrupt();
        }
        backgroundThread = null;
        backgroundHandler = null;
    }

    /**
     * Turns one captured Image into Base64 JPEG text and finishes the activity, running on the
     * background thread.
     */
    private class PhotoProcessor implements Runnable {

        private final Image image;

        PhotoProcessor(Image image) {
            this.image = image;
        }

        @Override
        public void run() {
            logBuilder.append("photo taken,");
            // Copies the whole buffer of the first plane, then closes the image right away so the
            // single reader slot is freed before the slower decode.
            ByteBuffer buffer = image.getPlanes()[0].getBuffer();
            byte[] bytes = new byte[buffer.capacity()];
            buffer.get(bytes);
            image.close();
            Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            Matrix matrix = new Matrix();
            // "0" is turned 90 degrees and "1" is turned -90 degrees before scaling.
            if (cameraId.equals("0")) {
                matrix.postRotate(90);
            } else if (cameraId.equals("1")) {
                matrix.postRotate(-90);
            }
            Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            int[] size = scaledSize(rotatedBitmap.getWidth(), rotatedBitmap.getHeight());
            Bitmap resizedBitmap = Bitmap.createScaledBitmap(rotatedBitmap, size[0], size[1], true);
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            // Quality comes from the "Quality" extra, 100 if absent.
            resizedBitmap.compress(Bitmap.CompressFormat.JPEG, getIntent().getIntExtra("Quality", 100), outputStream);
            byte[] byteArray = outputStream.toByteArray();
            // NO_WRAP keeps the encoded text on one line with no line breaks.
            byteArray = Base64.encode(byteArray, Base64.NO_WRAP);
            String base64EncodedData = new String(byteArray);
            setPhotoData(base64EncodedData);
            finishAndReturnPhotos();
        }
    }

    /**
     * onOpened stores the device and starts preview; both failure paths close the device, and only
     * onError clears the field.
     */
    private final CameraDevice.StateCallback cameraStateCallback = new CameraDevice.StateCallback() {
        @Override
        public void onOpened(CameraDevice camera) {
            cameraDevice = camera;
            createCameraPreviewSession();
        }

        @Override
        public void onDisconnected(CameraDevice camera) {
            cameraDevice = camera;
            cameraDevice.close();
        }

        @Override
        public void onError(CameraDevice camera, int error) {
            cameraDevice = camera;
            camera.close();
            cameraDevice = null;
        }
    };

    /**
     * Draws a white stroked oval guide and a black band over the lowest two sixteenths of the
     * view, sized from the reference constants.
     */
    private static class CaptureOverlayView extends View {

        Rect bottomBar;
        RectF ovalRect, barRect;
        String strokeColor;
        float strokeWidth;
        Paint strokePaint;
        Paint fillPaint;

        public CaptureOverlayView(Context context, float strokeWidth, String strokeColor, int canvasWidth, int canvasHeight) {
            super(context);
            this.strokeColor = strokeColor;
            this.strokeWidth = strokeWidth;
            // Example for a 1620x2160 canvas: the ratios round to 1.9817 and 2.0, the smaller is
            // kept, and 0.755 * 1.9817 gives about 1.4962.
            float scale = 0.755f * scale(canvasWidth, canvasHeight, refWidth, overLayHeight);

            ovalRect = ovalRect(canvasWidth, canvasHeight, scale);
            barRect = barRect(canvasWidth, scale);
            strokePaint = new Paint();
            fillPaint = new Paint();
            bottomBar = new Rect();

        }

        // Rounds to four decimal places
        private float roundTo(float val) {
            // Example: 1.981651 becomes round(19816.51) = 19817, divided by 10^4 to give 1.9817.
            double p = Math.pow(10, 4);
            return (float) Math.round((float) (val * p)) / (float) p;
        }

        private float scale(int targetWidth, int targetHeight, int measuredWidth, int measuredHeight) {
            // A canvas no larger than the reference on both axes keeps scale 1; otherwise the
            // smaller ratio wins, so 1000x800 gives min(0.7339, 1.2346) = 0.7339.
            if (targetHeight <= measuredHeight && targetWidth <= measuredWidth) {
                return 1;
            } else {
                return Math.min(roundTo((float) targetHeight / (float) measuredHeight), roundTo((float) targetWidth / (float) measuredWidth));
            }
        }

        public RectF barRect(int canvasWidth, float scale) {
            // Centred horizontally, starting barTopOffset * scale below the oval's bottom edge
            // held in barTop.
            float right = barWidth * scale;
            float left = (canvasWidth / 2f) - (right / 2f);
            float top = barTop + (barTopOffset * scale);
            float bottom = top + (barHeight * scale);
            RectF rect = new RectF(left, top, left + right, bottom);
            return rect;
        }

        public RectF ovalRect(int canvasWidth, int canvasHeight, float scale) {
            float right = ovalWidth * scale;
            float left = (canvasWidth / 2f) - (right / 2f);
            // Centres the whole scaled overlay height vertically and puts the oval at its top; at
            // scale 1.4962 on a 2160 px canvas the top is 1080 - 815.4 = 264.6.
            float top = (canvasHeight / 2f) - ((overLayHeight * scale) / 2f);
            float bottom = ovalHeight * scale + top;
            // Shared static state that barRect reads next.
            barTop = bottom;
            RectF rectangle = new RectF(left, top, left + right, bottom);
            return rectangle;
        }

        @Override
        public void onDraw(Canvas canvas) {
            strokePaint.setColor(Color.parseColor(strokeColor));
            strokePaint.setStyle(Paint.Style.STROKE);
            strokePaint.setStrokeWidth(strokeWidth);

            fillPaint.setColor(Color.BLACK);
            bottomBar.left = 0;
            // The band starts at 14/16 of the height, at 1890 px for a 2160 px view.
            bottomBar.top = (this.getHeight() * 14) / 16;
            bottomBar.right = this.getWidth();
            bottomBar.bottom = this.getHeight();

            canvas.drawRect(bottomBar, fillPaint);
            canvas.drawOval(ovalRect, strokePaint);
        }
    }
}
