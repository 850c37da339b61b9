/*
 * Opens the front camera, or camera 0 if none faces front, shows a preview with a capture button,
 * and finishes once with a result. A tap takes one JPEG; processPhoto rotates, scales and encodes
 * it, stores the text in a static field and returns RESULT_OK. If the camera cannot be opened the
 * result is code 2 with ErrorMessage, and Back gives RESULT_CANCELED. Every result carries
 * CameraId and the accumulated step trace as LogMessage. onDestroy releases the camera.
 */
package com.fenrotec.selfie;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.Base64;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import androidx.appcompat.app.AppCompatActivity;

import java.io.ByteArrayOutputStream;

/**
 * Selfie capture on the legacy android.hardware.Camera API, for devices whose cameras are below
 * the FULL Camera2 level. The result contract is the one of WRCamera2Activity, with
 * DeprecatedCameraUsed set; the photo is handed back through getResultMessage.
 */
public class WRCameraActivity extends AppCompatActivity {

    /**
     * Static, so it outlives the activity for the caller to read; onCreate never resets it, so it
     * keeps the last photo across launches.
     */
    private static String resultMessage = "";

    // Read by WRCameraPreview to pick the picture size.
    public int targetWidth;
    public int targetHeight;

    /**
     * Null if opening failed; onDestroy checks this before release.
     */
    private Camera camera;
    /**
     * Kept for the orientation lookup in processPhoto and the CameraId extra.
     */
    private int cameraId;
    private boolean photoTaken;
    /**
     * Comma-separated trace of steps, sent as LogMessage in every result.
     */
    private final StringBuilder logBuilder = new StringBuilder();

    public static String getResultMessage() {
        return resultMessage;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 0 when the extra is absent; a TargetHeight of 0 means no scaling in processPhoto.
        targetWidth = getIntent().getIntExtra("TargetWidth", 0);
        targetHeight = getIntent().getIntExtra("TargetHeight", 0);
        FrameLayout layout = new FrameLayout(this);
        setContentView(layout);
        // Camera.open throws RuntimeException when the camera is busy or unavailable; the activity
        // then finishes before any view is wired to a null camera.
        try {
            cameraId = frontCameraId();
            camera = Camera.open(cameraId);
        } catch (RuntimeException e) {
            finishWithError(e.getMessage());
            return;
        }
        layout.addView(new WRCameraPreview(this, camera, this));

        ImageButton btn = new ImageButton(this);
        // The capture button's id of WRCamera2Activity
        btn.setId(111111);
        btn.setImageResource(DrawableIds.camera);
        btn.setColorFilter(Color.WHITE);
        btn.setBackgroundColor(Color.TRANSPARENT);
        btn.setContentDescription(getString(StringResources.btn_capture));
        // 65 dp in pixels, e.g. density 2.0 gives 130 px.
        int size = Math.round(65 * getResources().getDisplayMetrics().density);
        btn.setLayoutParams(new FrameLayout.LayoutParams(size, size, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        btn.setOnClickListener((v) -> {
            // One photo per launch
            if (!photoTaken) {
                photoTaken = true;
                logBuilder.append("capture clicked,");
                camera.takePicture(null, null, (data, cam) -> processPhoto(data));
            }
        });
        layout.addView(btn);
    }

    /**
     * First front-facing index wins; a device with only a back camera gets 0.
     */
    private int frontCameraId() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                return i;
            }
        }
        return 0;
    }

    // Decoded, turned upright by the sensor orientation, scaled to TargetHeight as
    // WRCamera2Activity does, then JPEG at Quality and Base64 without line breaks.
    private void processPhoto(byte[] data) {
        logBuilder.append("photo taken,");
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        Matrix matrix = new Matrix();
        // info.orientation is the clockwise degrees needed to show the sensor image upright, e.g.
        // 270 for many front cameras.
        matrix.postRotate(info.orientation);
        Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        int width = rotated.getWidth();
        int height = rotated.getHeight();
        if (targetHeight > 0) {
            // Keeps the aspect ratio with integer division: 1080x1920 with TargetHeight 640 gives
            // 1080*640/1920 = 360, so 360x640.
            width = (width * targetHeight) / height;
            height = targetHeight;
        }
        Bitmap resized = Bitmap.createScaledBitmap(rotated, width, height, true);
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        // Quality defaults to 100 when not passed.
        resized.compress(Bitmap.CompressFormat.JPEG, getIntent().getIntExtra("Quality", 100), outputStream);
        resultMessage = Base64.encodeToString(outputStream.toByteArray(), Base64.NO_WRAP);
        logBuilder.append("FinishAndReturnPhotos");
        setResult(RESULT_OK, buildResultIntent());
        finish();
    }

    private Intent buildResultIntent() {
        return new Intent()
                .putExtra("CameraId", cameraId)
                .putExtra("LogMessage", logBuilder.toString())
                .putExtra("DeprecatedCameraUsed", true);
    }

    private void finishWithError(String errorMessage) {
        logBuilder.append("finishWithError");
        // Code 2 marks the open failure, distinct from RESULT_OK and RESULT_CANCELED.
        setResult(2, buildResultIntent().putExtra("ErrorMessage", errorMessage));
        finish();
    }

    @Override
    public void onBackPressed() {
        logBuilder.append("onBackPressed clicked,");
        // Set before super.onBackPressed, which finishes the activity with this result.
        setResult(Activity.RESULT_CANCELED, buildResultIntent());
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        if (camera != null) {
            camera.release();
            camera = null;
        }
        super.onDestroy();
    }
}
