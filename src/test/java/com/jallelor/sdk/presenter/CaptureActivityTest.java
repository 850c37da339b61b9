/*
 * Robolectric tests that run the capture activity end to end against a local LivenessServer made
 * fresh for each test. start registers a front camera, grants the camera permission, builds the
 * launch intent and activity, then makes the renderer's surface callbacks by hand. run then feeds
 * blank preview frames and advances the main looper until the activity finishes. Each test varies
 * the token, which frames arrive, or a user action, then reads the result code and result intent.
 */
package com.jallelor.sdk.presenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import app.capture.CaptureConfig;
import app.capture.CaptureException;
import app.capture.CaptureMode;
import app.capture.ServiceIntentBuilder;
import app.capture.StringRes;
import app.capture.core.config.CameraConfig;
import local.device.ShadowFaceDetector;
import local.liveness.LivenessServer;
import uk.gov.HomeOffice.ho1.R;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowFaceDetector.class)
public class CaptureActivityTest {
    private LivenessServer server;
    private CaptureActivity activity;

    @Before
    public void setUp() throws Exception {
        server = new LivenessServer(1500);
    }

    private void start(String encryptedToken) {
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        // Registers camera 0 as front-facing so the shadow camera service has a camera to report.
        ShadowCamera.addCameraInfo(0, front);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // Built as the app's liveness wrapper builds it.
        CaptureConfig config = new CaptureConfig().setServerUrl(server.url()).setSkipIntro(true).setShowLogo(true)
                .setShowFaceGuide(true).setShowCloseButton(true).setShowTutorial(false).setShowHelpScreen(true)
                .setCertificates(new int[]{R.raw.wr_cert});
        ServiceIntentBuilder builder = new ServiceIntentBuilder(app);
        builder.withServiceProvider("api-key");
        builder.withMode(CaptureMode.Verify);
        builder.withEncryptedToken(encryptedToken);
        builder.withConfig(config);
        // setup() takes the activity through create, start and resume before the surface callbacks
        // below.
        activity = Robolectric.buildActivity(CaptureActivity.class, builder.getIntent()).setup().get();
        // The GL thread's part: the surface is made and sized, which starts the camera.
        activity.cameraRenderer.onSurfaceCreated(null, null);
        activity.cameraRenderer.onSurfaceChanged(null, 480, 800);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Runs the app until it finishes (800 passes at most), the camera delivering a frame on each pass the source allows. */
    private void run(FrameSource frames) throws InterruptedException {
        // Reflection reaches the renderer's private camera controller and then its
        // android.hardware.Camera, whose shadow can push preview frames.
        Object controller = ReflectionHelpers.getField(activity.cameraRenderer, "camera");
        Camera camera = ReflectionHelpers.getField(controller, "camera");
        int[] size = ((CameraController) controller).getPreviewDimensions();
        // Sized at 1.5 bytes per pixel, as in the default NV21 preview format: a 640x480 preview
        // needs 640*480*3/2 = 460800 bytes; the content is all zeros.
        byte[] frame = new byte[size[0] * size[1] * 3 / 2];
        // Stops after 800 passes, 40 s of looper time at 50 ms each, even if the activity never
        // finishes.
        for (int pass = 0; pass < 800 && !activity.isFinishing(); pass++) {
            if (frames.next()) {
                shadowOf(camera).invokePreviewCallback(frame);
            }
            // Each pass moves the main looper 50 ms of fake time so delayed work runs, and sleeps
            // 25 ms of real time so the server and other background threads can progress.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(25);
        }
    }

    private interface FrameSource {
        boolean next();
    }

    /**
     * True while the message view shows the scanning string, compared by content since getText
     * returns a CharSequence.
     */
    private boolean scanning() {
        return activity.getString(StringRes.jallelor__scanning).contentEquals(activity.messageView.getText());
    }

    @Test
    public void completeFlashSequenceReturnsSuccessWithTheToken() throws Exception {
        start("verify-token");
        assertTrue(activity.cameraRenderer.isShown());
        Set<String> countdown = new HashSet<>();
        run(() -> {
            // A set, so each countdown text counts once however many passes show it.
            countdown.add(activity.countdownView.getText().toString());
            return true;
        });

        assertTrue(countdown.containsAll(Arrays.asList("3", "2", "1")));

        assertEquals(1000, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals("verify-token", result.getStringExtra("encrypted_token"));
    }

    @Test
    public void framesStoppingDuringTheSequenceFailWithTheReason() throws Exception {
        start("verify-token");
        // A one-element array so the lambda can change the count.
        int[] framesWhileScanning = {0};
        // Frames flow freely until scanning starts; while scanning, counts 0 to 3 pass the < 4
        // test, so exactly four frames arrive and every later scanning pass gets none.
        run(() -> !scanning() || framesWhileScanning[0]++ < 4);

        assertEquals(1001, shadowOf(activity).getResultCode());
        assertEquals("Frames stopped at flash 2 of 4", shadowOf(activity).getResultIntent().getStringExtra("reason"));
    }

    @Test
    public void backAfterTheClaimReturnsCancelledAndInvalidatesIt() throws Exception {
        start("verify-token");
        String connected = activity.getString(StringRes.jallelor__connected);
        run(() -> {
            // Back is pressed on every pass while the connected text shows, so it may be pressed
            // more than once before the activity finishes.
            if (connected.contentEquals(activity.networkMessageView.getText())) {
                activity.onBackPressed();
            }
            return true;
        });

        assertEquals(9001, shadowOf(activity).getResultCode());
        // The invalidation may reach the server after run returns, so this polls up to 50 times at
        // 100 ms, five seconds, before asserting.
        for (int wait = 0; wait < 50 && server.lastInvalidation() == null; wait++) {
            Thread.sleep(100);
        }
        assertEquals("USER_PRESSED_BACK", server.lastInvalidation());
    }

    @Test
    public void refusedClaimEndsWithTheServersDescription() throws Exception {
        // An empty token, which the test server refuses; its description becomes the exception
        // message.
        start("");
        run(() -> true);

        assertEquals(9000, shadowOf(activity).getResultCode());
        CaptureException error = (CaptureException) shadowOf(activity).getResultIntent().getSerializableExtra("exception");
        assertEquals(CaptureException.ErrorReason.NETWORK_ERROR, error.getReason());
        assertEquals("No identity for this token", error.getMessage());
    }

    @Test
    public void noFaceStateWithinTheFaceTimeoutEndsWithAnError() throws Exception {
        // Stored before start so the value is in place when the activity is built; 500 ms is far
        // shorter than the 40 s run can take.
        new CameraConfig(RuntimeEnvironment.getApplication()).put("face_timeout_ms", "500");
        start("verify-token");
        // No camera frame, so no face state; the timeout may already have ended the capture.
        if (!activity.isFinishing()) {
            // A source that never delivers, so only the looper advances.
            run(() -> false);
        }

        assertEquals(9000, shadowOf(activity).getResultCode());
        CaptureException error = (CaptureException) shadowOf(activity).getResultIntent().getSerializableExtra("exception");
        assertEquals(CaptureException.ErrorReason.GENERAL_ERROR, error.getReason());
    }
}
