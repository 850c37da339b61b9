/*
 * Robolectric shadows for camera tests, all serving one static JPEG that a test puts in still,
 * usually from jpeg, before any capture. On the camera2 path, Device gives session creation a
 * looper handler when none is passed. Session then posts a canvas to each capture target and posts
 * completion, and JpegImage returns still as the single plane of the resulting image. On the
 * Camera1 path, Legacy hands still straight to the JPEG callback.
 */
package com.fenrotec.selfie;

import android.hardware.Camera;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.impl.CameraCaptureSessionImpl;
import android.hardware.camera2.impl.CameraDeviceImpl;
import android.media.Image;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowCameraCaptureSessionImpl;
import org.robolectric.shadows.ShadowCameraDeviceImpl;
import org.robolectric.shadows.ShadowImageReader;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * Test camera: Robolectric's camera shadows, plus what they leave out. A still capture writes
 * {@link #still} (a JPEG the test makes) into the ImageReader it targets, Camera1 hands it to the
 * JPEG callback, and a null session handler means the calling thread's looper as on a device.
 */
public final class StillCamera {
    /**
     * Shared by every shadow and read at capture time, not when set; a null value makes JpegImage
     * throw, since ByteBuffer.wrap rejects null.
     */
    public static byte[] still;

    /**
     * Encodes an all-black image, as a new TYPE_INT_RGB BufferedImage starts zeroed, through
     * ImageIO's JPEG writer into memory.
     */
    public static byte[] jpeg(int width, int height) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "jpg", out);
        return out.toByteArray();
    }

    @Implements(value = CameraDeviceImpl.class, isInAndroidSdk = false)
    public static class Device extends ShadowCameraDeviceImpl {
        @Implementation
        protected void createCaptureSession(List<Surface> outputs, CameraCaptureSession.StateCallback callback, Handler handler) throws CameraAccessException {
            // Looper.myLooper() is taken on the thread creating the session, so that thread needs
            // a looper for the session callbacks to run.
            super.createCaptureSession(outputs, callback, handler != null ? handler : new Handler(Looper.myLooper()));
        }
    }

    @Implements(value = CameraCaptureSessionImpl.class, isInAndroidSdk = false)
    public static class Session extends ShadowCameraCaptureSessionImpl {
        @RealObject CameraCaptureSessionImpl session;

        @Implementation
        protected int capture(CaptureRequest request, CameraCaptureSession.CaptureCallback callback, Handler handler) {
            for (Surface target : request.getTargets()) {
                // Posting a canvas to each target is what queues a frame to an ImageReader behind
                // it; the pixels are never used because JpegImage supplies the bytes.
                target.unlockCanvasAndPost(target.lockCanvas(null));
            }
            // Completion runs only once the handler's looper is idled, so handler must not be null
            // here, and the callback gets no TotalCaptureResult.
            handler.post(() -> callback.onCaptureCompleted(session, request, null));
            return 1;
        }
    }

    @Implements(className = "android.media.ImageReader$SurfaceImage")
    public static class JpegImage extends ShadowImageReader.ShadowSurfaceImage {
        @Implementation
        protected Image.Plane[] getPlanes() {
            // One plane wrapping still directly; both strides are 0, as for JPEG images on
            // Android, since compressed data has no rows.
            return new Image.Plane[]{new Image.Plane() {
                public int getRowStride() { return 0; }
                public int getPixelStride() { return 0; }
                public ByteBuffer getBuffer() { return ByteBuffer.wrap(still); }
            }};
        }
    }

    @Implements(Camera.class)
    public static class Legacy extends ShadowCamera {
        @RealObject Camera camera;

        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            // The JPEG callback runs synchronously inside takePicture; the shutter and raw
            // callbacks are never invoked.
            jpeg.onPictureTaken(still, camera);
        }
    }
}
