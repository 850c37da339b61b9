/*
 * Robolectric tests of WRCamera2Activity alone, with the camera replaced by the StillCamera
 * shadows. openScreen registers front camera "1" with a flash and a single 640x480 size, then
 * builds, starts and resumes the screen. The first test shows that pausing lets the camera device
 * go and resuming opens it again in time for a capture. The second shows that without the camera
 * permission no device is opened until the permission answer arrives and the screen resumes.
 */
package com.fenrotec.selfie;

import static api.client.MainLooper.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.util.Size;
import android.view.TextureView;
import android.widget.ImageButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.StreamConfigurationMapBuilder;

import uk.gov.HomeOffice.ho1.R;

/** The Camera2 selfie screen with a front camera that has a flash. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {StillCamera.Device.class, StillCamera.Session.class, StillCamera.JpegImage.class})
public class Camera2LifecycleTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** The screen started and resumed over front camera "1", which has a flash. */
    private ActivityController<WRCamera2Activity> openScreen() {
        CameraCharacteristics front = ShadowCameraCharacteristics.newCameraCharacteristics();
        // Reporting a flash makes the screen's flash control usable in the first test.
        shadowOf(front).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true);
        shadowOf(front).set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, StreamConfigurationMapBuilder.newBuilder()
                .addOutputSize(0x21 /* HAL BLOB = JPEG */, new Size(640, 480)).addOutputSize(new Size(640, 480)).build());
        shadowOf(app.getSystemService(CameraManager.class)).addCamera("1", front);
        // An empty intent, so the screen runs without any extras from the selfie page.
        ActivityController<WRCamera2Activity> controller = Robolectric.buildActivity(WRCamera2Activity.class, new Intent()).create();
        ((TextureView) controller.get().findViewById(R.id.texture)).setSurfaceTexture(new SurfaceTexture(0));
        controller.start().resume();
        // Runs the work that resume posted, so the camera is open, or has been refused, before the
        // test looks.
        ShadowLooper.idleMainLooper();
        return controller;
    }

    @Test
    public void theFlashTurnsOnAndAPausedScreenLetsTheCameraGoUntilItResumes() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        ActivityController<WRCamera2Activity> controller = openScreen();
        WRCamera2Activity camera = controller.get();

        ImageButton flash = camera.findViewById(222222);
        flash.performClick();
        // After the click, the button's drawable is the one made from R.drawable.flash.
        assertEquals(R.drawable.flash, shadowOf(flash.getDrawable()).getCreatedFromResId());

        // Keeps the device open before the pause, so it can be used after the screen has let it
        // go.
        CameraDevice held = camera.cameraDevice;
        controller.pause();
        // The kept device no longer accepts requests once the screen is paused, which shows it was
        // closed.
        assertThrows(IllegalStateException.class, () -> held.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW));

        controller.resume();
        ShadowLooper.idleMainLooper();
        StillCamera.still = StillCamera.jpeg(640, 480);
        camera.findViewById(111111).performClick();
        // A successful capture finishes the screen with RESULT_OK.
        waitFor(camera::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(camera).getResultCode());
    }

    @Test
    public void withoutPermissionTheCameraOpensOnlyOnceAllowed() {
        ActivityController<WRCamera2Activity> controller = openScreen();
        WRCamera2Activity camera = controller.get();
        // With no permission granted, no camera device is opened on resume.
        assertNull(camera.cameraDevice);

        // The permission dialog pauses the screen; Allow answers it and the screen resumes.
        ShadowActivity.PermissionsRequest asked = shadowOf(camera).getLastRequestedPermission();
        // The pause stands in for the system permission dialog covering the screen before Allow is
        // answered.
        controller.pause();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        camera.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        controller.resume();
        ShadowLooper.idleMainLooper();
        // The device is opened only after both the granted answer and the resume that follows it.
        assertNotNull(camera.cameraDevice);
    }
}
