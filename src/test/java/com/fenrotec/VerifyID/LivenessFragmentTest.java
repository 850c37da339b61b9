/*
 * Drives the liveness pages against the local backend with the capture SDK and its wrapper
 * activity simulated by Robolectric result delivery. start prepares an applicant by calling the
 * API clients directly in the order the earlier pages would (initialise, config, MRZ submit and
 * update, PIN request and validation), then opens MainActivity with that state and navigates to
 * page 20. attempt and startCapture replay the chain main activity → wrapper → SDK and hand the
 * chosen SDK result back up the same chain. Tests then read the backend's call log, newest
 * liveness call first, and the page shown.
 */
package com.fenrotec.VerifyID;

import static api.client.MainLooper.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

import com.jallelor.sdk.presenter.CaptureActivity;

import net.sf.scuba.data.Gender;

import org.jmrtd.lds.icao.MRZInfo;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;
import java.util.function.Function;

import api.client.ApplicationConfigService;
import api.client.BaseModel;
import api.client.InitializeApi;
import api.client.LocalService;
import api.client.MrzApi;
import api.client.PinService;
import api.client.RestErrorHandler;
import app.capture.CaptureConfig;
import app.capture.CaptureMode;
import app.scan.result.ScanSession;
import device.telemetry.RetryStats;
import local.backend.BackendServer;
import retrofit2.Call;
import retrofit2.Response;
import uk.gov.HomeOffice.ho1.R;

/** Pages 20 and 21 with the local backend, through the liveness wrapper to the capture SDK's intent. */
@RunWith(RobolectricTestRunner.class)
public class LivenessFragmentTest {
    /**
     * Local backend whose configuration and call log the tests use.
     */
    @Rule
    public final LocalService local = new LocalService();

    /**
     * Held from start so tests can reconfigure the backend and read the calls it received.
     */
    private BackendServer server;
    private MainActivity activity;
    /**
     * The main activity's start of the wrapper, kept so the wrapper's result can be delivered back
     * against the same intent.
     */
    private ShadowActivity.IntentForResult wrapperStart;
    private com.fenrotec.liveness.MainActivity wrapper;

    @Before
    public void start() throws Exception {
        // The server URL and key set here are what the SDK intent must carry, as the first test
        // checks.
        server = local.server().setLiveness(true, true, 1, 0).setLivenessServer("https://localhost:9", "liveness-key");
        // With the camera granted, Continue starts the capture instead of asking for the
        // permission; one test denies it to take the other branch.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // An applicant whose document and phone are verified, as the pages before 20 leave it.
        Activity host = Robolectric.buildActivity(AboutBoxActivity.class, new Intent().putExtra("PARAMETER_IN_TITLE", "About")).setup().get();
        // Each value is filled from a blocking call, so later requests see the results of earlier
        // ones.
        ScanSession state = new ScanSession();
        state.stage = call(h -> new InitializeApi.InitializeClient(host, state).InitializeAsync("1.64.7026", h), host);
        state.pipelineState = call(h -> new ApplicationConfigService.ApplicationConfigClient(host, state).GetApplicationConfigAsync(h), host);
        // The MRZ string comes from jmrtd's MRZInfo and is sent to both Submit and Update
        // unchanged.
        String mrz = new MRZInfo("P", "GBR", "SMITH", "JOHN", "123456789", "GBR", "800101", Gender.MALE, "351231", "").toString();
        MrzApi.MrzClient mrzClient = new MrzApi.MrzClient(host, state);
        // The Id returned by Submit becomes the applicant's uuid, which the PIN calls below need.
        state.result.uuid = LivenessFragmentTest.<MrzApi.SubmitMrzResult>call(h -> mrzClient.SubmitMRZAsync(1, mrz, "", "", new RetryStats(), h), host).Id;
        LivenessFragmentTest.<MrzApi.MrzUpdateResult>call(h -> mrzClient.UpdateMrzAsync(mrz, "", "", "19", new RetryStats(), h), host);
        PinService.PinClient pinClient = new PinService.PinClient(host, state);
        LivenessFragmentTest.<BaseModel>call(h -> pinClient.RequestPinAsync(state.result.uuid, "", "+447700900123", true, h), host);
        // The backend is asked for the PIN it issued for this uuid, so validation succeeds without
        // an SMS.
        LivenessFragmentTest.<PinService.TokenResponse>call(h -> pinClient.ValidatePinAsync(state.result.uuid, server.pin(state.result.uuid), h), host);

        // The prepared state goes in as the saved-state extra, so MainActivity starts with this
        // applicant.
        activity = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra("com.fenrotec.VerifyID.SAVEDSTATE_APPLICATIONSTATE", state)).setup().get();
        // Idling after navigateTo lets the page's transaction and its first work run before any
        // test clicks.
        activity.navigateTo(20);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Sends a request with a handler that stores the response body, then waits on the main looper
     * until it is set. A response with a null body leaves it unset, so the wait runs until waitFor
     * gives up.
     */
    private static <T> T call(Consumer<RestErrorHandler<T>> request, Activity host) {
        AtomicReference<T> body = new AtomicReference<>();
        request.accept(new RestErrorHandler<T>(host) {
            @Override
            public void onResponse(Call<T> call, Response<T> response) {
                body.set(response.body());
            }
        });
        waitFor(() -> body.get() != null);
        return body.get();
    }

    /** Continue on page 20; the wrapper starts the SDK, whose result (as CaptureActivity sets it) goes back through the wrapper. */
    private Intent attempt(int sdkCode, Function<Intent, Intent> sdkResult) {
        // The SDK's result goes to the wrapper as an activity result; the wrapper must finish, and
        // its result code and intent are then delivered to the main activity under the wrapper's
        // original start intent.
        Intent capture = startCapture();
        shadowOf(wrapper).receiveResult(capture, sdkCode, sdkResult.apply(capture));
        assertTrue(wrapper.isFinishing());
        shadowOf(activity).receiveResult(wrapperStart.intent, shadowOf(wrapper).getResultCode(), shadowOf(wrapper).getResultIntent());
        return capture;
    }

    private Intent startCapture() {
        activity.findViewById(R.id.liveness_continue_button).performClick();
        // The wrapper is only started once the continue click's work has run, so the test waits
        // for the started-for-result intent.
        waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        // Taking the start removes it from the queue, so the next attempt waits for a new one.
        wrapperStart = shadowOf(activity).getNextStartedActivityForResult();
        wrapper = Robolectric.buildActivity(com.fenrotec.liveness.MainActivity.class, wrapperStart.intent).setup().get();
        // The wrapper, built from the main activity's intent, has itself started the SDK; that
        // intent is returned.
        return shadowOf(wrapper).getNextStartedActivityForResult().intent;
    }

    /** Waits for the page to show (the answer that leads there may still be on its way). */
    private void waitForPage(Class<?> page) {
        waitFor(() -> page.isInstance(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container)));
    }

    /**
     * Walks the call log from newest to oldest and returns the latest call whose path starts with
     * Liveness.svc, or null when there is none.
     */
    private BackendServer.Call lastLivenessCall() {
        List<BackendServer.Call> calls = server.calls();
        for (int i = calls.size() - 1; i >= 0; i--) {
            if (calls.get(i).path().startsWith("Liveness.svc")) {
                return calls.get(i);
            }
        }
        return null;
    }

    /**
     * Waits for a showing dialog, then clicks the given AlertDialog button, such as
     * DialogInterface.BUTTON_POSITIVE.
     */
    private static void press(int button) {
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
    }

    @Test
    public void passedCaptureIsSubmittedAndLeadsToSelfie() {
        // Code 1000 with the token from the start intent echoed back is taken as a passed capture.
        Intent capture = attempt(1000, c -> new Intent().putExtra("encrypted_token", c.getStringExtra("encrypted_token")));

        // the SDK was started with the backend's enrolment token and the config's server, key and certificate
        assertEquals(CaptureActivity.class.getName(), capture.getComponent().getClassName());
        // The mode extra holds the enrol mode's ordinal, not its name.
        assertEquals(CaptureMode.Enrol.ordinal(), capture.getIntExtra("mode", -1));
        assertEquals("liveness-key", capture.getStringExtra("service_provider"));
        CaptureConfig config = capture.getBundleExtra("extra_jallelor_config_bundle").getParcelable("extra_jallelor_config");
        assertEquals("https://localhost:9", config.getServerUrl());
        // Certificates are given as raw resource ids; the first one must be the liveness
        // certificate.
        assertEquals(R.raw.wr_cert_liveness, config.getCertificates()[0]);
        // The submission is a POST whose body carries the same token the SDK was started with.
        waitFor(() -> lastLivenessCall().method().equals("POST"));
        assertTrue(lastLivenessCall().body().contains(capture.getStringExtra("encrypted_token")));
        assertEquals(200, lastLivenessCall().status());

        // The positive button on the success dialog leads on to the selfie instructions.
        press(DialogInterface.BUTTON_POSITIVE);
        waitForPage(SelfieInstructionFragment.class);
    }

    @Test
    public void failureOffersRetryAndSkip() {
        // Code 1001 with a reason is a failed capture; it is submitted, the backend answers 422,
        // and the retry page shows with resultCode 1.
        attempt(1001, c -> new Intent().putExtra("reason", "Frames stopped at flash 2 of 4"));
        waitFor(() -> lastLivenessCall().method().equals("POST"));
        assertEquals(422, lastLivenessCall().status());
        waitForPage(LivenessRetryFragment.class);
        assertEquals(1, activity.state.result.resultCode);

        // retry: a new token; the SDK ends without a result (no result intent), the retry page again
        activity.findViewById(R.id.liveness_retry_retry_button).performClick();
        waitForPage(LivenessCaptureFragment.class);
        // Code 0 with no result intent is an SDK that ended without a result; it still counts, so
        // resultCode becomes 2.
        attempt(0, c -> null);
        waitForPage(LivenessRetryFragment.class);
        assertEquals(2, activity.state.result.resultCode);

        // a reason of TIMEOUT is not submitted
        activity.findViewById(R.id.liveness_retry_retry_button).performClick();
        waitForPage(LivenessCaptureFragment.class);
        // With the reason TIMEOUT the newest liveness call stays a GET, so no POST was sent for
        // this attempt.
        attempt(1001, c -> new Intent().putExtra("reason", "TIMEOUT"));
        waitForPage(LivenessRetryFragment.class);
        assertEquals("GET", lastLivenessCall().method());

        // Skip asks first; confirming sends a body with noLiveness true and then leads to the
        // selfie instructions.
        activity.findViewById(R.id.liveness_retry_skip_button).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> lastLivenessCall().body().contains("\"noLiveness\":true"));
        assertEquals(200, lastLivenessCall().status());
        waitForPage(SelfieInstructionFragment.class);
    }

    @Test
    public void afterARetryThePermissionPromptAndTheTokenLimitLeaveAUsablePageAndNoTime() {
        // The backend is reconfigured before the first attempt, so the setting is in force when
        // the retry page asks for its token.
        server.setLiveness(true, true, 1, 1);
        attempt(1001, c -> new Intent().putExtra("reason", "Frames stopped at flash 2 of 4"));
        waitForPage(LivenessRetryFragment.class);
        activity.findViewById(R.id.liveness_retry_retry_button).performClick();
        waitForPage(LivenessCaptureFragment.class);

        // continue without the camera permission only asks for it; the button stays usable
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        activity.findViewById(R.id.liveness_continue_button).performClick();
        // The permission request is for the camera alone, and no capture is started.
        assertEquals(Manifest.permission.CAMERA, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertTrue(activity.findViewById(R.id.liveness_continue_button).isEnabled());

        // the server refuses a second token before this page had one: the skip is sent with no time
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // With the camera granted, Continue meets the refused token; confirming the dialog sends
        // the skip, with a total time of 0.
        activity.findViewById(R.id.liveness_continue_button).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> lastLivenessCall().body().contains("\"noLiveness\":true"));
        assertTrue(lastLivenessCall().body().contains("\"totalTime\":0"));
        waitForPage(SelfieInstructionFragment.class);
    }

    @Test
    public void timeoutInvalidatesTheToken() {
        // The SDK is started but never answers; 61 s on the main looper's clock leads the app to
        // post Liveness.svc/Invalidate with the token the SDK was given.
        Intent capture = startCapture();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        waitFor(() -> lastLivenessCall().path().startsWith("Liveness.svc/Invalidate/"));
        assertEquals(200, lastLivenessCall().status());
        assertTrue(lastLivenessCall().body().contains(capture.getStringExtra("encrypted_token")));
    }
}
