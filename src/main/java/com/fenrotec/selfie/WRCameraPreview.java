package com.fenrotec.selfie;

import android.content.Context;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * View for camera preview
 */
public class WRCameraPreview extends SurfaceView implements SurfaceHolder.Callback {

    private WRCameraActivity activity;

    // Camera to handle the camera functions
    private final Camera camera;

    /**
     * The camera must already be open. This view starts and stops its preview but never releases
     * it.
     */
    public WRCameraPreview(Context context, Camera camera, WRCameraActivity activity) {
        super(context);
        Log.d("WRCameraPlugin", "WRCameraPreview constructor");
        this.camera = camera;

        // Install a SurfaceHolder.Callback so we get notified when the
        // underlying surface is created and destroyed.
        SurfaceHolder holder = getHolder();
        holder.addCallback(this);

        // deprecated setting
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

        this.activity = activity;
    }

    /**
     * The target is view width over height, while sizes are tested as height over width, so a
     * 1080x1920 view (0.5625) matches a 1920x1080 size. Returns null only when sizes is empty.
     */
    private Camera.Size getOptimalPreviewSize(int viewWidth, int viewHeight, List<Camera.Size> sizes) {
        float targetRatio = (float)viewWidth / viewHeight;

        // Try to find an size match aspect ratio and size
        List<Camera.Size> sizesFilteredRatio = filterByAspectRatio(targetRatio, sizes);
        if (sizesFilteredRatio.size() > 0) {
            return findClosestHeightSize(sizesFilteredRatio, viewHeight);
        }

        // Cannot find the one match the aspect ratio.
        // Ignore the requirement.
        return findClosestHeightSize(sizes, viewHeight);
    }

    /**
     * Strict less-than keeps the first of equally close sizes. For a target of 1080, heights 1088
     * then 1072 both differ by 8, and 1088 wins.
     */
    private Camera.Size findClosestHeightSize(List<Camera.Size> sizes, int targetHeight) {
        float minDiff = Float.MAX_VALUE;
        Camera.Size optimalSize = null;
        for (Camera.Size size : sizes) {
            if (Math.abs(size.height - targetHeight) < minDiff) {
                optimalSize = size;
                minDiff = Math.abs(size.height - targetHeight);
            }
        }
        return optimalSize;
    }


    private List<Camera.Size> filterByAspectRatio(float targetRatio, List<Camera.Size> sizes) {
        List<Camera.Size> result = new  ArrayList<>();
        for (Camera.Size size : sizes) {
            float ratio = (float)size.height / size.width;
            // Exact float equality: only sizes whose ratio gives the very same float match, and
            // near misses fall back to the full list.
            if (ratio == targetRatio) {
                result.add(size);
            }
        }

        return result;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        Log.d("WRCameraPlugin", "WRCameraPreview surfaceChanged");

        // If your preview can change or rotate, take care of those events here.
        // Make sure to stop the preview before resizing or reformatting it.

        if (getHolder().getSurface() == null) {
            // preview surface does not exist

            Log.d("WRCameraPlugin", "WRCameraPreview getSurface null");
            return;
        }

        // stop preview before making changes
        try {
            // An exception here is only logged, and the resize still proceeds.
            camera.stopPreview();
        } catch (Exception e) {
            // ignore: tried to stop a non-existent preview

            Log.e("WRCameraPlugin", "WRCameraPreview surfaceChanged stopPreview", e);
        }

        // set preview size
        try {
            Camera.Parameters cameraParameters = camera.getParameters();
            Camera.Size previewSize = getOptimalPreviewSize(width, height, camera.getParameters().getSupportedPreviewSizes());
            // The picture size comes from the activity's target size by the same rule, independent
            // of the on-screen surface.
            Camera.Size pictureSize = getOptimalPreviewSize(activity.targetWidth, activity.targetHeight, camera.getParameters().getSupportedPictureSizes());

            // If either size is null, the preview stays stopped until the next surfaceChanged.
            if (previewSize != null && pictureSize != null) {
                cameraParameters.setPreviewSize(previewSize.width, previewSize.height);
                cameraParameters.setPictureSize(pictureSize.width, pictureSize.height);

                camera.setParameters(cameraParameters);

                camera.setPreviewDisplay(holder);
                camera.startPreview();
            } else {

                // TODO: Need to handle this
                Log.d("WRCameraPlugin", "Unable to start preview, size is null");
            }
        } catch (Exception e) {
            Log.d("WRCameraPlugin", "Error starting camera preview: " + e.getMessage());
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Log.d("WRCameraPlugin", "WRCameraPreview surfaceCreated");

        // The Surface has been created, now tell the camera where to draw the preview.
        try {
            // Only IOException is caught; a runtime failure from the camera propagates out of this
            // callback.
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (IOException e) {
            Log.d("WRCameraPlugin", "Error starting camera preview: " + e.getMessage());
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Releasing the camera is left to the activity.
        Log.d("WRCameraPlugin", "WRCameraPreview surfaceDestroyed");
    }
}
