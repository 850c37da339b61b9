/*
 * Robolectric tests of the selfie pages, with the camera replaced by the StillCamera shadows and
 * the photo checked by the local backend's Selfie.svc. toSelfiePage sets up front camera "1" at a
 * given hardware level and drives the app to the instruction page. openCamera clicks Continue and
 * checks which camera activity was asked for; the test then builds that activity itself, sets
 * StillCamera.still before the capture, and returnPhoto hands the camera's result back to the main
 * activity and waits for the next page. sent decodes the photo in a Selfie.svc request body, so
 * its size can be checked.
 */
package com.fenrotec.VerifyID;

import static api.client.MainLooper.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.util.Size;
import android.view.TextureView;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.fenrotec.selfie.StillCamera;
import com.fenrotec.selfie.WRCamera2Activity;
import com.fenrotec.selfie.WRCameraActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.StreamConfigurationMapBuilder;

import java.io.ByteArrayInputStream;
import java.util.Base64;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;

import api.client.LocalService;
import api.client.MainLooper;
import uk.gov.HomeOffice.ho1.R;

/** Pages 22-24, the photo taken through the camera shadows and checked by Selfie.svc. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {StillCamera.Device.class, StillCamera.Session.class, StillCamera.JpegImage.class, StillCamera.Legacy.class})
public class SelfieTest {
    @Rule
    public final LocalService local = new LocalService();

    private final Application app = RuntimeEnvironment.getApplication();
    private FlowDriver flow;
    private MainActivity main;

    /** Page 22, reached through the app's pages (liveness not asked for, no NFC); camera "1" at the given level. */
    private void toSelfiePage(int hardwareLevel) {
        // The hardware level chosen here decides which camera activity openCamera must find: FULL
        // leads to WRCamera2Activity and LIMITED to WRCameraActivity in these tests.
        CameraCharacteristics front = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(front).set(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL, hardwareLevel);
        // Both the BLOB format and the default format offer only 640x480, so every capture here
        // has that size.
        shadowOf(front).set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, StreamConfigurationMapBuilder.newBuilder()
                .addOutputSize(0x21 /* HAL BLOB = JPEG */, new Size(640, 480)).addOutputSize(new Size(640, 480)).build());
        shadowOf(app.getSystemService(CameraManager.class)).addCamera("1", front);

        // Liveness is switched off so the PIN page leads straight to the selfie instructions
        // instead of a liveness page.
        local.server().setLiveness(false, true, 0, 0);
        flow = new FlowDriver(local).toNameCheck();
        main = flow.main;
        flow.tap(R.string.continue_button_text).tapTo(R.string.confirm_name_dob_submit_popup_continue, ContactEmailAddressFragment.class);
        type(R.id.contact_email_address_edit_text, "anna@example.org");
        type(R.id.contact_confirm_email_address_edit_text, "anna@example.org");
        flow.tapTo(R.string.continue_button_text, ContactPhoneNumberFragment.class);
        type(R.id.contact_phone_number_edit_text, "7700900123");
        flow.tapTo(R.string.contact_phone_number_send_code_button_text, PinFragment.class);
        type(R.id.pin_pinView, local.server().pin(main.state.result.uuid));
        flow.tapTo(R.string.continue_button_text, SelfieInstructionFragment.class);
    }

    private void type(int id, String text) {
        ((EditText) main.findViewById(id)).setText(text);
    }

    /** Continue on page 22: the camera activity the page starts. */
    private Intent openCamera(Class<?> camera) {
        main.findViewById(R.id.selfie_instruction_continue_button).performClick();
        // Only peeks at the started intent, leaving it queued so returnPhoto can take that same
        // intent and answer it.
        Intent intent = shadowOf(main).peekNextStartedActivityForResult().intent;
        assertEquals(camera.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** The camera's result handed back to page 22, then the page its answer from Selfie.svc leads to. */
    private void returnPhoto(Activity camera, Class<? extends Fragment> next) {
        // Takes the intent that openCamera peeked at, so the result is matched to the request the
        // page made.
        Intent started = shadowOf(main).getNextStartedActivityForResult().intent;
        shadowOf(main).receiveResult(started, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
        // The backend's answer decides the page; the test waits for it instead of checking at
        // once.
        waitFor(() -> next.isInstance(flow.page()));
    }

    private static BufferedImage sent(String body) throws Exception {
        // Keeps only the base64Photo value; an empty value would decode to no bytes, and
        // ImageIO.read then gives null.
        String photo = body.replaceAll(".*\"base64Photo\":\"([^\"]*)\".*", "$1");
        return ImageIO.read(new ByteArrayInputStream(Base64.getDecoder().decode(photo)));
    }

    @Test
    public void camera2PhotoIsSentAndTheReviewShowsTheServersPhoto() throws Exception {
        toSelfiePage(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_FULL);
        // No camera permission yet: continue asks for it (100), and the answer gives the button back.
        main.findViewById(R.id.selfie_instruction_continue_button).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        // The button stays disabled while the permission request is open, so Continue cannot be
        // pressed twice.
        assertFalse(main.findViewById(R.id.selfie_instruction_continue_button).isEnabled());
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(main.findViewById(R.id.selfie_instruction_continue_button).isEnabled());

        // A camera that closes with no result intent ends on the page's cancel alert.
        openCamera(WRCamera2Activity.class);
        // Consumes the intent openCamera peeked at, so this cancel answers that launch and the
        // next openCamera finds a fresh one.
        Intent closed = shadowOf(main).getNextStartedActivityForResult().intent;
        shadowOf(main).receiveResult(closed, Activity.RESULT_CANCELED, null);
        assertTrue(MainLooper.nextDialog(null).contains(main.getString(R.string.selfie_cancelled_content_warning)));
        ShadowDialog.getLatestDialog().dismiss();

        Intent intent = openCamera(WRCamera2Activity.class);
        // The page asks the camera for 640, the height the photo is scaled to below.
        assertEquals(640, intent.getIntExtra("TargetHeight", 0));
        // The captured frame must be set before the click, because the shadows hand it out when
        // the capture runs.
        StillCamera.still = StillCamera.jpeg(640, 480);
        ActivityController<WRCamera2Activity> camera = Robolectric.buildActivity(WRCamera2Activity.class, intent).create();
        ((TextureView) camera.get().findViewById(R.id.texture)).setSurfaceTexture(new SurfaceTexture(0));
        camera.start().resume();
        ShadowLooper.idleMainLooper();
        // The capture is started through the view with id 111111, after which the activity is
        // expected to finish with its result.
        camera.get().findViewById(111111).performClick();
        waitFor(() -> camera.get().isFinishing());
        returnPhoto(camera.get(), SelfieReviewFragment.class);

        // Front camera "1" turned upright and scaled to the configured height, sent with its camera.
        String body = local.server().calls().stream().filter(c -> c.path().startsWith("Selfie.svc")).findFirst().get().body();
        assertTrue(body.contains("\"cameraFrontBack\":1"));
        BufferedImage photo = sent(body);
        assertEquals(480, photo.getWidth());
        // The 640x480 frame from the front camera arrives turned upright as 480x640.
        assertEquals(640, photo.getHeight());
        BitmapDrawable shown = (BitmapDrawable) ((ImageView) main.findViewById(R.id.selfie_review_photo)).getDrawable();
        // The review shows the server's photo, which has the same upright 480x640 size.
        assertEquals(480, shown.getBitmap().getWidth());
        assertEquals(640, shown.getBitmap().getHeight());
    }

    @Test
    public void legacyPhotoBelowTheMinimumIsRetriedThenUsedAfterTheLimit() throws Exception {
        // The 480 and 640 match the minimum in the error text asserted below, and the 2 matches
        // the attempt on which "Use this photo" appears.
        local.server().setSelfie(true, 480, 640, 2);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        info.orientation = 270;
        // Camera 0 gets a default CameraInfo, so the front camera with orientation 270 is camera
        // 1.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        ShadowCamera.addCameraInfo(1, info);
        toSelfiePage(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LIMITED);
        // A wide photo: upright it is 240x640, narrower than the server's 480.
        StillCamera.still = StillCamera.jpeg(640, 240);

        for (int attempt = 1; attempt <= 2; attempt++) {
            // setup() runs the legacy camera screen through create, start and resume before the
            // capture.
            Activity camera = Robolectric.buildActivity(WRCameraActivity.class, openCamera(WRCameraActivity.class)).setup().get();
            camera.findViewById(111111).performClick();
            returnPhoto(camera, SelfieRetryFragment.class);

            WebView error = main.findViewById(R.id.selfie_error_message_view_title);
            // The message quotes the upright size, 240x640, against the 480x640 minimum.
            assertTrue(shadowOf(error).getLastLoadDataWithBaseURL().data.contains("The photo is too small: 240x640 pixels, at least 480x640 are needed"));
            assertEquals(240, ((BitmapDrawable) ((ImageView) main.findViewById(R.id.selfie_retry_photo)).getDrawable()).getBitmap().getWidth());
            // "Use this photo" is offered only once the retries are used up.
            assertEquals(attempt == 2, main.findViewById(R.id.selfie_retry_collapsible_layout).getVisibility() == View.VISIBLE);
            if (attempt == 1) {
                // Retake leads back to the instructions, so the next round opens the camera again
                // from Continue.
                main.findViewById(R.id.selfie_retry_retake_button).performClick();
                waitFor(() -> flow.page() instanceof SelfieInstructionFragment);
            }
        }
        // Opening the header brings up a dialog, and its negative button accepts the small photo
        // and moves on to the summary.
        main.findViewById(R.id.selfie_retry_collapsible_header).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitFor(() -> flow.page() instanceof SummaryFragment);
    }
}
