package com.fenrotec.selfie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Looper;
import android.util.Size;
import android.view.TextureView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.StreamConfigurationMapBuilder;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.util.Base64;

import javax.imageio.ImageIO;

import uk.gov.HomeOffice.ho1.R;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {StillCamera.Device.class, StillCamera.Session.class, StillCamera.JpegImage.class, StillCamera.Legacy.class})
public class SelfieCameraTest {

    private static BufferedImage decode(String base64) throws Exception {
        return ImageIO.read(new ByteArrayInputStream(Base64.getDecoder().decode(base64)));
    }

    @Test
    public void camera2PhotoIsTurnedScaledToTargetHeightAndHandedBack() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        CameraCharacteristics front = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(front).set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, StreamConfigurationMapBuilder.newBuilder()
                .addOutputSize(0x21 /* HAL BLOB = JPEG */, new Size(640, 480)).addOutputSize(new Size(640, 480)).build());
        shadowOf(app.getSystemService(CameraManager.class)).addCamera("1", front);
        StillCamera.still = StillCamera.jpeg(640, 480);

        Intent intent = new Intent(app, WRCamera2Activity.class).putExtra("Quality", 90).putExtra("TargetHeight", 320);
        ActivityController<WRCamera2Activity> controller = Robolectric.buildActivity(WRCamera2Activity.class, intent).create();
        ((TextureView) controller.get().findViewById(R.id.texture)).setSurfaceTexture(new SurfaceTexture(0));
        controller.start().resume();
        ShadowLooper.idleMainLooper();
        controller.get().findViewById(111111).performClick();
        for (int i = 0; i < 100 && !controller.get().isFinishing(); i++) {
            Thread.sleep(20);
        }

        assertPhotoReturned(controller.get(), WRCamera2Activity.getPhotoData(), false);
    }

    @Test
    public void legacyCameraPhotoIsTurnedBySensorOrientationAndHandedBack() throws Exception {
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        front.orientation = 270;
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        ShadowCamera.addCameraInfo(1, front);
        StillCamera.still = StillCamera.jpeg(640, 480);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WRCameraActivity.class)
                .putExtra("Quality", 90).putExtra("TargetWidth", 240).putExtra("TargetHeight", 320);
        Activity activity = Robolectric.buildActivity(WRCameraActivity.class, intent).setup().get();
        activity.findViewById(111111).performClick();

        assertPhotoReturned(activity, WRCameraActivity.getResultMessage(), true);
    }

    private static void assertPhotoReturned(Activity activity, String base64, boolean deprecated) throws Exception {
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(1, result.getIntExtra("CameraId", -1));
        assertEquals(deprecated, result.getBooleanExtra("DeprecatedCameraUsed", !deprecated));
        BufferedImage photo = decode(base64);
        assertEquals(240, photo.getWidth());
        assertEquals(320, photo.getHeight());
    }
}
