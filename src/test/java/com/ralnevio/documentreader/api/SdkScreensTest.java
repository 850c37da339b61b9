/*
 * Robolectric tests that open the SDK's screens without a real device: the capture screen reached
 * through the permission screen, and the chip-reading screen with its BLE help fragment. The
 * scenario is set on the shared DocumentReader instance, so resetScenario clears it after each
 * test to keep it out of later tests.
 */
package com.ralnevio.documentreader.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.ralnevio.common.CameraPermissionsActivity;
import com.ralnevio.documentreader.api.utils.DrawRectangleView;

import org.junit.After;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;

@RunWith(RobolectricTestRunner.class)
public class SdkScreensTest {

    @After
    public void resetScenario() {
        DocumentReader.getInstance().getProcessParams().scenario = "";
    }

    /**
     * Started the way showScanner starts it, through the permission screen, the capture screen
     * opens its camera and layout; without the permission it ends itself.
     */
    @Test
    public void captureScreenOpensThroughThePermissionScreen() {
        Application app = RuntimeEnvironment.getApplication();
        Camera.CameraInfo info = new Camera.CameraInfo();
        // A single back camera with 90-degree sensor orientation, registered as id 0, the id
        // passed in the start intent.
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        info.orientation = 90;
        ShadowCamera.addCameraInfo(0, info);
        DocumentReader.getInstance().getProcessParams().scenario = "Mrz";
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);

        Intent start = new Intent(app, CameraPermissionsActivity.class)
                .putExtra("cameraID", 0).putExtra("camActivityType", CaptureActivity2.class);
        CameraPermissionsActivity permissions = Robolectric.buildActivity(CameraPermissionsActivity.class, start).setup().get();
        Intent capture = shadowOf(permissions).getNextStartedActivity();
        assertEquals(CaptureActivity2.class.getName(), capture.getComponent().getClassName());
        // With the permission already granted, the permission screen forwards at once, flagging
        // the grant and finishing itself.
        assertTrue(capture.getBooleanExtra("PermissionGranted", false));
        assertTrue(permissions.isFinishing());

        CaptureActivity2 activity = Robolectric.buildActivity(CaptureActivity2.class, capture).setup().get();
        // Two seconds of main-looper time let posted or delayed camera and layout work run before
        // the checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(activity.isFinishing());
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        // A non-empty clipping rectangle shows the overlay frame was laid out and sized.
        assertFalse(((DrawRectangleView) activity.findViewById(ViewIds.overlayFrameView)).getClippingRect().isEmpty());

        // Reusing the same intent with the flag false makes the capture screen finish during
        // setup.
        capture.putExtra("PermissionGranted", false);
        assertTrue(Robolectric.buildActivity(CaptureActivity2.class, capture).setup().get().isFinishing());
    }

    /**
     * On a phone with NFC switched off, the chip screen stays open in its idle state and offers the
     * NFC settings; the BLE help dialog it can raise shows its texts and buttons.
     */
    @Test
    public void rfidScreenAndBleHelpOpenWithTheirLayouts() {
        // Only the NFC system feature is declared; nothing here turns NFC on.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        RfidActivity activity = Robolectric.buildActivity(RfidActivity.class).setup().get();
        assertEquals(activity.getString(ResourceIds.strPlacePhoneOnDoc),
                ((TextView) activity.findViewById(ViewIds.rfidStatus)).getText().toString());
        assertFalse(activity.isFinishing());
        assertEquals(View.VISIBLE, activity.findViewById(ViewIds.enableNfcBtn).getVisibility());

        activity.showScanFragment();
        // Idling runs the fragment transaction, so the help fragment has a view by the next line.
        shadowOf(Looper.getMainLooper()).idle();
        View help = activity.scanFragment.getView();
        assertNotNull(help);
        assertEquals(View.VISIBLE, help.findViewById(ViewIds.permissionBtn).getVisibility());
        assertTrue(((TextView) help.findViewById(ViewIds.bleEnableTxt)).getText().length() > 0);
    }
}
